/*
 * Adapts a list of image URLs to grid cells that show each picture center-cropped, with the cell
 * size derived from the activity's screen width. Tapping a cell opens ShowImageViewOne with the
 * tapped index and the whole URL list. If building or starting that intent throws an index or null
 * error, a reload toast is shown instead.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maas.ui.activity.ShowImageViewOne;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.ArrayList;

public class FriendCircleImgsAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied; the same list object is passed to the image viewer.
	 */
	private ArrayList<String> imgUrls;
	private BaseActivity activity;

	public FriendCircleImgsAdapter(ArrayList<String> imgUrls,
			BaseActivity activity) {
		super();
		this.imgUrls = imgUrls;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return imgUrls == null ? 0 : imgUrls.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {

			convertView = LayoutInflater.from(activity).inflate(
					R.layout.friendcircle_cotent_much_img, parent, false);
			holder = new Holder();
			holder.imgContentItem = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.tvMore = (TextView) convertView.findViewById(R.id.tvMore);
			// A cell is a third of the screen width wide and a quarter of it high, so a 1080 px
			// screen gives 360 by 270. tvMore gets the same size as the image.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					activity.getmScreenWidth() / 3,
					activity.getmScreenWidth() / 4);
			holder.imgContentItem.setLayoutParams(lp);
			holder.tvMore.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Set on every bind, so a reused cell opens the position it shows now.
		holder.imgContentItem
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(activity,
								ShowImageViewOne.class);
						// index is the adapter position, which matches the URL's index in lsUrl;
						// flag is sent as the string 1.
						intent.putExtra("index", position);
						intent.putExtra("flag", "1");
						Bundle bundle = new Bundle();
						// A failure while packing the list or starting the activity shows the
						// reload toast instead of escaping the click handler.
						try {
							bundle.putStringArrayList("lsUrl", imgUrls);
							intent.putExtras(bundle);
							activity.startActivity(intent);
						} catch (IndexOutOfBoundsException ex) {
							CommonTools.showShortToast(activity,
									R.string.imageloadingerror001pleaserefresh);
						} catch (NullPointerException ex) {
							CommonTools.showShortToast(activity,
									R.string.imageloadingerror001pleaserefresh);
						}
					}
				});

		// position must lie within imgUrls; getCount keeps it there as long as the list is not
		// changed underneath the adapter.
		Glide.with(activity)
				.load(imgUrls.get(position))
				.centerCrop()
				.placeholder(R.color.gainsboro)
				.crossFade()
				.into(holder.imgContentItem);
		return convertView;
	}

	class Holder {
		ImageView imgContentItem;
		TextView tvMore;
	}

}
