/*
 * Chat list adapter that binds ChatHomeEntity rows into one layout holding both a left bubble and
 * a right bubble. getView chooses the side from the entity's tag, shows that side's bubble and
 * hides the other, and then fills its text and avatar. The shared time line is filled last.
 * Callers fill the list returned by getDatas and then notify the adapter.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.ChatHomeEntity;
import com.valritia.productions.gardenworld.maas.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信消息列表：自己的消息（tag 0）在右边，对方的在左边，带头像和时间
 */
public class ChatHomeAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Created empty and never replaced, so getDatas always returns this same list for callers to
	 * add to.
	 */
	private List<ChatHomeEntity> datas = new ArrayList<ChatHomeEntity>();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ChatHomeAdapter(Context context, ImageLoader imageLoader,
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
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the item's root layout params are not taken from the
			// ListView.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_item_exchange, null);
			holder.layLeft = (LinearLayout) convertView.findViewById(R.id.layLeft);
			holder.layRight = (LinearLayout) convertView.findViewById(R.id.layRight);
			holder.tvLeftContent = (TextView) convertView.findViewById(R.id.tvLeftContent);
			holder.tvRightContent = (TextView) convertView.findViewById(R.id.tvRightContent);
			holder.ivLeftHead = (ImageView) convertView.findViewById(R.id.ivLeftHead);
			holder.ivRightHead = (ImageView) convertView.findViewById(R.id.ivRightHead);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChatHomeEntity entity = datas.get(position);
		// A tag of 0 means the message is the user's own, shown on the right with the employee
		// avatar. Any other tag puts it on the left with the parent's avatar.
		boolean mine = entity.getTag() == 0;
		// Both bubbles are set on every bind, because a recycled row may still show the other side
		// from its last use.
		holder.layLeft.setVisibility(mine ? View.GONE : View.VISIBLE);
		holder.layRight.setVisibility(mine ? View.VISIBLE : View.GONE);
		(mine ? holder.tvRightContent : holder.tvLeftContent).setText(entity.getContent());
		// The avatar comes from the sender of this message: getEmpHead for own messages and
		// getParentHead otherwise.
		String head = mine ? entity.getEmpHead() : entity.getParentHead();
		// An empty head name passes null instead of the bare DOWNLOAD_IMG prefix, so the loader
		// treats it as an empty URI and uses the fallback from options.
		imageLoader.displayImage(StringUtils.isEmpty(head) ? null : PssUrlConstants.DOWNLOAD_IMG + head,
				mine ? holder.ivRightHead : holder.ivLeftHead, options);
		// A null time clears the text instead of leaving the time from the recycled row's earlier
		// message.
		holder.tvTime.setText(entity.getTime() == null ? "" : DateFormatUtil.formatDate(
				entity.getTime(), CommonEnumConstants.DateFormatEnum.FORMAT_DATE_FULLTIME));
		return convertView;
	}

	class ViewHolder {
		LinearLayout layLeft, layRight;
		TextView tvLeftContent, tvRightContent, tvTime;
		ImageView ivLeftHead, ivRightHead;
	}

	/**
	 * Returns the live list, not a copy. Changes show only after notifyDataSetChanged.
	 */
	public List<ChatHomeEntity> getDatas() {
		return datas;
	}
}
