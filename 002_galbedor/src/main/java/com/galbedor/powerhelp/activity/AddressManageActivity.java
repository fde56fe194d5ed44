/*
 * Lists the user's delivery addresses from request "211", fetched in onCreate and again whenever a
 * child screen returns RESULT_OK, such as an add through AddressEditActivity. volleyResult
 * rebuilds the shared DataCache.addressList in place, along with DataCache.defaultAddress, and
 * hands that same list to a fresh adapter. Row taps go to AddressManageItemClickListener, which
 * receives this activity and so can read mode and addresses. mode is read from the "pageFlag"
 * extra.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.adapter.BaseListAdapter;
import com.galbedor.powerhelp.base.BaseActivity;
import com.galbedor.powerhelp.model.PagedResult;
import com.galbedor.powerhelp.model.ResponseWrapper;
import com.galbedor.powerhelp.model.SettingInfo;
import com.galbedor.powerhelp.util.DataCache;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收货地址管理(mode 0 编辑 / 1 选择)
 */
public class AddressManageActivity extends BaseActivity {

	int mode;
	List<SettingInfo> addresses;
	private ListView addressView;
	private BaseListAdapter<SettingInfo> adapter;

	private void loadAddresses() {
		// The dialog opened here is closed at the top of volleyResult, before the status check, so
		// failed replies close it too.
		LoadingDialog.show(this, "");
		requestVolley("211", 0, null, false, true);
	}

	@Override
	public void initView(int layoutId) {
		super.initView(layoutId);
		setHeadBack("收货地址");
		setHeadRBtn("新增");
		addressView = (ListView) findViewById(R.id.addressmanage_list);
		addressView.setOnItemClickListener(new AddressManageItemClickListener(this));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.head_btn_right2) {
			startActivityForResult(new Intent(this, AddressEditActivity.class), 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code counts, so a RESULT_OK from any child screen reloads the list.
		if (resultCode == RESULT_OK) {
			loadAddresses();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mode = getIntent().getIntExtra("pageFlag", 0);
		initView(R.layout.activity_addressmanage);
		loadAddresses();
	}

	@Override
	protected void volleyResult(ResponseWrapper rw) {
		super.volleyResult(rw);
		LoadingDialog.dismiss();
		PagedResult result = new PagedResult();
		result.parse(this, rw);
		if (result.getStatus() != 1) {
			return;
		}
		try {
			// Cleared rather than replaced, so every holder of DataCache.addressList sees the new
			// contents.
			if (DataCache.addressList == null) {
				DataCache.addressList = new ArrayList<SettingInfo>();
			} else {
				DataCache.addressList.clear();
			}
			// Reset first so that a reply marking no address leaves no stale default behind.
			DataCache.defaultAddress = null;
			JSONArray array = new JSONArray(result.getData());
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				SettingInfo address = new SettingInfo();
				address.setId(obj.getInt(""));
				address.setName(obj.getString("name"));
				address.setTel(obj.getString(""));
				address.setProvince(obj.getString("province"));
				address.setCity(obj.getString("city"));
				address.setDistricts(obj.getString("districts"));
				address.setAddress(obj.getString("address"));
				address.setZipcode(obj.getString("zipcode"));
				address.setDefault(obj.getInt("isdefault") == 1);
				// The address whose isEnabled() is true becomes the default; if several are, the
				// last one in the reply wins.
				if (address.isEnabled()) {
					DataCache.defaultAddress = address;
				}
				DataCache.addressList.add(address);
			}
			addresses = DataCache.addressList;
			adapter = new AddressManageAdapter(this, this, addresses, R.layout.item_addressmanage_list);
			addressView.setAdapter(adapter);
			// The "selectPos" extra scrolls the list there; without it the list stays at the top.
			addressView.setSelection(getIntent().getIntExtra("selectPos", 0));
		} catch (Exception e) {
			// On a parse failure the shared list keeps the entries added before the bad one, and
			// any earlier adapter over that list is refreshed.
			e.printStackTrace();
			if (adapter != null) adapter.notifyDataSetChanged();
			Toast.makeText(this, "收货地址加载失败", Toast.LENGTH_SHORT).show();
		}
	}
}
