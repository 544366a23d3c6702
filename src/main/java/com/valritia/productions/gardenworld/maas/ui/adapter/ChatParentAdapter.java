package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.ChatParent;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row shows a ChatParent's sex icon, the name with the child's name in brackets, an avatar
 * and an unread count.
 */
public class ChatParentAdapter extends BaseAdapter {

	private Context context;
	private List<ChatParent> datas = new ArrayList<ChatParent>();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ChatParentAdapter(Context context, ImageLoader imageLoader,
			DisplayImageOptions options) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_chatemp, null);
			holder.ivSex = (ImageView) convertView.findViewById(R.id.ivSex);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
			holder.tvUncount = (TextView) convertView
					.findViewById(R.id.tvUncount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A final copy of the holder lets the anonymous loading listener reach it.
		final ViewHolder finalHolder = holder;
		// The count is a string. The badge is hidden when the count is empty or exactly "0".
		if (!StringUtils.isEmpty(datas.get(position).getCount())
				&& !datas.get(position).getCount().equals("0")) {
			holder.tvUncount.setVisibility(View.VISIBLE);
			holder.tvUncount.setText(datas.get(position).getCount());
		} else {
			holder.tvUncount.setVisibility(View.GONE);
		}
		// 性別
		holder.ivSex.setVisibility(View.VISIBLE);
		// getSex must not be null. Any value other than "MALE" or "FEMALE" hides the icon but
		// keeps its space (INVISIBLE).
		if (datas.get(position).getSex().equals("MALE")) {
			holder.ivSex.setImageResource(R.drawable.sex_boy);
		} else if (datas.get(position).getSex().equals("FEMALE")) {
			holder.ivSex.setImageResource(R.drawable.sex_girl);
		} else {
			holder.ivSex.setVisibility(View.INVISIBLE);
		}

		// The name is used before the nickname.
		if (!StringUtils.isEmpty(datas.get(position).getName())) {
			holder.tvName.setText(datas.get(position).getName() + "（"
					+ datas.get(position).getChildName() + "）");
		} else if (!StringUtils.isEmpty(datas.get(position).getNickname())) {
			holder.tvName.setText(datas.get(position).getNickname() + "（"
					+ datas.get(position).getChildName() + "）");
		}

		/** 頭像 */
		if (!StringUtils.isEmpty(datas.get(position).getImg())) {
			imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG
					+ datas.get(position).getImg(), holder.ivHead, options,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri,
								View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, final Bitmap loadedImage) {
							// The avatar is cropped to a circle only after it loads. If the crop
							// runs out of memory the error is swallowed, and the view keeps what
							// the loader already displayed.
							if (loadedImage != null) {
								try {
									Bitmap circleBitmap = ImageTool
											.transformCircle(loadedImage);
									finalHolder.ivHead
											.setImageBitmap(circleBitmap);
								} catch (OutOfMemoryError e) {
								}
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
		} else {
			// Rows without an image path get the default head, so a recycled row does not keep
			// another contact's avatar.
			holder.ivHead.setImageResource(R.drawable.defult_head);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView ivHead;
		ImageView ivSex;
		TextView tvName;
		TextView tvUncount;
	}

	public List<ChatParent> getDatas() {
		return datas;
	}

	/**
	 * Keeps the caller's list reference, not a copy. Later changes to that list show up once the
	 * view is notified.
	 */
	public void setDatas(List<ChatParent> datas) {
		this.datas = datas;
	}

}
