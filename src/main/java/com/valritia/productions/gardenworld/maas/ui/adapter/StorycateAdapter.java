/*
 * Grid adapter for story categories. Each cell shows a cover loaded through the activity's image
 * loader and the category's name, both read from a string map per row. The adapter owns its list,
 * and setDataList copies new rows in and redraws.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 故事类别的格子：封面和名称（行的键：cate_id、name、img）
 */
public class StorycateAdapter extends BaseAdapter {

	private List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	/**
	 * A BaseActivity rather than a plain Context, because its image loader is needed to load the
	 * covers.
	 */
	private BaseActivity context;

	public StorycateAdapter(BaseActivity context) {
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
			// Inflated with a null parent, and recycled cells are reused without a holder.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_storycate, null);
		}
		ImageView imgCate = (ImageView) convertView.findViewById(R.id.imgCate);
		TextView tvCatename = (TextView) convertView.findViewById(R.id.tvCatename);
		// A missing img key is appended as the text "null" after the download prefix.
		context.getImageLoader().displayImage(PssUrlConstants.DOWNLOAD_IMG + dataList.get(position).get("img"), imgCate);
		tvCatename.setText(dataList.get(position).get("name"));
		return convertView;
	}

	public List<HashMap<String, String>> getDataList() {
		// Returns the live list, so the page can read a clicked cell's cate_id by position.
		return dataList;
	}

	/** 换成新的类别（复制进来，调用者之后改它的列表不影响这里） */
	public void setDataList(List<HashMap<String, String>> list) {
		// Besides isolating the caller, the copy lets a caller pass getDataList itself: the clear
		// that follows would otherwise empty the source before addAll.
		list = new ArrayList<HashMap<String, String>>(list);
		dataList.clear();
		dataList.addAll(list);
		notifyDataSetChanged();
	}
}
