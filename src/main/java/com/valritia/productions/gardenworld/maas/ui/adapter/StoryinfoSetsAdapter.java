/*
 * Supplies a list view with story episode rows, each held as a string-keyed map in one internal
 * list. setDataList either replaces that list with a page of rows or appends the page, then
 * refreshes the view. getView fills a recycled row with an icon chosen by the type given at
 * construction, a "number. name" label and the duration text.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 故事的剧集列表（行的键：id、name、info_id、duration、number、res）；type 为 "sp" 时是视频
 */
public class StoryinfoSetsAdapter extends BaseAdapter {

	private List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
	private Context context;
	private String type;

	public StoryinfoSetsAdapter(Context context, String type) {
		this.context = context;
		this.type = type;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_storysets, null);
		}
		ImageView imgType = (ImageView) convertView.findViewById(R.id.imgType);
		TextView tvSetname = (TextView) convertView.findViewById(R.id.tvSetname);
		TextView tvDuration = (TextView) convertView.findViewById(R.id.tvDuration);
		imgType.setImageResource("sp".equals(type) ? R.drawable.story_video : R.drawable.story_music);
		// String concatenation prints a missing key as "null". For example, number 3 and name
		// "Intro" give "3. Intro".
		tvSetname.setText(dataList.get(position).get("number") + ". " + dataList.get(position).get("name"));
		// The duration value must be a String or absent, because any other type makes this cast
		// throw a ClassCastException.
		tvDuration.setText((String) dataList.get(position).get("duration"));
		return convertView;
	}

	public List<HashMap<String, Object>> getDataList() {
		return dataList;
	}

	/** first 为 true 时换成这一页，否则接在后面（复制进来，页面随后会清空它的列表） */
	public void setDataList(List<HashMap<String, Object>> list, boolean first) {
		// The page is copied before the clear. Without the copy, a caller clearing its own list
		// afterwards would empty dataList, and passing getDataList() itself with first set to true
		// would wipe the rows it meant to keep.
		list = new ArrayList<HashMap<String, Object>>(list);
		if (first) {
			dataList.clear();
		}
		dataList.addAll(list);
		notifyDataSetChanged();
	}
}
