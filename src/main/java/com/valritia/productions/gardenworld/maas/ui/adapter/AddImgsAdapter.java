/*
 * Shows a list of attachment entries, each a path string, as square thumbnail cells whose side is
 * 23% of the screen width, computed once in the constructor. getView picks one of three looks per
 * entry. A path ending in "mp3" gets a microphone icon and a duration label. The entry "0" gets
 * the add-image drawable. Any other entry is loaded as an image with Glide and gets a close button
 * that removes it from the list. Callers change the list through addTofirst or getData and must
 * call notifyDataSetChanged themselves.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;

public class AddImgsAdapter extends BaseAdapter {

    /**
     * Caches a cell's child views on its tag, so findViewById runs only when the cell is first
     * inflated.
     */
    class Holder {
        ImageView ivPhoto, close;
        TextView tvResTimes;
    }

    private BaseActivity activity;
    private ArrayList<String> data;
    /**
     * Side of the square photo view in pixels. It stays 0 until getWidthAndHeight runs from the
     * constructor.
     */
    private int width = 0;

    public AddImgsAdapter(BaseActivity activity) {
        this.activity = activity;
        data = new ArrayList<>();
        getWidthAndHeight(activity);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int arg0) {
        return data.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The id is just the position, so it changes when an earlier entry is removed.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.add_imgsitem, null);
            holder = new Holder();
            holder.ivPhoto = ((ImageView) convertView.findViewById(R.id.ivPhoto));
            holder.tvResTimes = ((TextView) convertView.findViewById(R.id.tvResTimes));
            holder.close = ((ImageView) convertView.findViewById(R.id.close));
            // The square size is applied only when a cell is inflated; recycled cells keep the
            // size set then.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, width);
            holder.ivPhoto.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // An empty entry returns the cell untouched, so a recycled cell keeps whatever the
        // previous entry showed.
        if (StringUtils.isEmpty(data.get(position))) {
            return convertView;
        }
        // Hidden by default so a recycled cell carries no stale close button; only the image
        // branch shows it again.
        holder.close.setVisibility(View.GONE);
        // Splits on a literal dot so the last piece is the extension, e.g. "rec@65000@.mp3" gives
        // ["rec@65000@", "mp3"].
        String[] str = data.get(position).split("[.]");
        if (str != null && str.length > 0 && str[str.length - 1].equals("mp3")) {
            holder.tvResTimes.setVisibility(View.VISIBLE);
            // The recording length in milliseconds sits between the '@' markers of the path
            Long SoundNum = Long.parseLong(data.get(position).substring(data.get(position).indexOf("@") + 1, data.get(position).lastIndexOf("@")));
            // For example 3725000 ms gives 3725000/3600000=1, 3725000/60000%60=2,
            // 3725000/1000%60=5, so "01:02:05". 65000 ms falls to the next branch as "01:05". A
            // day or more shows ">24h".
            if (SoundNum >= 3600 * 1000 && SoundNum < 3600 * 1000 * 24) {
                holder.tvResTimes.setText(String.format("%02d:%02d:%02d", SoundNum / 3600000, SoundNum / 60000 % 60, SoundNum / 1000 % 60));
            } else if (SoundNum < 3600 * 1000) {
                holder.tvResTimes.setText(String.format("%02d:%02d", SoundNum / 60000 % 60, SoundNum / 1000 % 60));
            } else {
                holder.tvResTimes.setText(">24h");
            }
            holder.ivPhoto.setImageResource(R.drawable.microphone_white);
        } else if (data.get(position).equals("0")) {
            holder.tvResTimes.setVisibility(View.GONE);
            Glide.with(activity)
                    .load(R.drawable.addimg_new)
                    .centerCrop()
                    .placeholder(R.color.gainsboro)
                    .crossFade()
                    .into(holder.ivPhoto);
        } else {
            holder.tvResTimes.setVisibility(View.GONE);
            Glide.with(activity)
                    .load(data.get(position))
                    .centerCrop()
                    .placeholder(R.color.gainsboro)
                    .crossFade()
                    .into(holder.ivPhoto);
            holder.close.setVisibility(View.VISIBLE);
            // The listener captures the position of this binding; each rebind replaces it with the
            // new position.
            holder.close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeItem(position);
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    /**
     * Returns the live list, not a copy; changes appear only after notifyDataSetChanged.
     */
    public ArrayList<String> getData() {
        return data;
    }

    /**
     * Inserts at index 0 and shifts all other entries down one position, without refreshing the
     * view.
     */
    public void addTofirst(String str) {
        data.add(0, str);
    }

    public void removeItem(int index) {
        data.remove(index);
    }

    /**
     * Reads the default display width. For example, 1080 px * 0.23 = 248.4 is truncated to a 248
     * px side.
     */
    public void getWidthAndHeight(BaseActivity activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        double d = metric.widthPixels;
        width = (int) (d * 0.23);
    }
}
