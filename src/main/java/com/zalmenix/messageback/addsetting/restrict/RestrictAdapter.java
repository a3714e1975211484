/*
 * Binds each RestrictParam in the list to an item_restrict row. Each holder receives its position,
 * the item type fixed at construction and the handler, so a row can report check changes to
 * whoever owns that handler.
 */
package com.zalmenix.messageback.addsetting.restrict;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmenix.messageback.R;
import com.zalmenix.messageback.tools.QLog;

import java.util.ArrayList;

/**
 * 제한번호 리스트에 사용할 어탭터
 */
public class RestrictAdapter extends RecyclerView.Adapter<RestrictItem> {

    //--System--//
    private String TAG = RestrictAdapter.class.getSimpleName();
    Context mContext;

    //--Value--//
    ArrayList<RestrictParam> dataList;
    /**
     * Set once in the constructor and passed unchanged to every holder.
     */
    private int itemType = 0;

    //--Handler--//
    private Handler mHandler;

    /**
     * Constructor
     *
     * @param context
     * @param list
     * @param type
     * @param handle
     */
    public RestrictAdapter(Context context, ArrayList<RestrictParam> list, int type, Handler handle) {
        mContext = context;
        itemType = type;
        // The list is kept by reference, so the owner's appends and flag changes appear after the
        // next notify.
        dataList = list;
        mHandler = handle;
    }

    public void setData(ArrayList<RestrictParam> data) {
        this.dataList = data;
        // Every call redraws the whole list, whether the reference changed or not.
        notifyDataSetChanged();
    }

    @Override
    public RestrictItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_restrict, parent, false);
        RestrictItem itemView = new RestrictItem(convertView);
        return itemView;
    }

    @Override
    public void onBindViewHolder(RestrictItem holder, int position) {
        QLog.d(TAG, "onBindViewHolder" + position);
        RestrictParam currentData = dataList.get(position);
        holder.setData(mContext, position, itemType, currentData, mHandler);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
