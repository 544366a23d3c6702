/*
 * Generic row holder that inflates a layout into a parent without attaching it, stores itself as
 * the row's tag and caches child views by id. get reuses the holder found on a recycled view and
 * only updates its position, so callers must pass views that this class created. The setter
 * helpers look up a child through the cache and apply text, images or a click listener.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maaslib.R;
import com.squareup.picasso.Picasso;

/**
 * 通用的viewHolder
 *
 */
@SuppressLint("NewApi") public class ViewHolder {
	private Context	context;
	/**
	 * Child views keyed by view id, filled lazily by getView.
	 */
	private SparseArray<View> mViews;
	private View				convertView;
	private int					position;

	public ViewHolder(Context context, ViewGroup parent, int position,
			int index) {
		this.context = context;
		this.position = position;
		this.mViews = new SparseArray<View>();
		convertView = LayoutInflater.from(context).inflate(index, parent,
				false);
		convertView.setTag(this);
	}

	/**
	 * A null convertView builds a new holder and inflates index as the layout; otherwise the
	 * layout argument is ignored and the tag is cast back to ViewHolder.
	 */
	public static ViewHolder get(Context context, ViewGroup parent,
			int position, int index, View convertView) {
		if (convertView == null) {
			return new ViewHolder(context, parent, position, index);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.position = position;
		return holder;
	}

	public View getConvertView() {
		return convertView;
	}

	public int getposition() {
		return position;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int id) {
		View v = mViews.get(id);
		if (v == null) {
			v = convertView.findViewById(id);
			mViews.put(id, v);
		}
		return (T) v;
	}

	/**
	 * 设置文字
	 * 
	 * @param id
	 * @param text
	 */
	public void setText(int id, String text) {
		TextView textView = getView(id);
		textView.setText(text);
	}

	/**
	 * 设置文字
	 * 
	 * @param id
	 * @param text
	 */
	public void setEditText(int id, String text) {
		EditText textView = getView(id);
		textView.setText(text);
	}

	public void setImagereSource(int id, int index) {
		ImageView imageView = getView(id);
		imageView.setImageResource(index);
	}

	public void setImagereurl(int id, String index) {
		ImageView imageView = getView(id);
		// An empty name skips loading, so the view keeps its previous image; otherwise the name is
		// appended to the download base URL and drawn circular through CircleTransform, with the
		// same drawable used while loading and on error.
		if (!"".equals(index)) {
	Picasso.with(context).load(PssUrlConstants.DOWNLOAD_IMG+index)
					.transform(new CircleTransform())

					.placeholder(R.drawable.name).error(R.drawable.name)
					.into(imageView);
		}
	}
	public void setBitMapImageView(int id, Bitmap index) {
		ImageView imageView = getView(id);
		imageView.setImageBitmap(index);
	}
	/**
	 * Same as setImagereurl but without the circular transform.
	 */
	public void setImagereurlNoCrile(int id, String index) {
		ImageView imageView = getView(id);
		if (!"".equals(index)) {
	Picasso.with(context).load(PssUrlConstants.DOWNLOAD_IMG+index)
					.placeholder(R.drawable.name).error(R.drawable.name)
					.into(imageView);
		}
	}
	/**
	 * Attaches a listener that only shows a fixed toast.
	 */
	public void Onclick(int id) {

		TextView v = (TextView) getView(id);

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(context, "文本监听成功", Toast.LENGTH_SHORT).show();
			}
		});

	}

}
