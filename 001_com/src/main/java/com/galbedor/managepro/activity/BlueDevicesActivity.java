/*
 * Shows the devices returned by the N0074 request in a list, and opens BlueDevicesPwdActivity for
 * the tapped one, passing its id. initView sends the request, and volleyResult fills deviceItems
 * from the reply's data array. refreshDeviceList builds the adapter once and afterwards only
 * notifies it.
 */
package com.galbedor.managepro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.BindingListAdapter;
import com.galbedor.managepro.adapter.CommonViewHolder;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.Items;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlueDevicesActivity extends BaseActivity {

	/**
	 * Created on the first reply and refilled in place after that, so the instance handed to the
	 * adapter stays the one being updated.
	 */
	private List<Items> deviceItems;
	private ListView deviceList;
	private BindingListAdapter<Items> adapter = null;

	/**
	 * 绑定设备列表
	 */
	private void refreshDeviceList() {
		// The first call builds the adapter and the row click listener. Later calls only tell the
		// adapter that the list changed.
		if (adapter == null) {
			adapter = new BindingListAdapter<Items>(this, deviceItems, R.layout.list_item_devicelist) {
				@Override
				public void bindView(CommonViewHolder viewHolder, Items item, int position) {
					TextView devices_name = (TextView) viewHolder.findView(R.id.devices_name);
					devices_name.setText(item.getName());
				}
			};
			deviceList.setAdapter(adapter);

			deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(BlueDevicesActivity.this, BlueDevicesPwdActivity.class);
					// The row position indexes deviceItems directly to get the id sent as the id
					// extra.
					intent.putExtra("id", deviceItems.get(position).getId());
					startActivity(intent);
				}
			});
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void initView(int lay_id) {
		super.initView(lay_id);

		setHeadTitle("设备列表");
		setHeadBack(true);

		deviceList = (ListView) findViewById(R.id.device_list);

		LoadingDialog.show(this, "");
		requestVolley("N0074", 0, null, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_bluedevices);

	}

	@Override
	protected void volleyResult(ResultBean mResBean) {
		super.volleyResult(mResBean);
		ResponseParser parser = new ResponseParser();
		parser.handleResult(this, mResBean);
		// Any state other than 1 is handed to IntentNavigator.showActionDialog, and nothing else
		// runs.
		if (parser.getState() != 1) {
			IntentNavigator.showActionDialog(this, parser);
			return;
		}

		switch (mResBean.getFlag()) {
			case 0:
				try {
					JSONObject object = parser.getJson();
					if (deviceItems == null)
						deviceItems = new ArrayList<Items>();
					else
						deviceItems.clear();
					// Without a data key the list stays empty but is still refreshed. A malformed
					// entry throws, which skips the refresh and shows the data notice.
					if (object.has("data")) {
						JSONArray array = object.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							Items item = new Items();
							item.setId(array.getJSONObject(i).getInt("id"));
							item.setName(array.getJSONObject(i).getString("name"));
							deviceItems.add(item);
						}
					}

					refreshDeviceList();
				} catch (Exception e) {
					CommonUtils.showNoticeDialog(this, "数据异常,请重试", null);
				}
				break;
		}
	}
}
