/*
 * List adapter for payment and refund lookups. Each row shows a child's name and the pay and
 * refund amounts, each with a currency suffix.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.entity.PaymentInquiryEntity;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.List;

/**
 * 缴费退费查询：每个幼儿一行，显示姓名、当月缴费和退费金额
 */
public class PaymentInquiryAdapter extends BaseAdapter {

	private List<PaymentInquiryEntity> list;
	private Context context;

	public PaymentInquiryAdapter(List<PaymentInquiryEntity> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return list == null ? 0 : list.size();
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
		if (convertView == null) {
			// Without a holder, the three text views are looked up on each bind, even for recycled
			// rows.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_paymentinquiry, null);
		}
		PaymentInquiryEntity item = list.get(position);
		((TextView) convertView.findViewById(R.id.childname)).setText(item.getChildname());
		((TextView) convertView.findViewById(R.id.payamt)).setText(item.getPayamt() + "元");
		((TextView) convertView.findViewById(R.id.fundamt)).setText(item.getFundamt() + "元");
		return convertView;
	}
}
