/*
 * Handles a tap in ShopOldActivity's sort popup. It closes the popup, shows the chosen entry's
 * number and stores its id as sortId. It then shows a loading dialog and sends request "308".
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
class SortItemClickListener implements OnItemClickListener{

	final ShopOldActivity activity;
	SortItemClickListener(ShopOldActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		activity.sortPopup.dismiss();
		// The position indexes activity.sortList, so the popup's adapter must list that same data
		// in the same order.
		activity.sortText.setText(((OrderInfo) activity.sortList.get(position)).getNumber());
		activity.sortId=((OrderInfo) activity.sortList.get(position)).getId();
		LoadingDialog.show(activity, "");
		// Both sortId and the current authId are sent, so the two filters combine. authId keeps
		// whatever AuthItemClickListener last set.
		activity.requestVolley("308", 1,
				new String[][]{
					{"sortid",activity.sortId+""},
					{"auth",activity.authId+""}
				}, false, true);
	}
}
