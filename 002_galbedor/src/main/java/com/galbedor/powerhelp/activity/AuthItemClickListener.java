/*
 * Handles a tap in ShopOldActivity's auth popup. It closes the popup, stores the chosen entry's id
 * and shows its number. It then shows a loading dialog and sends request "308" with both the
 * current sortid and the new auth id.
 */
package com.galbedor.powerhelp.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.galbedor.powerhelp.model.OrderInfo;
import com.galbedor.managepro.view.LoadingDialog;

/**
 * 点击某一分类
 */
class AuthItemClickListener implements OnItemClickListener{

	final ShopOldActivity activity;
	AuthItemClickListener(ShopOldActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		activity.authPopup.dismiss();
		// The position indexes activity.authList, so the popup's adapter must be built over that
		// list in the same order.
		activity.authId=((OrderInfo) activity.authList.get(position)).getId();
		activity.authText.setText(((OrderInfo) activity.authList.get(position)).getNumber());
		LoadingDialog.show(activity, "");
		activity.requestVolley("308", 1,
				new String[][]{
					{"sortid",activity.sortId+""},
					{"auth",activity.authId+""}
				}, false, true);
	}
}
