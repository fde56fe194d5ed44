/*
 * Generic list adapter over items of type T that all use one layout. getView obtains a
 * CommonViewHolder for the convertView and layout, and the subclass's bindView fills it. The
 * holder's convert view is then returned as the row.
 */
package com.galbedor.managepro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BindingListAdapter<T> extends BaseAdapter {

	protected Context context;

	protected List<T> items;

	protected LayoutInflater inflater;

	/**
	 * One layout serves every row, and no view types are declared.
	 */
	protected final int layoutId;

	public BindingListAdapter(Context context, List<T> items, int layoutId) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		this.layoutId = layoutId;
	}

	public abstract void bindView(CommonViewHolder holder, T item, int position);

	private CommonViewHolder createViewHolder(int position, View convertView,
			ViewGroup parent) {
		// convertView is passed through, leaving any reuse to CommonViewHolder.get.
		return CommonViewHolder.get(context, convertView, parent, layoutId,
				position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids change whenever items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommonViewHolder holder = createViewHolder(position, convertView,
				parent);
		bindView(holder, getItem(position), position);
		return holder.getConvertView();
	}
}
