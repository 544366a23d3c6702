/*
 * Read-only list adapter for morning inspection records. Each row shows a child's name and the
 * symptom recorded for them, using a holder that caches the two text views so recycled rows skip
 * the view lookups.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.entity.MorningInspectionRecordEntity;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.List;

/**
 * 晨检记录：每行一个幼儿，显示姓名和当天记下的症状
 */
public class MorningInspectionRecordAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference and must not be null, since getCount reads its size directly.
     */
    private List<MorningInspectionRecordEntity> list;

    public MorningInspectionRecordAdapter(Context context, List<MorningInspectionRecordEntity> list) {
        this.context = context;
        this.list = list;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a newly inflated row needs the view lookups. A recycled row carries its holder in
        // its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_morninginspectionrecord, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvSymptom = (TextView) convertView.findViewById(R.id.tv_symptom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both fields are reset on every bind, so a recycled row never keeps text from another
        // child.
        holder.tvName.setText(list.get(position).getName());
        holder.tvSymptom.setText(list.get(position).getSymptom());
        return convertView;
    }

    class ViewHolder {
        TextView tvName, tvSymptom;
    }
}
