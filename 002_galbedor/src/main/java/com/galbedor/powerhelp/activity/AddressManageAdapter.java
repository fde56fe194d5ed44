/*
 * Binds each SettingInfo in the address list to one row, showing a name, a value, an optional flag
 * label and a one-line address. BaseListAdapter supplies the row's ViewHolder and calls convert
 * for each position. The AddressManageActivity reference is stored but not read here.
 */
package com.galbedor.powerhelp.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.adapter.BaseListAdapter;
import com.galbedor.powerhelp.model.SettingInfo;
import com.galbedor.powerhelp.model.ViewHolder;

import java.util.List;

/**
 * 地址列表的适配器
 */
class AddressManageAdapter extends BaseListAdapter<SettingInfo>{

	final AddressManageActivity activity;
	AddressManageAdapter(AddressManageActivity activity, Context context,
			List<SettingInfo> items, int layoutId) {
		super(context, items, layoutId);
		this.activity=activity;
	}
	
	@Override
	public void convert(ViewHolder holder, SettingInfo item, int position) {
		TextView name = (TextView) holder.getView(R.id.item_addressmanage_list_name);
		TextView value = (TextView) holder.getView(R.id.item_addressmanage_list_tel);
		TextView flag = (TextView) holder.getView(R.id.item_addressmanage_list_flag);
		TextView address = (TextView) holder.getView(R.id.item_addressmanage_list_address);
		ImageView right = (ImageView) holder.getView(R.id.item_addressmanage_list_right);
		name.setText(item.getName());
		value.setText(item.getValue());
		// The flag shows only for enabled entries, with its text cleared. Disabled entries use
		// GONE so the flag takes no space in the row.
		if(item.isEnabled()){
			flag.setVisibility(View.VISIBLE);
			flag.setText("");
		}else{
			flag.setVisibility(View.GONE);
		}
		// The address line is four fields joined by single spaces, in the order label, hint, note,
		// extra.
		address.setText(item.getLabel()+" "+item.getHint()+" "+item.getNote()+" "+item.getExtra());
	}
}
