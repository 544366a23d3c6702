/*
 * Course selection list backed by a fastjson JSONArray of course objects. Each row shows the
 * image, name and note, and its selected mark reflects the flag field. Callers read and change the
 * array through getDatas or setDatas, and then notify the adapter themselves.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.utils.ImageLoaderUtil;
import com.valritia.productions.gardenworld.maaslib.R;

/**
 * 选择课程列表：课程图片、名称和说明，flag 为 "1" 的行显示为选中
 */
public class LessonSelectAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts as an empty array, so the list shows nothing until setDatas is called.
     */
    private JSONArray datas = new JSONArray();

    public LessonSelectAdapter(Context context) {
        this.context = context;
    }

    public JSONArray getDatas() {
        // The live array is returned, so changing a course's flag in it and then notifying changes
        // that row's mark.
        return datas;
    }

    public void setDatas(JSONArray datas) {
        // Does not call notifyDataSetChanged. The caller must do that after setting the data.
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null array counts as zero rows.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.getJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_lessonselect, parent, false);
        }
        // getString returns null for missing keys, which leaves the text views empty.
        JSONObject course = datas.getJSONObject(position);
        ((TextView) convertView.findViewById(R.id.tvCoursename)).setText(course.getString("course_name"));
        ((TextView) convertView.findViewById(R.id.tvNote)).setText(course.getString("course_note"));
        ImageLoaderUtil.getImageLoader().displayImage(PssUrlConstants.DOWNLOAD_IMG + course.getString("img"),
                (ImageView) convertView.findViewById(R.id.ivCourseimg));
        // INVISIBLE rather than GONE keeps the mark's space, so rows line up whether selected or
        // not. A missing or null flag counts as not selected.
        convertView.findViewById(R.id.ivSelected).setVisibility("1".equals(course.getString("flag")) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
