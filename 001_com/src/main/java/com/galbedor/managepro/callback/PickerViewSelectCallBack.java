/*
 * Selection callback of PickerUtil.showOptionsPicker: the selected position of each of the three
 * wheels and the view that confirmed. Subclasses override OnOptionSelect and may call super.
 */
package com.galbedor.managepro.callback;

import android.view.View;

public class PickerViewSelectCallBack {
	public void OnOptionSelect(int options1, int options2, int options3, View v) {
	}
}
