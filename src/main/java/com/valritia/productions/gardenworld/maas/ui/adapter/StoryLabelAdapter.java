/*
 * Grid adapter that shows one tag name per cell from a list of maps. The list is owned by the
 * adapter and replaced through setDataList. The page highlights a selected cell by changing its
 * background.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 故事标签的格子（行的键：id、name）；选中与否由页面改格子的背景
 */
public class StoryLabelAdapter extends BaseAdapter {

	/**
	 * Created once and never reassigned, so getDataList always returns the same live list.
	 */
	private List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
	private Context context;

	public StoryLabelAdapter(Context context) {
		this.context = context;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_storylabel, null);
		}
		TextView tvLabel = (TextView) convertView.findViewById(R.id.tvLabel);
		// The name value must be a String, or the cast throws. A missing key gives null and an
		// empty label.
		tvLabel.setText((String) dataList.get(position).get("name"));
		return convertView;
	}

	public List<HashMap<String, Object>> getDataList() {
		return dataList;
	}

	public void setDataList(List<HashMap<String, Object>> list) {
		// Copying first keeps this correct when the argument is this adapter's own getDataList:
		// otherwise clear would empty it before addAll read it.
		list = new ArrayList<HashMap<String, Object>>(list);
		dataList.clear();
		dataList.addAll(list);
		notifyDataSetChanged();
	}
}
