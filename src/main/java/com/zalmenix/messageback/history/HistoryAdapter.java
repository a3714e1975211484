/*
 * Binds a list of HistoryParam entries to RecyclerView rows. Each row inflates item_history, and
 * onBindViewHolder passes the context, position, entry and optional Handler to the HistoryItem
 * holder. The adapter holds a reference to the caller's list, so items the caller adds show up
 * after setData or a notify call.
 */
package com.zalmenix.messageback.history;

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
 * 메세지 데이터 listview Adapter
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryItem> {
    private String TAG = HistoryAdapter.class.getSimpleName();

    Context mContext;
    ArrayList<HistoryParam> dataList;
    private Handler mHandler;

    public HistoryAdapter(Context context, ArrayList<HistoryParam> data, Handler handler) {
        mContext = context;
        dataList = data;
        mHandler = handler;
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void setData(ArrayList<HistoryParam> data) {
        dataList = data;
        notifyDataSetChanged();
    }

    @Override
    public HistoryItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false);
        return new HistoryItem(view);
    }

    @Override
    public void onBindViewHolder(HistoryItem holder, int position) {
        QLog.d(TAG, "onBindViewHolder" + position);

        // Position comes from getItemCount, which reads the size of the same list.
        HistoryParam param = dataList.get(position);
        holder.setData(mContext, position, param, mHandler);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
