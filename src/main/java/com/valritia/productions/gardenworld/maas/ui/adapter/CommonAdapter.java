/*
 * Generic base adapter for lists whose rows all use one layout. getView gets a recycled or new
 * holder from ViewHolder.get and passes it, with the row's item, to the subclass's convert. The
 * helper methods below change the list and then notify the view.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用的适配器：每一行用同一个布局，子类在 convert 里绑定一条数据。
 * The list is kept by reference, so callers that hold the same list see the adapter's rows.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> datas;
	protected int layoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		this.context = context;
		this.datas = datas;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows, so an adapter can be built before its data arrives.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder carries the row view to reuse or the newly inflated one, so convert only
		// binds data and never inflates.
		ViewHolder holder = ViewHolder.get(context, parent, position, layoutId, convertView);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	/**
	 * 绑定一行的数据
	 */
	public abstract void convert(ViewHolder holder, T t);

	/**
	 * 换成新的数据（刷新）
	 */
	public void initDatas(List<T> datas) {
		// Swaps in the caller's list by reference, without copying it.
		this.datas = datas;
		notifyDataSetChanged();
	}

	/**
	 * 追加数据（加载更多）
	 */
	public void addDatas(List<T> datas) {
		// A null batch adds nothing, but the view is still notified.
		if (datas != null) {
			this.datas.addAll(datas);
		}
		notifyDataSetChanged();
	}

	/**
	 * The int argument picks List.remove by index, not by object. It must be between 0 and size−1.
	 */
	public void remove(int position) {
		datas.remove(position);
		notifyDataSetChanged();
	}
}
