/*
 * Fills each row of ShopOldActivity's auth popup with the OrderInfo number. AuthItemClickListener
 * copies the same text into authText when a row is chosen.
 */
package com.galbedor.powerhelp.activity;

import android.content.Context;
import android.widget.TextView;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.adapter.BaseListAdapter;
import com.galbedor.powerhelp.model.OrderInfo;
import com.galbedor.powerhelp.model.ViewHolder;

import java.util.List;

/**
 * 分类弹出列表适配器
 */
class AuthPopupAdapter extends BaseListAdapter<OrderInfo>{

	final ShopOldActivity activity;
	AuthPopupAdapter(ShopOldActivity activity, Context context,
			List<OrderInfo> items, int layoutId) {
		super(context, items, layoutId);
		this.activity=activity;
	}
	
	/**
	 * Only the title is bound here. The entry's id is not shown; it is read back from authList by
	 * position when the row is tapped.
	 */
	@Override
	public void convert(ViewHolder holder, OrderInfo item, int position) {
		TextView title = (TextView) holder.getView(R.id.item_popup_shopold_title);
		title.setText(item.getNumber());
	}
}
