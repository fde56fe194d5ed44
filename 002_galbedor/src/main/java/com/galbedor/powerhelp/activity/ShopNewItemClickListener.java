/*
 * Opens ShopNewDetailActivity for a tapped goods row. The item at the tapped position in
 * ShopNewActivity's goods list goes in the bundle under selectGoods and must be Serializable.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;

class ShopNewItemClickListener implements AdapterView.OnItemClickListener {
	final ShopNewActivity activity;

	ShopNewItemClickListener(ShopNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(activity, ShopNewDetailActivity.class);	
		Bundle bundle = new Bundle();
		bundle.putSerializable("selectGoods", (Serializable) activity.goods.get(position));
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

}
