/*
 * Adapter for a list of evaluation items, each shown by name with a delete button that starts
 * hidden. A tap on delete posts a delete request for that item's id on a new background thread.
 * The result is reported to the page's Handler, which then updates the list.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.entity.DailyEvaluationEditCompileEntity;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.List;

/**
 * 评价项目列表：左滑一行显示删除按钮，点击后从服务器删除该项目，
 * 成功时向页面发送 what 为 2、obj 为行号的消息，失败时发送 what 为 3 的消息
 */
public class DailyEvaluationEditCompileAdapter extends BaseAdapter {
    private Context context;
    private List<DailyEvaluationEditCompileEntity> list;
    /**
     * Messages from deleteItem are delivered through this handler, so they run on the handler's
     * thread, not the worker thread.
     */
    private Handler handler;

    public DailyEvaluationEditCompileAdapter(Context context, List<DailyEvaluationEditCompileEntity> list, Handler handler) {
        this.context = context;
        this.list = list;
        this.handler = handler;
    }

    /**
     * Replaces the list reference and redraws. The caller's list becomes the one rows are read
     * from.
     */
    public void AddnotifiChanger(List<DailyEvaluationEditCompileEntity> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_dailyevaluationeditcompile, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvName)).setText(list.get(position).getName());
        final View delete = convertView.findViewById(R.id.tvDelete);
        // Hidden on every bind, so a recycled row never shows a delete button opened for another
        // item.
        delete.setVisibility(View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete.setVisibility(View.GONE);
                // Uses the position captured when the row was bound, for both the id and the row
                // number reported back.
                deleteItem(list.get(position).getId(), position);
            }
        });
        return convertView;
    }

    private void deleteItem(final String id, final int position) {
        // A new thread is started for each tap, so the network call stays off the UI thread.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    BindItem item = new BindItem();
                    item.put("id", id);
                    // With Delete status, SaveData deletes the record whose id is given.
                    item.setStatus(StatusType.Delete);
                    Webservice.SaveData("DOC_EVALUATE", item);
                    msg.what = 2;
                    msg.obj = position;
                } catch (Exception e) {
                    msg.what = 3;
                }
                // Sent in both cases, so the page always hears back once per tap.
                handler.sendMessage(msg);
            }
        }.start();
    }
}
