/*
 * List adapter base that binds one row layout for every item: getView obtains a ViewHolder for the
 * row and passes it, with the item and position, to the subclass's convert. The list is held by
 * reference, so callers change it in place and then call notifyDataSetChanged.
 */
package com.galbedor.powerhelp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galbedor.powerhelp.model.ViewHolder;

import java.util.List;

/**
 * 通用列表适配器: one row layout for all items; subclasses fill a row in convert
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> items;
	protected final int layoutId;

	public BaseListAdapter(Context context, List<T> items, int layoutId) {
		this.context = context;
		this.items = items;
		this.layoutId = layoutId;
	}

	public abstract void convert(ViewHolder holder, T item, int position);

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
		// Row ids are positions, so they shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId);
		convert(holder, getItem(position), position);
		return holder.getConvertView();
	}
}
