/*
 * Fills each row of ShopNewActivity's category popup with the OrderInfo's number.
 * ShopNewCategoryItemClickListener shows that same value as the chosen category name.
 */
package com.galbedor.powerhelp.activity;

import android.content.Context;
import android.widget.TextView;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.adapter.BaseListAdapter;
import com.galbedor.powerhelp.model.OrderInfo;
import com.galbedor.powerhelp.model.ViewHolder;

import java.util.List;

class ShopNewPopupAdapter extends BaseListAdapter<OrderInfo> {
	final ShopNewActivity activity;

	ShopNewPopupAdapter(ShopNewActivity activity, Context context, List list, int i) {
		super(context, list, i);
		this.activity = activity;
	}

	@Override
	public void convert(ViewHolder holder, OrderInfo model, int position) {
		TextView num = (TextView) holder.getView(R.id.item_popup_shopnew_title);
		num.setText(model.getNumber());
	}

}
