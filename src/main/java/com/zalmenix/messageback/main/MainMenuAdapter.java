/*
 * Feeds a list of MainMenuParam into RecyclerView rows. Each row is inflated from item_menu into a
 * MainMenuItem, and binding passes the row's position and the shared handler so the holder can
 * report clicks back through that handler.
 */
package com.zalmenix.messageback.main;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmenix.messageback.R;
import com.zalmenix.messageback.tools.QLog;

import java.util.ArrayList;

public class MainMenuAdapter extends RecyclerView.Adapter<MainMenuItem> {

    Context mContext;
    Handler mHandler;

    ArrayList<MainMenuParam> dataList;

    public MainMenuAdapter(Context context, ArrayList<MainMenuParam> list, Handler handler) {
        mContext = context;
        mHandler = handler;
        dataList = list;

    }

    /**
     * Swaps the list reference and redraws every row; the list must not be null, because
     * getItemCount reads its size.
     */
    public void setData(ArrayList<MainMenuParam> list) {
        this.dataList = list;
        notifyDataSetChanged();
    }

    @Override
    public MainMenuItem onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu, parent, false);

        return new MainMenuItem(view);
    }

    @Override
    public void onBindViewHolder(MainMenuItem holder, int position) {
        QLog.d("MainMenuAdapter", "onBindViewHolder" + position);
        MainMenuParam param = dataList.get(position);
        // A null entry leaves the recycled row showing whatever it last bound.
        if (null != param)
            holder.setData(param, position, mHandler);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
