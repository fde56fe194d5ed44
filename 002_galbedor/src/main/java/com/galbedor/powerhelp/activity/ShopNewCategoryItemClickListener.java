/*
 * Applies a category picked from ShopNewActivity's popup. It closes the popup and shows a loading
 * dialog, then shows the category's number as the class name. Finally it requests code 303 with
 * the category id as sortid.
 */
package com.galbedor.powerhelp.activity;

import android.view.View;
import android.widget.AdapterView;

import com.galbedor.powerhelp.model.OrderInfo;
import com.galbedor.managepro.view.LoadingDialog;

class ShopNewCategoryItemClickListener implements AdapterView.OnItemClickListener {
	final ShopNewActivity activity;

	ShopNewCategoryItemClickListener(ShopNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.classPopup.dismiss();

		LoadingDialog.show(activity, "");
		activity.className.setText(((OrderInfo) activity.classes.get(position)).getNumber());

		// The id is turned into a string by concatenation because the parameters are passed as
		// name/value string pairs.
		activity.requestVolley("303", 1, new String[][]{{"sortid",""+((OrderInfo) activity.classes.get(position)).getId()}}, false, true);
	}

}
