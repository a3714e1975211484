/*
 * Binds notice entries to recycler rows. Each row inflates item_notice into a NoticeItem, and
 * binding hands that holder its entry, the shared Handler and its position. NoticeFragment
 * supplies both the list and its own Handler, whose HANDLE_LIST_ITEM case opens the detail page
 * for the position in arg1.
 */
package com.zalmenix.messageback.notice;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmenix.messageback.R;
import com.zalmenix.messageback.tools.QLog;

import java.util.ArrayList;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeItem> {

    Context mContext;
    ArrayList<NoticeParam> dataList;
    Handler mHandler;

    public NoticeAdapter(Context mContext, ArrayList<NoticeParam> dataList, Handler mHandler) {
        this.mContext = mContext;
        this.mHandler = mHandler;
        this.dataList = dataList;
    }

    /**
     * NoticeFragment passes the same list object it already shares with this adapter, so the
     * reference swap changes nothing there. The full notify is what makes newly appended rows
     * appear.
     */
    public void setData(ArrayList<NoticeParam> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public NoticeItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice, parent, false);
        NoticeItem list = new NoticeItem(v);
        return list;
    }

    @Override
    public void onBindViewHolder(final NoticeItem holder, final int position) {

        QLog.d("NoticeAdapter", "onBindViewHolder" + position);

        final NoticeParam listContent = dataList.get(position);
        if (listContent != null) {
            holder.setData(listContent, mHandler, position);

        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
