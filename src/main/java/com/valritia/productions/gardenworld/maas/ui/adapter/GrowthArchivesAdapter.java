/*
 * List adapter showing each child's name and whether their growth archive has been made, from
 * GrowthArchiveListEntity rows.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.entity.GrowthArchiveListEntity;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.List;

/**
 * 成长档案列表：每行一个幼儿的姓名，以及档案是否已制作
 */
public class GrowthArchivesAdapter extends BaseAdapter {

    private List<GrowthArchiveListEntity> list;
    private Context context;

    public GrowthArchivesAdapter(List<GrowthArchiveListEntity> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of failing.
        return list == null ? 0 : list.size();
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
        // Recycled rows are reused without a holder, so both text views are looked up on each
        // bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_growtharchives, parent, false);
        }
        GrowthArchiveListEntity entity = list.get(position);
        ((TextView) convertView.findViewById(R.id.tvName)).setText(entity.getName());
        ((TextView) convertView.findViewById(R.id.tvState)).setText("1".equals(entity.getIsScheme())
                ? R.string.growtharchives_made : R.string.growtharchives_notmade);
        return convertView;
    }
}
