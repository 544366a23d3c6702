/*
 * Lists information items; each row shows an image loaded with Glide from the download base URL
 * plus the item's image name, a title, a formatted update time and a read count. Rows are recycled
 * through the inner holder, so every field is set again on each bind.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.YuRrListIInfo;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class YuErAdapter extends BaseAdapter {
	
	private ArrayList<YuRrListIInfo> datas;
	/**
	 * One formatter per adapter; format receives the epoch milliseconds as a Long and renders them
	 * in the device's default time zone.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private Context context;
	public YuErAdapter(ArrayList<YuRrListIInfo> datas, Context context) {
		this.datas = datas;
		this.context = context;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the data item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
        	convertView = LayoutInflater.from(context).inflate(R.layout.list_item_infomation, null);
			holder.img_consult = (ImageView) convertView.findViewById(R.id.img_consult);
			holder.topic_name = (TextView) convertView.findViewById(R.id.topic_name);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			holder.tvreadnum = (TextView) convertView.findViewById(R.id.tvreadnum);
			convertView.setTag(holder);
        }else{
        	holder = (ViewHolder) convertView.getTag();
        }
		Glide.with(context)
				.load(PssUrlConstants.DOWNLOAD_IMG + datas.get(position).getImg())
				.placeholder(R.drawable.food_loading)
				.error(R.drawable.food_loading)
				.crossFade()
				.into(holder.img_consult);
		holder.topic_name.setText(datas.get(position).getTitle());
		// updateTime must be a numeric string of epoch milliseconds, because a non-numeric value
		// makes Long.parseLong throw NumberFormatException; for example, "0" formats as 1970-01-01
		// 00:00:00 when the default zone is UTC.
		long time = Long.parseLong(datas.get(position).getUpdateTime());
		holder.tvDate.setText(dateFormat.format(time));
		// When readnum is empty the text is cleared, so a recycled row does not keep the previous
		// count. "12" shows as "12阅读".
		if (!StringUtils.isEmpty(datas.get(position).getReadnum())) {
			holder.tvreadnum.setText(datas.get(position).getReadnum()+"阅读");
		} else {
			holder.tvreadnum.setText("");
		}
		return convertView;
	}

	/**
	 * This inner holder shadows the package-level ViewHolder class, so the cast in getView refers
	 * to this one.
	 */
	class ViewHolder{
		TextView topic_name;
		ImageView img_consult;
		TextView tvDate;
		TextView tvreadnum;
	}
}
