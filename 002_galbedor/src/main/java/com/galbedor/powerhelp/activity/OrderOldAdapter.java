/*
 * Draws one order row for OrderOldActivity, using getSales() to choose the status text and which
 * of two buttons to show. Both buttons get an OrderButtonClickListener with the same type,
 * orderListener, position and status. The code, status text and price fill the row's text views.
 */
package com.galbedor.powerhelp.activity;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.adapter.BaseListAdapter;
import com.galbedor.powerhelp.model.ProductInfo;
import com.galbedor.powerhelp.model.ViewHolder;
import com.galbedor.powerhelp.listener.OrderButtonClickListener;

import java.util.List;

class OrderOldAdapter extends BaseListAdapter<ProductInfo> {
	
	final OrderOldActivity activity;
	private final int type;

	OrderOldAdapter(OrderOldActivity orderOldActivity, Context context, List list, int resource, int t) {
		super(context, list, resource);
		activity = orderOldActivity;
		type = t;
	}

	@Override
	public void convert(ViewHolder holder, ProductInfo item, int i) {
		TextView title = (TextView) holder.getView(R.id.item_orderlist_title);
		TextView state = (TextView) holder.getView(R.id.item_orderlist_state);
		TextView cost = (TextView) holder.getView(R.id.item_orderlist_cost);
		Button button = (Button) holder.getView(R.id.item_orderlist_btn1);
		button.setOnClickListener(new OrderButtonClickListener(type, activity.orderListener, i, item.getSales()));
		Button button2 = (Button) holder.getView(R.id.item_orderlist_btn2);
		button2.setOnClickListener(new OrderButtonClickListener(type, activity.orderListener, i, item.getSales()));
		LinearLayout layout = (LinearLayout) holder.getView(R.id.item_orderlist_btnlayout);

		title.setText(item.getCode());

		String text = "";
		// Button one is hidden before the switch, so only status 0 shows it. Without this, a row
		// drawn again could keep it visible.
		button.setVisibility(View.GONE);

		// Status 0 shows both buttons, status 1 hides the button row, status 2 shows only the
		// second button, and status 3 shows the row with neither button. Any other value leaves
		// the row's visibility unchanged.
		switch (item.getSales()) {
		case 0:
			// 待付款
			text = "等待买家付款";
			layout.setVisibility(View.VISIBLE);
			button.setVisibility(View.VISIBLE);
			button.setText("");
			button2.setVisibility(View.VISIBLE);
			button2.setText("");
			break;
		case 1:
			layout.setVisibility(View.GONE);
			text = "";
			break;
		case 2:
			// 用户待完成
			text = "";
			layout.setVisibility(View.VISIBLE);
			button2.setVisibility(View.VISIBLE);
			button2.setText("");
			break;
		case 3:
			text = "";
			layout.setVisibility(View.VISIBLE);
			button2.setVisibility(View.GONE);
			break;
		}
		state.setText(text);
		cost.setText(item.getPrice() + "");
	}
}
