/*
 * Shows a checkable list of children, each row built from a map with url, name and cbFlag entries.
 * Rows are loaded through initData. Images come from the activity's Universal Image Loader with a
 * default child picture, and each loaded bitmap is scaled to the 46 dp avatar size and cut to a
 * circle. A row tap changes no state in the adapter; it forwards the view, position and checkbox
 * to the OnItemClickClass callback. Because the checkbox is reset from cbFlag on every bind, a
 * selection survives row reuse only if cbFlag in the map is updated.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.ui.activity.SelecteNotificePersonActivity;
import com.valritia.productions.gardenworld.maaslib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ListChildsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Owned by the adapter: initData copies entries into it, and getDatas hands out this live
	 * list.
	 */
	private ArrayList<HashMap<String, Object>> datas;
	OnItemClickClass onItemClickClass;
	/**
	 * Screen size is taken from the activity once, at construction.
	 */
	private int height, width;

	public ListChildsAdapter(Context context,
			OnItemClickClass onItemClickClass, SelecteNotificePersonActivity act) {
		this.context = context;
		datas = new ArrayList<HashMap<String, Object>>();
		this.onItemClickClass = onItemClickClass;
		width = act.getmScreenWidth();
		height = act.getmScreenHeight();
		// Density converts dp to pixels below; at density 2.0, 25 dp becomes (int)(50 + 0.5) = 50
		// px.
		scale = context.getResources().getDisplayMetrics().density;
		this.imageLoader = act.getImageLoader();
		// The default child image covers loading, an empty URL and failure. RGB_565 uses half the
		// memory per pixel of ARGB_8888, and power-of-two sampling decodes at a reduced size.
		headOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.dfchild)
				.showImageForEmptyUri(R.drawable.dfchild)
				.showImageOnFail(R.drawable.dfchild).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int i) {
		return datas.get(i);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	/**
	 * This initializer runs before the constructor body, whatever its place in the source, so the
	 * density set in the constructor is not overwritten.
	 */
	private float scale = 0;

	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_notification_selectchild, null);
			holder = new Holder();
			holder.imageView1 = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.checkBox1 = (CheckBox) convertView
					.findViewById(R.id.checkBox1);
			holder.tvchildName = (TextView) convertView
					.findViewById(R.id.tvChildName);

			// Sizes are set only when a row is created, and reused rows keep them. Adding 0.5
			// before the int cast rounds to nearest: 18 dp at density 1.75 is 31.5, plus 0.5 gives
			// 32 px.
			LinearLayout.LayoutParams lp_checkbox = new LinearLayout.LayoutParams(
					(int) (25 * scale + 0.5f), (int) (25 * scale + 0.5f));
			lp_checkbox.leftMargin = (int) (18 * scale + 0.5f);
			lp_checkbox.rightMargin = (int) (18 * scale + 0.5f);
			lp_checkbox.topMargin = (int) (18 * scale + 0.5f);
			lp_checkbox.bottomMargin = (int) (18 * scale + 0.5f);
			holder.checkBox1.setLayoutParams(lp_checkbox);
			LinearLayout.LayoutParams lp_imageview = new LinearLayout.LayoutParams(
					(int) (46 * scale + 0.5f), (int) (46 * scale + 0.5f));
			lp_imageview.leftMargin = (int) (15 * scale + 0.5f);
			lp_imageview.rightMargin = (int) (15 * scale + 0.5f);
			lp_imageview.topMargin = (int) (7 * scale + 0.5f);
			lp_imageview.bottomMargin = (int) (7 * scale + 0.5f);
			holder.imageView1.setLayoutParams(lp_imageview);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// 加载图标
		final Holder holder2 = holder;
		imageLoader.displayImage(
				PssUrlConstants.DOWNLOAD_IMG + datas.get(position).get("url"),
				holder.imageView1, headOptions, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {

					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						// Scales the loaded bitmap to the same 46 dp square as the ImageView
						// before cutting the circle.
						Bitmap bit = Bitmap.createScaledBitmap(arg2,
								(int) (46 * scale + 0.5f),
								(int) (46 * scale + 0.5f), true);
						bit = ImageTool.transformCircle(bit);
						holder2.imageView1.setImageBitmap(bit);
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				});
		// cbFlag is compared as a string, so only the value "true" checks the box; a Boolean true
		// does not, and the key must be present.
		if (datas.get(position).get("cbFlag").equals("true")) {
			holder.checkBox1.setChecked(true);
		} else {
			holder.checkBox1.setChecked(false);
		}
		holder.tvchildName.setText((String) datas.get(position).get("name"));
		// A new listener on each bind ties the click to the current position and to this row's
		// checkbox.
		convertView.setOnClickListener(new OnPhotoClick(position,
				holder.checkBox1));
		return convertView;
	}

	public void clear() {
		datas.clear();
	}

	/**
	 * Clears the list first, then adds each map by reference, so the maps themselves stay shared
	 * with the caller.
	 */
	public void initData(ArrayList<HashMap<String, Object>> list) {
		clear();
		for (HashMap<String, Object> bindItem : list) {
			datas.add(bindItem);
		}
	}

	class Holder {
		ImageView imageView1;
		CheckBox checkBox1;
		TextView tvchildName;
	}

	class OnPhotoClick implements View.OnClickListener {

		int position;
		CheckBox checkBox;

		public OnPhotoClick(int position, CheckBox checkBox) {
			this.position = position;
			this.checkBox = checkBox;
		}

		@Override
		public void onClick(View v) {
			// The callback is optional; with none set, taps do nothing.
			if (datas != null && onItemClickClass != null) {
				onItemClickClass.OnItemClick(v, position, checkBox);
			}
		}
	}

	/**
	 * Receives row taps with the row's checkbox; the adapter does no selection itself.
	 */
	public interface OnItemClickClass {
		public void OnItemClick(View v, int Position, CheckBox checkBox);
	}

	public ArrayList<HashMap<String, Object>> getDatas() {
		return datas;
	}
	/**
	 * Taken from the activity, so this adapter uses the activity's loader instance.
	 */
	protected ImageLoader imageLoader ;
	private DisplayImageOptions headOptions;
}
