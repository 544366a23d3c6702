/*
 * Fee item list with a check box per row. The checked state lives in a static map from row index
 * to Boolean, reset to all false each time an adapter is constructed. The page toggles a row's box
 * through the public holder and writes the new value into the same map via getIsSelected, then
 * reads it back to total the fees.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.ui.activity.PayFeeAatEntity;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.HashMap;
import java.util.List;

/**
 * 收费项目列表：每行名称、金额和勾选框。勾选状态按行号保存在静态表里，
 * 新建适配器时全部置为未勾选；点击行由界面切换勾选框并写回这张表。
 */
public class PayFeeAntAdapter extends BaseAdapter {

	/**
	 * Static, so only the most recently built adapter's state exists, and the page can reach it
	 * without an adapter reference.
	 */
	private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private List<PayFeeAatEntity> list;
	private Context context;

	public PayFeeAntAdapter(List<PayFeeAatEntity> list, Context context) {
		this.list = list;
		this.context = context;
		// A fresh map is made before filling it, so entries from an earlier, longer list don't
		// linger.
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderPay holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_payfeeamt, null);
			holder = new ViewHolderPay();
			holder.name = (TextView) convertView.findViewById(R.id.item_pay_name);
			holder.price = (TextView) convertView.findViewById(R.id.item_pay_price);
			holder.cbq = (CheckBox) convertView.findViewById(R.id.item_pay_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderPay) convertView.getTag();
		}
		holder.name.setText(list.get(position).getName());
		// The price is appended with the currency suffix: a price of 120 shows as "120元".
		holder.price.setText(list.get(position).getPrice() + "元");
		// Boolean.TRUE.equals treats a missing key as unchecked, so an index beyond the map shows
		// an unticked box.
		holder.cbq.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
		return convertView;
	}

	/**
	 * Static and public, and cbq is public, so the page's item click can toggle the box from the
	 * tag.
	 */
	public static class ViewHolderPay {
		public CheckBox cbq;
		TextView name;
		TextView price;
	}
}
