/*
 * Gives the main screen's pager one freshly built MainPagerItem per MainMsgParam, each fed its
 * position, its data and the handler passed to the constructor. updatePager swaps the list.
 * Because getItemPosition always answers POSITION_NONE, every page is then rebuilt from the new
 * data.
 */
package com.zalmenix.messageback.main;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * One MainPagerItem page per message setting of the main screen.
 */
public class MainPagerAdapter extends PagerAdapter {
    private Context mContext;
    private ArrayList<MainMsgParam> dataList;
    private Handler mHandler;

    public MainPagerAdapter(Context context, ArrayList<MainMsgParam> list, Handler handler) {
        mContext = context;
        // The list is kept by reference, not copied, so changes to it show only after
        // notifyDataSetChanged.
        dataList = list;
        mHandler = handler;
    }

    public void updatePager(ArrayList<MainMsgParam> list) {
        dataList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as no pages.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MainPagerItem item = new MainPagerItem(mContext);
        // Every page gets the same handler given to the constructor, so events from all pages
        // arrive in one place.
        item.setData(position, dataList.get(position), mHandler);
        container.addView(item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the view itself, since instantiateItem returns the view it added.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt after updatePager, so new texts and pictures show.
        return POSITION_NONE;
    }
}
