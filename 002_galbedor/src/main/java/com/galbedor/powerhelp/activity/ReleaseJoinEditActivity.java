/*
 * Collects a city franchise application: contact name, phone and a city chosen through
 * ListSelectActivity from a province list. When DataCache.cityCache is empty, the screen loads the
 * cities already joined with request 213 (code 1). Submit checks the fields and sends request 730
 * (code 0). volleyResult fills the cache for the city list reply and shows a confirmation dialog
 * for a successful submit.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.base.BaseActivity;
import com.galbedor.powerhelp.model.OrderInfo;
import com.galbedor.powerhelp.model.PagedResult;
import com.galbedor.powerhelp.model.PairInfo;
import com.galbedor.powerhelp.model.ResponseWrapper;
import com.galbedor.managepro.view.ConfirmDialog;
import com.galbedor.powerhelp.util.DataCache;
import com.galbedor.powerhelp.util.ToastUtil;
import com.galbedor.powerhelp.util.XmlDataLoader;
import com.galbedor.powerhelp.view.DialogHelper;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 城市加盟申请：选择尚未加盟的城市
 */
public class ReleaseJoinEditActivity extends BaseActivity {

	private EditText nameEdit, telEdit;
	private TextView cityText;
	/**
	 * Stays 0 until a selection returns, and submit refuses 0 or less.
	 */
	private int cityId;

	@Override
	public void initView(int layoutId) {
		super.initView(layoutId);
		setHeadBack("城市加盟");
		nameEdit = (EditText) findViewById(R.id.releasejoinedit_name);
		telEdit = (EditText) findViewById(R.id.releasejoinedit_tel);
		cityText = (TextView) findViewById(R.id.releasejoinedit_city);
		setListener(cityText, findViewById(R.id.releasejoinedit_submit));
		if (DataCache.cityCache == null) { // 已加盟城市，选城市时用
			// Null params and code 1 mark this as the joined-city list request.
			requestVolley("213", 1, null, false, true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result of request 1 with data changes the city; a cancelled pick keeps
		// the previous choice.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			cityId = data.getIntExtra("selectId", 0);
			cityText.setText(data.getStringExtra("cityName"));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.releasejoinedit_city:
			// Provinces are parsed from provinces.xml once and kept in DataCache for later opens.
			if (DataCache.provinces == null) {
				DataCache.provinces = XmlDataLoader.load(this, "provinces.xml", "Province");
			}
			ArrayList<PairInfo> provinces = new ArrayList<PairInfo>();
			// Each XML map becomes a PairInfo named by ProvinceName. The list goes to
			// ListSelectActivity with single selection and flag 11. The picked id and city name
			// come back in onActivityResult.
			for (Map<String, String> map : DataCache.provinces) {
				PairInfo province = new PairInfo();
				province.setId(Integer.parseInt(map.get("")));
				province.setName(map.get("ProvinceName"));
				provinces.add(province);
			}
			Intent intent = new Intent(this, ListSelectActivity.class);
			intent.putExtra("single", true);
			intent.putExtra("flag", 11);
			intent.putExtra("pagedata", provinces);
			startActivityForResult(intent, 1);
			break;
		case R.id.releasejoinedit_submit:
			String name = nameEdit.getText().toString().trim();
			String tel = telEdit.getText().toString().trim();
			// Name must be 2 to 20 characters after trimming and the phone at least 7; only the
			// first failing check is shown.
			if (name.length() < 2 || name.length() > 20) {
				ToastUtil.show(this, "请输入2-20字的联系人");
			} else if (tel.length() < 7) {
				ToastUtil.show(this, "请输入正确的联系电话");
			} else if (cityId <= 0) {
				ToastUtil.show(this, "请选择加盟城市");
			} else {
				LoadingDialog.show(this, "");
				requestVolley("730", 0, new String[][] { { "name", name }, { "tel", tel }, { "cityId", cityId + "" } },
						false, true);
			}
			break;
		case R.id.dialog_notic_1:
			// The confirmation dialog's button closes this screen without setting a result.
			DialogHelper.dismiss();
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_releasejoinedit);
	}

	@Override
	protected void volleyResult(ResponseWrapper rw) {
		super.volleyResult(rw);
		LoadingDialog.dismiss();
		PagedResult result = new PagedResult();
		result.handleResponse(this, rw);
		// A wrapper status code of 1 selects the city list branch; any other successful reply is
		// treated as the submit.
		if (result.getStatus() == 1 && rw.getStatusCode() == 1) {
			try {
				JSONArray array = new JSONArray(result.getData());
				// The cache is replaced by a fresh list. If any entry fails to parse, it is set
				// back to null so no partial list is kept, and the next initView requests it
				// again.
				DataCache.cityCache = new ArrayList<OrderInfo>();
				for (int i = 0; i < array.length(); i++) {
					OrderInfo info = new OrderInfo();
					info.setId(array.getJSONObject(i).getInt(""));
					info.setName(array.getJSONObject(i).getString("name"));
					info.setCityId(array.getJSONObject(i).getInt("cityId"));
					info.setInfo(array.getJSONObject(i).getString(""));
					DataCache.cityCache.add(info);
				}
			} catch (JSONException e) {
				DataCache.cityCache = null;
			}
		} else if (result.getStatus() == 1) {
			ConfirmDialog.show(this, "提交成功,平台工作人员会尽快与您联系", this);
		}
	}
}
