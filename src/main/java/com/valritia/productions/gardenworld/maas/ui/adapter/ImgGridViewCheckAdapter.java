/*
 * Grid adapter for local images whose model map is keyed by cell index. Each cell loads the image
 * with Glide, centre-cropped, and shows the check mark only when the model is checked. The page
 * flips isChecked in the shared map and notifies to redraw.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maas.entity.ImgCheckModel;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.HashMap;

/**
 * 本地图库的网格：键为格子序号；选中的图片显示勾选标记（image2），未选中时隐藏
 */
public class ImgGridViewCheckAdapter extends BaseAdapter {

    class Holder {
        ImageView image, image2;
    }

    private Context context;
    /**
     * Kept by reference. Keys must run 0 to size−1, because getCount uses the size and each cell
     * looks itself up by position.
     */
    private HashMap<Integer, ImgCheckModel> images;

    public ImgGridViewCheckAdapter(Context context, HashMap<Integer, ImgCheckModel> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        // The int is autoboxed to an Integer key, so this is a map lookup, not a list index.
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_imggridview_check, parent, false);
            holder = new Holder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ImgCheckModel model = images.get(position);
        // The grey placeholder shows while loading, so a recycled cell doesn't briefly show its
        // earlier image.
        Glide.with(context).load(model.url).centerCrop().placeholder(R.color.gainsboro).into(holder.image);
        // Visibility is set both ways on every bind, because recycled cells keep their last state.
        holder.image2.setVisibility(model.isChecked ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
