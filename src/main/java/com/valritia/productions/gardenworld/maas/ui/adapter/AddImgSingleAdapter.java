/*
 * Grid adapter for a list of image urls. Each cell inflates item_imgsingle and hands its url to
 * the activity's image loader, which fills the cell's image view.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;

/**
 * 本地图库（单张选择）的网格：每格显示一张图片的 url
 */
public class AddImgSingleAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, so the list's size is the cell count; the caller must call
     * notifyDataSetChanged after changing it.
     */
    private ArrayList<String> urls;
    private BaseActivity activity;

    public AddImgSingleAdapter(Context context, ArrayList<String> urls, BaseActivity activity) {
        this.context = context;
        this.urls = urls;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled convertView is reused as is. There is no holder, so the image view is looked up
     * again on each bind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_imgsingle, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        // The loader is taken from the activity given to the constructor, so every cell shares one
        // loader configuration.
        activity.getImageLoader().displayImage(urls.get(position), image);
        return convertView;
    }
}
