/*
 * Opens ShopOldDetailActivity for the tapped goods item. The matching entry of activity.goodsList
 * is passed in a Bundle under the key "selectGoods".
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import java.io.Serializable;

/**
 * 点击商品打开详情页面
 */
class OpenGoodsDetailListener implements OnItemClickListener{

	final ShopOldActivity activity;
	OpenGoodsDetailListener(ShopOldActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent(activity,ShopOldDetailActivity.class);
		Bundle bu=new Bundle();
		// The tap position must match goodsList's order. The cast needs each element to implement
		// Serializable, otherwise it throws ClassCastException.
		bu.putSerializable("selectGoods", (Serializable) activity.goodsList.get(position));
		intent.putExtras(bu);
		activity.startActivity(intent);
	}
}
