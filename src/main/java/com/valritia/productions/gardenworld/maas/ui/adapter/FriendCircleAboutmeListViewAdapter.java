/*
 * Binds a JSON array of friend-circle notifications to list rows, one row per entry. Each entry
 * holds an exchange id and an exchangecomment array. Element 0 of that array supplies the avatar,
 * sender name, send time and text of the comment shown, and an optional element 1 adds a colored
 * reply line. getView reads the array on every bind, so callers swap it through setDatas and then
 * refresh the list. Tapping a row's detail view opens FriendCircleItemActivity with the exchange
 * id and the id of comment 0.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.valritia.productions.gardenworld.maas.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.ui.activity.FriendCircleItemActivity;
import com.valritia.productions.gardenworld.maas.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.Date;

public class FriendCircleAboutmeListViewAdapter extends BaseAdapter {
	/**
	 * Shared with callers by reference through getDatas and setDatas; null or an empty array gives
	 * an empty list.
	 */
	private JSONArray datas;
	private Context context;

	@SuppressWarnings("deprecation")
	public FriendCircleAboutmeListViewAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		if (datas == null || datas.size() == 0) {
			return 0;
		}
		return datas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewItemHolder holder = null;
		// Inflates and looks up child views only for a new row; a reused row gets the same holder
		// back from its tag, so every field set below must be set again on each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_circleaboutme, null);
			holder = new ViewItemHolder();

			holder.ivhead = (ImageView) convertView.findViewById(R.id.ivhead);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			holder.tvComment = (TextView) convertView
					.findViewById(R.id.tvComment);

			holder.tvDetail = (TextView) convertView
					.findViewById(R.id.tvDetail);
			holder.tvMaincomment = (TextView) convertView
					.findViewById(R.id.tvMaincomment);

			convertView.setTag(holder);
		} else {
			holder = (ViewItemHolder) convertView.getTag();
		}
		// Expects datas to be set and each entry to have a non-empty exchangecomment array, since
		// element 0 is read without a size check.
		JSONObject jsonObject = datas.getJSONObject(position);

		final JSONArray jsonArray = jsonObject.getJSONArray("exchangecomment");
		final String exchangeid = jsonObject.getString("exchange");
		final String exchangeCommentid = jsonArray.getJSONObject(0).getString(
				"id");// 被回复的评论id

		// Stays empty when any step of the avatar lookup throws, because the exception is
		// swallowed; the default head placeholder is shown while Glide loads.
		String pubImgUrl = "";
		try {
			pubImgUrl = jsonArray.getJSONObject(0).getJSONObject("pubAccount")
					.getString("IMG");
		} catch (Exception e) {
		}

		// Loads the avatar center-cropped, then cut to a circle by GlideCircleTransform.
		Glide.with(context)
				.load(PssUrlConstants.DOWNLOAD_IMG + pubImgUrl)
				.centerCrop()
				.transform(
						new BitmapTransformation[] { new GlideCircleTransform(
								context) })
				.placeholder(R.drawable.defult_head).crossFade()
				.into(holder.ivhead);
		holder.tvName.setText(jsonArray.getJSONObject(0)
				.getString("sendername"));
		// sendTime is read as epoch milliseconds for java.util.Date and printed in the CHINA_TIME
		// pattern.
		holder.tvDate
				.setText(DateFormatUtil.formatDate(
						new Date(jsonArray.getJSONObject(0).getLong("sendTime")),
						CommonEnumConstants.DateFormatEnum.CHINA_TIME));
		holder.tvComment.setText(jsonArray.getJSONObject(0).getString(
				"content"));

		// Only element 1 is rendered as the reply line; any further elements are ignored.
		if (jsonArray.size() > 1) {
			holder.tvMaincomment.setVisibility(View.VISIBLE);
			// The marker token separates the names so their positions can be found with indexOf,
			// and it is stripped again below. For example, sender A, receiver B and content hi
			// give A回复:cl1.87*&%B::cl1.87*&%hi.
			String str = jsonArray.getJSONObject(1).getString("sendername")
					+ "回复:cl1.87*&%"
					+ jsonArray.getJSONObject(1).getString("receivername")
					+ "::cl1.87*&%"
					+ jsonArray.getJSONObject(1).getString("content");
			SpannableStringBuilder style = new SpannableStringBuilder(str);
			// Colors the sender. The first marker sits right after the two characters 回复, so
			// subtracting 2 ends the span at the sender's last character; for sender A the marker
			// is at 3 and the span runs from 0 to 1.
			style.setSpan(new ForegroundColorSpan(0xFF104E8B), 0,
					str.indexOf(":cl1.87*&%") - 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置指定位置文字的颜色
			// Colors the text from the first marker to the start of the last one, which is the
			// marker, the receiver and the colon after it.
			style.setSpan(
					new ForegroundColorSpan(0xFF104E8B),
					str.indexOf(":cl1.87*&%"),
					str.lastIndexOf(":cl1.87*&%"),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置指定位置文字的颜色

			// Removing the markers through the builder keeps the spans and shifts them, so the
			// example reads A回复B:hi with A and B: colored. Each removal searches the text again
			// because the first removal moves the second marker.
			style = style.replace(style.toString().indexOf(":cl1.87*&%"),
					style.toString().indexOf(":cl1.87*&%")
							+ ":cl1.87*&%".length(), "");
			style = style.replace(style.toString().indexOf(":cl1.87*&%"),
					style.toString().indexOf(":cl1.87*&%")
							+ ":cl1.87*&%".length(), "");
			holder.tvMaincomment.setText(style);
		} else {
			// Hidden explicitly so a reused row does not keep the previous entry's reply line.
			holder.tvMaincomment.setVisibility(View.GONE);
		}

		// Registered again on each bind so the ids captured by the final locals belong to the row
		// now shown.
		holder.tvDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,
						FriendCircleItemActivity.class);
				intent.putExtra("exchange_id", exchangeid);
				intent.putExtra("exchange_comment_id", exchangeCommentid);// 要回复该评论的id属性
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewItemHolder {
		ImageView ivhead;
		TextView tvName;
		TextView tvDate;
		TextView tvComment;
		TextView tvCopy;
		TextView tvDetail;
		TextView tvMaincomment;
	}

	public JSONArray getDatas() {
		return datas;
	}

	public void setDatas(JSONArray datas) {
		this.datas = datas;
	}

	/**
	 * Glide transformation that ignores the pool and the requested size and returns ImageTool's
	 * circular version of the bitmap.
	 */
	public class GlideCircleTransform extends BitmapTransformation {

		public GlideCircleTransform(Context context) {
			super(context);
		}

		@Override
		protected Bitmap transform(BitmapPool pool, Bitmap toTransform,
				int outWidth, int outHeight) {
			return ImageTool.transformCircle(toTransform);
		}

		@Override
		public String getId() {
			// Glide uses this as the transformation's cache key; every instance returns the same
			// class name.
			return getClass().getName();
		}
	}
}
