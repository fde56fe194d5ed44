// Stand-in for android-pickerview's OptionsPickerView (one wheel): shows the options (their
// toString) in a list dialog and reports the chosen index to the listener.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

	private final Context context;
	private final OnOptionsSelectListener listener;
	private List<T> options = new ArrayList<T>();

	public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void setPicker(List<T> optionsItems) {
		options = optionsItems == null ? new ArrayList<T>() : optionsItems;
	}

	public void show() {
		CharSequence[] labels = new CharSequence[options.size()];
		for (int i = 0; i < labels.length; i++) {
			// Each label is always the item's toString here; the real picker shows
			// getPickerViewText for items that implement IPickerViewData.
			labels[i] = String.valueOf(options.get(i));
		}
		new AlertDialog.Builder(context).setItems(labels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onOptionsSelect(which, 0, 0, ((AlertDialog) dialog).getListView());
				}
			}
		}).show();
	}
}
