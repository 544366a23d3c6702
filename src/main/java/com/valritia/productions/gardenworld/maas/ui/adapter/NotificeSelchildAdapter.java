/*
 * Shows one row per map in lsDatas with a bundled default head image scaled to 200 by 200, the
 * "child_name" text and a checkbox. The adapter ignores the convert view: each view it inflates is
 * kept in holderlist at its own position and handed back on later calls, so a row's checkbox state
 * survives scrolling. Row clicks go to the OnItemClickClass callback with the position and that
 * row's checkbox.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificeSelchildAdapter extends BaseAdapter {

    Context context;
    /**
     * Row data, kept by reference; getCount and getItem read it directly, and each map must hold a
     * String or null under "child_name".
     */
    ArrayList<HashMap<String, Object>> lsDatas;
    /**
     * Views are kept by position, so a row's check state stays with its view. Entry i is the view
     * for position i; slots for positions not yet requested hold null.
     */
    List<View> holderlist;
    /**
     * Receives row clicks; when it or lsDatas is null, clicks do nothing.
     */
    OnItemClickClass onItemClickClass;

    public NotificeSelchildAdapter(Context context, OnItemClickClass onItemClickClass, ArrayList<HashMap<String, Object>> lsDatas) {
        this.context = context;
        this.onItemClickClass = onItemClickClass;
        this.lsDatas = lsDatas;
        holderlist = new ArrayList<View>();

    }

    @Override
    public int getCount() {
        return lsDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return lsDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View arg1, ViewGroup arg2) {
        View view ;
        Holder holder;

        // 每个位置只创建一次视图，之后从缓存列表中取回
        if (position == index){
            // The slot is read without a null check, so it must already hold a view, which is the
            // case whenever index was last set by the inflate branch below.
            view = holderlist.get(position);
            holder = (Holder) holderlist.get(position).getTag();

        } else if (position > index || position >= holderlist.size() || holderlist.get(position) == null) {
            // index is the highest position inflated so far. A larger position, or one whose slot
            // is still empty, inflates a new view and stores it at its own slot in holderlist.
            index  = Math.max(index, position);
            view = LayoutInflater.from(context).inflate(R.layout.list_notification_selectchild,
                    null);
            holder = new Holder();

            holder.imageView = (ImageView) view.findViewById(R.id.imageView1);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
            holder.tvChildName = (TextView) view.findViewById(R.id.tvChildName);

            view.setTag(holder);

            // Pads with null so set() is in range: with size 2 and position 4, nulls fill slots 2
            // to 4, then slot 4 gets the view.
            while (holderlist.size() <= position) {
                holderlist.add(null);
            }
            holderlist.set(position, view);
        }else {
            // Reached only for a position below index whose slot already has a view, which is
            // handed back unchanged with its checkbox state.
            view = holderlist.get(position);
            holder = (Holder) holderlist.get(position).getTag();
        }

//        加载默认头像图片
        Bitmap originBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.img_attendance_defalut_head);
//        缩放后的目标尺寸
        int dstWidth = 200;
        int dstHeight = 200;
        //按目标尺寸生成缩放后的图片
        Bitmap resize = Bitmap.createScaledBitmap(originBitmap, dstWidth, dstHeight, false);

        // The bitmap is decoded and scaled again on every call, and every row gets the same image;
        // nothing in the row's map selects it.
        holder.imageView.setImageBitmap(resize);
        holder.tvChildName.setText((String) lsDatas.get(position).get("child_name"));
        // A fresh listener is set on each call with this position and this row's checkbox; the
        // adapter itself never toggles the checkbox.
        view.setOnClickListener(new OnPhotoClick(position, holder.checkBox));

        return view;
    }

    class Holder {
        ImageView imageView;
        CheckBox checkBox;
        TextView tvChildName;
    }
    /**
     * Starts at -1 so the first request, at position 0, takes the inflate branch.
     */
    private int index =-1;

    /**
     * Overrides the highest-inflated marker; getView reads the slot for this value unchecked, so
     * it must name a position whose view is already stored.
     */
    public void setIndex(int index) {
        this.index = index;
    }


    class OnPhotoClick implements View.OnClickListener {
        int position;
        CheckBox checkBox;

        public OnPhotoClick(int position, CheckBox checkBox) {
            this.position = position;
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(View view) {

            if (lsDatas != null) {
                if (onItemClickClass != null) {
                    onItemClickClass.OnItemClick(view, position, checkBox);
                }

            }
        }

    }

    public interface OnItemClickClass {
        public void OnItemClick(View v, int i, CheckBox checkBox);
    }

}
