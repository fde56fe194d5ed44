/*
 * Lets the user choose entries from a list handed in through the launching Intent's "pagedata"
 * extra, keeping the chosen ids in selectedIds. onCreate reads the flag, single, pagedata and
 * selectId extras, then initView sets the header title and builds the adapter. The right header
 * button either returns the ids to the caller as an Intent result or, when flag is 5, sends the
 * chosen names to the server as request "207". volleyResult acts on status code 0 by storing the
 * returned value on the current user, and on status code 1 by replacing the cached current city
 * and saving its id. loadCities fills cities from the cached XML city list, filtered by province
 * id.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galbedor.powerhelp.MyApplication;
import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.adapter.BaseListAdapter;
import com.galbedor.powerhelp.base.BaseActivity;
import com.galbedor.managepro.view.ConfirmDialog;
import com.galbedor.powerhelp.util.DataCache;
import com.galbedor.powerhelp.util.PrefsUtil;
import com.galbedor.powerhelp.util.ToastUtil;
import com.galbedor.powerhelp.util.XmlDataLoader;
import com.galbedor.powerhelp.model.ItemInfo;
import com.galbedor.powerhelp.model.OrderInfo;
import com.galbedor.powerhelp.model.PagedResult;
import com.galbedor.powerhelp.model.PairInfo;
import com.galbedor.powerhelp.model.ResponseWrapper;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ListSelectActivity extends BaseActivity {
	private ListView listView;

	private BaseListAdapter<PairInfo> adapter;

	/**
	 * Chooses the header title in initView, and in onClick decides whether the right button sends
	 * a server request (5) or returns the selection.
	 */
	int flag;
	/**
	 * Defaults to true when the extra is absent, and the right header button is only set up when
	 * it is false.
	 */
	boolean single;

	List<PairInfo> pageData, cities;

	private AdapterView.OnItemClickListener itemClickListener = new ListSelectItemClickListener(
			ListSelectActivity.this);

	/**
	 * Comes from the "selectId" extra; initView replaces null with an empty list so
	 * getSelectedIdsString and onClick can iterate it.
	 */
	ArrayList<Integer> selectedIds;

	Handler handler = new ListSelectResultHandler(this);

	/**
	 * Builds the adapter and binds it and the click listener on the first call, and only notifies
	 * it on later calls; listView must already be assigned, as initView does before calling this.
	 */
	final void updateAdapter() {
		if (adapter == null) {
			adapter = new ListSelectAdapter(this, this, pageData,
					R.layout.item_listselect);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(itemClickListener);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Joins the cached name for each selected id with commas and drops the trailing comma, so
	 * names A and B give "A,B" and an empty selection gives an empty string; each id needs an
	 * entry in DataCache.cityNameMap or getName() is called on null.
	 */
	private String getSelectedIdsString() {
		String result = "";
		StringBuilder sb = new StringBuilder();
		for (Integer itemId : selectedIds) {
			sb.append(DataCache.cityNameMap.get(itemId).getName());
			sb.append(",");
		}
		result = sb.toString();
		if (result.length() > 0) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	private Map<Integer, Map<String, String>> cityMap;

	/**
	 * Reuses and clears cities, parses cities.xml into DataCache.cities only while that cache is
	 * null, then adds one PairInfo for each city whose "PID" equals provinceId; a non-numeric
	 * field makes Integer.parseInt throw NumberFormatException.
	 */
	final void loadCities(int provinceId) {
		if (cities == null) {
			cities = new ArrayList<PairInfo>();
		} else {
			cities.clear();
		}
		if (DataCache.cities == null) {
			DataCache.cities = XmlDataLoader.loadList(this, "cities.xml",
					"City");
		}
		if (cityMap == null) {
			buildCityMap();
		}
		PairInfo cityInfo;
		for (Map<String, String> city : DataCache.cities) {
			if (Integer.parseInt(city.get("PID")) == provinceId) {
				cityInfo = new PairInfo();
				cityInfo.setId(Integer.parseInt(city.get("")));
				cityInfo.setName(city.get("CityName")
						+ (hasItemCount(Integer.parseInt(city.get(""))) ? ""
								: ""));
				cities.add(cityInfo);
			}
		}
	}

	/**
	 * The LinkedHashMap keeps the XML order, and when two entries parse to the same id the later
	 * one replaces the earlier.
	 */
	private void buildCityMap() {
		if (cityMap == null) {
			cityMap = new LinkedHashMap<Integer, Map<String, String>>();
			for (Map<String, String> city : DataCache.cities) {
				cityMap.put(Integer.parseInt(city.get("")), city);
			}
		}
	}

	// Uses the count of the first cached entry matching the city id
	public boolean hasItemCount(int cityId) {
		// Returns false when cityCache is null, when no entry matches, or when the matching count
		// is zero or negative.
		int count = 0;
		if (DataCache.cityCache != null) {
			for (OrderInfo o : DataCache.cityCache) {
				if (o.getCityId() == cityId) {
					count = o.getCount();
					break;
				}
			}
		}
		return count > 0;
	}
	
	@Override
	public void initView(int layoutId) {
		super.initView(layoutId);
		if(selectedIds == null){
			selectedIds = new ArrayList<Integer>();
		}
		String title;
		// Every flag gets a title here, and the default branch makes title definitely assigned;
		// the second switch only overrides the cases it lists.
		switch (flag) {
		case 1:
			title="";
			break;
		case 2:
			title="";
			break;
		case 3:
			title="";
			break;
		case 4:
			title="";
			break;
		case 5:
			title="";
			break;
		case 6:
			title="";
			break;
		default:
			title="";
			break;
		}
		switch (flag) {
		case 6:
			title="\u8bf7\u9009\u62e9\u8981\u53d1\u5e03\u5546\u54c1\u7684\u5206\u7c7b";
			break;
		case 7:
			title="\u8bf7\u9009\u62e9\u8981\u53d1\u5e03\u4e8c\u624b\u5546\u54c1\u7684\u5206\u7c7b";
			break;
		case 8:
			title="\u8bf7\u9009\u62e9\u8981\u53d1\u5e03\u5230\u7684\u57ce\u5e02";
			break;
		case 9:
			title="";
			break;
		case 10:
			title="";
			break;
		case 11:
			title="";
			break;
		case 12:
			title="";
			break;
		default:
			break;
		}
		setHeadBack(title);
		if (!single) {
			setHeadRBtn("");
		}

		listView = (ListView) findViewById(R.id.listselect_detail);
		updateAdapter();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request 1 with RESULT_OK, the loader is posted 10 ms later on a Handler bound to the
		// calling thread's Looper.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				new Handler().postDelayed(new SelectedCityNameLoader(this,
						data), 10l);
			}
			break;
		}
	}

	@Override
	public void onClick(View paramView) {
		super.onClick(paramView);
		switch (paramView.getId()) {
		case R.id.head_btn_right2:
			switch (flag) {
			case 5:
				String city = getSelectedIdsString();
				LoadingDialog.show(this, "");
				// A single "interest" pair carries the comma-joined names built from selectedIds.
				String[][] pairs = new String[][] { { "interest", city } };
				requestVolley("207", 0, pairs, false,
						true);
				break;
			default:
				// An empty selection asks for confirmation instead of returning straight away.
				if(selectedIds.size() == 0){
					ConfirmDialog.show(ListSelectActivity.this, "\u5f53\u524d\u672a\u9009\u62e9\u4efb\u4f55\u6570\u636e,\u662f\u5426\u786e\u8ba4\uff1f", new ListSelectDialogClickListener(ListSelectActivity.this));
				} else {
					Intent data = new Intent();
					// Returns the ids under the same "selectId" key the caller passed in.
					data.putIntegerArrayListExtra("selectId", selectedIds);
					setResult(RESULT_OK, data);
					finish();
				}
				break;
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// A missing flag gives 0, which takes the default title and the default onClick path.
		flag = getIntent().getIntExtra("flag", 0);
		single = getIntent().getBooleanExtra("single", true);
		// The launching Intent must carry extras, because getExtras() returns null otherwise and
		// this line then throws.
		pageData = (ArrayList<PairInfo>) getIntent().getExtras().get(
				"pagedata");
		selectedIds = getIntent().getIntegerArrayListExtra("selectId");
		initView(R.layout.activity_listselect);
	}

	@Override
	protected void volleyResult(ResponseWrapper responseWrapper) {
		super.volleyResult(responseWrapper);
		LoadingDialog.dismiss();
		PagedResult pr = new PagedResult();
		pr.handleResponse(this, responseWrapper);
		// Only responses whose parsed status is 1 are handled, and any other status just closes
		// the loading dialog.
		if (pr.getStatus() == 1) {
			switch (responseWrapper.getStatusCode()) {
			case 0:
				try {
					JSONArray ja = new JSONArray(pr.getData());
					// Reads "interest" from the first element of the data array and stores it as
					// the current user's city.
					String ids = ja.getJSONObject(0).getString("interest");
					DataCache.currentUser.setCity(ids);
					setResult(RESULT_OK);
					finish();
				} catch (Exception ex) {
					ToastUtil.show(this, "");
				}
				break;
			case 1:
				try {
					JSONArray ja = new JSONArray(pr.getData());
					DataCache.currentCity = new ItemInfo();
					DataCache.currentCity.setId(ja.getJSONObject(0).getInt(""));
					DataCache.currentCity.setName(ja.getJSONObject(0).getString(
							"name"));
					DataCache.currentCity.setCode(ja.getJSONObject(0).getString(
							""));
					DataCache.currentCity.setTitle(ja.getJSONObject(0)
							.getString("chatcode"));
					String remark = ja.getJSONObject(0).getString("citynotic");
					// The notice text is passed through ToastUtil.unescape before it is stored as
					// the remark.
					DataCache.currentCity.setRemark(ToastUtil.unescape(remark));
					// Saves the city id as a string under cityKey.
					PrefsUtil.putString(this, DataCache.cityKey,
							DataCache.currentCity.getId() + "");
					MyApplication.getInstance().finishActivities(
							new String[] { "ListSelectActivity" });
				} catch (Exception ex) {
					ToastUtil.show(this, "");
				}
				break;
			}
		}

	}

}
