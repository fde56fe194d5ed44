/*
 * Verifies the user as a family member of a home owner: the user picks an area, then a building,
 * types the owner's ID number and submits. Both choices go through BuildingList via
 * startActivityForResult. onActivityResult maps the returned position back through the buildings
 * field, which holds the list last handed to the picker. Building lists are fetched with
 * requestVolley and cached per area in the shared AppValue.map_louhao. volleyResult routes replies
 * by flag, and on a successful verification it rewrites the shared login state in AppValue before
 * moving on.
 */
package com.galbedor.managepro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbedor.managepro.MyApplication;
import com.galbedor.managepro.R;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.Buildings;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.util.UserDataParser;
import com.galbedor.managepro.view.ConfirmDialog;
import com.galbedor.managepro.view.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthFamilyActivity extends BaseActivity {

	/**
	 * Copied from the starting intent. After verification succeeds, 0 leads to MyTabActivity and
	 * any other value to HouseActivity.
	 */
	private int              pageFlag;

	/**
	 * Positions index into the list last shown by the picker, with -1 meaning nothing chosen. Ids
	 * come from the server, and 0 means none, which the click checks rely on.
	 */
	private int              selectedAreaPos = -1;
	private int 			 areaId = 0;
	private int              louPos          = -1;
	private int              louId           = 0;
	private int 			 menPos = -1;

	private TextView         areaText, louText;
	private Button           confirmButton;
	private EditText         idNumInput;
	private List<Buildings>  buildings;

	/**
	 * Shows the loading dialog, which volleyResult dismisses. Type 0 asks N0029 for the buildings
	 * of areaId under flag 0, the flag that volleyResult treats as a building list.
	 */
	private void loadBuildings(int type) {
		LoadingDialog.show(this,"");
		switch (type) {
			case 0:
				requestVolley("N0029", 0, new String[][] { { "bstate", "1" }, { "id", areaId + "" } }, true);
				break;
			case 1:
				requestVolley("N0029", 1, new String[][] { { "bstate", "2" }, { "id", louId + "" } }, true);
				break;

		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent motionEvent) {
		// On each touch down, the keyboard is hidden when CommonUtils reports the touch as outside
		// the focused view. The event still continues to normal dispatch.
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			if (CommonUtils.isTouchOutside(view, motionEvent)) {
				CommonUtils.hideKeyboard(this, view.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(motionEvent);
	}

	@Override
	public void initView(int moduleId) {
		super.initView(moduleId);
		// The shared caches are created here when absent, so the lookups in onClick and the puts
		// in volleyResult find a map.
		if (AppValue.map_louhao == null) {
			AppValue.map_louhao = new LinkedHashMap<Integer, List<Buildings>>();
		}
		if (AppValue.map_menhao == null) {
			AppValue.map_menhao = new LinkedHashMap<Integer, List<Buildings>>();
		}
		setHeadBack(true);
		setHeadTitle("认证业主家人");
		// 控件等比例缩放
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((ImageView) findViewById(R.id.authfamily_top)).getLayoutParams();
		// Scales the banner to full screen width with a 720:320 ratio. For a width of 1080 the
		// height is 1080 * 320 / 720 = 480.
		lp.width = BaseUi.screenSize.width;
		lp.height = lp.width * 320 / 720;

		areaText = (TextView) findViewById(R.id.authfamily_area);
		louText = (TextView) findViewById(R.id.authfamily_lou);

		areaText.setOnClickListener(this);
		louText.setOnClickListener(this);
		confirmButton = (Button) findViewById(R.id.authfamily_confirm);
		confirmButton.setOnClickListener(this);
		idNumInput = (EditText) findViewById(R.id.authfamily_sfnum);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 回调成功
		if (resultCode == RESULT_OK) {
			int pos = 0;
			switch (requestCode) {
				// Picking a different area clears the building choice. For example, with area 0
				// chosen and area 2 now picked, louId returns to 0, so confirm refuses until a
				// building is picked again. A missing extra counts as position 0.
				case 1:
					pos = data.getIntExtra("select_pos", 0);
					if (pos != selectedAreaPos) {
						louPos = -1;
						menPos = -1;
						louId = 0;
						louText.setText("请选择楼栋");
					}
					selectedAreaPos = pos;
					areaId = buildings.get(pos).getId();
					areaText.setText(buildings.get(pos).getName());
					break;
				case 2:
					pos = data.getIntExtra("select_pos", 0);
					louPos = pos;
					// Here buildings is the current area's building list, set just before the
					// picker opened, either from the cache or in volleyResult.
					louId = buildings.get(pos).getId();
					louText.setText(buildings.get(pos).getName());
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.authfamily_area:// 选择小区
				// The area list is shared and filled elsewhere. When it is null or empty, only a
				// toast is shown.
				if (AppValue.list_areas == null || AppValue.list_areas.size() == 0) {
					CommonUtils.showToast(this, "小区信息不存在,请重新打开app");
				} else {
					buildings = AppValue.list_areas;
					Intent intent = new Intent(this, BuildingList.class);
					Bundle bundle = new Bundle();
					bundle.putInt("page_flag", 0);
					bundle.putInt("select_pos", selectedAreaPos);
					bundle.putSerializable("data", (Serializable) buildings);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				}
				break;
			case R.id.authfamily_lou:// 选择楼栋
				// areaId stays 0 until an area is returned, so this blocks building selection
				// before an area is chosen.
				if (areaId <= 0) {
					CommonUtils.showNoticeDialog(this, "请选择小区", null);
					return;
				}
				// A cache hit opens the picker at once. A miss fetches the list, and volleyResult
				// opens the picker after caching it.
				if (AppValue.map_louhao.containsKey(areaId)) {
					buildings = AppValue.map_louhao.get(areaId);
					Intent inLou = new Intent(this, BuildingList.class);
					Bundle bundle = new Bundle();
					bundle.putInt("page_flag", 1);
					bundle.putInt("select_pos", louPos);
					bundle.putSerializable("data", (Serializable) buildings);
					inLou.putExtras(bundle);
					startActivityForResult(inLou, 2);
				} else {
					loadBuildings(0);
				}

				break;
			case R.id.authfamily_confirm:// 门牌号 确认
				// Requires a chosen building and a non-empty trimmed ID number. The request is
				// then sent under flag 2, which volleyResult treats as verification.
				if (louId <= 0) {
					CommonUtils.showToast(this, "请选择要认证的楼号");
					return;
				}
				String sfnum = idNumInput.getText().toString().trim();
				if (sfnum.length() == 0) {
					CommonUtils.showToast(this, "请输入业主全部身份证号码");
					return;
				}
				LoadingDialog.show(this,"");
				requestVolley("B0004", 2, new String[][] { { "id", louId + "" }, { "sfnum", sfnum } }, true);
				break;

			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pageFlag = getIntent().getIntExtra("pageFlag", 0);
		initView(R.layout.activity_authfamily);
	}

	@Override
	protected void volleyResult(ResultBean result) {
		// The loading dialog closes before any check, so it also closes on failed replies. A
		// parser state other than 1 goes to IntentNavigator and nothing else runs.
		super.volleyResult(result);
		LoadingDialog.dismiss();
		ResponseParser parser = new ResponseParser();
		parser.handleResult(this, result);
		if (parser.getState() != 1) {
			IntentNavigator.showActionDialog(this, parser);
			return;
		}
		int id = result.getFlag();
		String msg = "";
		switch (id) {
			case 0:// 获取楼号
				try {
					JSONObject json = new JSONObject(result.getStr_result());
					msg = json.getString("msg");
					if (msg.equals("ok")) {
						// The array arrives as a string inside data and is parsed a second time.
						// Each id also arrives as a string and goes through Integer.parseInt. A
						// parse error reaches the catch and leaves the screen as it was.
						JSONArray array = new JSONArray(json.getString("data"));
						List<Buildings> list = new ArrayList<Buildings>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject itemObj = array.getJSONObject(i);
							Buildings bd = new Buildings();
							bd.setId(Integer.parseInt(itemObj.getString("id")));
							bd.setName(itemObj.getString("name"));
							bd.setLouType(itemObj.getInt("loutype"));
							list.add(bd);
						}
						// Only a non-empty list is cached, so an area with no buildings is
						// requested again on the next tap.
						if (list.size() > 0) {
							buildings = list;
							AppValue.map_louhao.put(areaId, list);
							Intent inLou = new Intent(this, BuildingList.class);
							Bundle bundle = new Bundle();
							bundle.putInt("page_flag", 1);
							bundle.putInt("select_pos", louPos);
							bundle.putSerializable("data", (Serializable) buildings);
							inLou.putExtras(bundle);
							startActivityForResult(inLou, 2);
						} else {
							CommonUtils.showNoticeDialog(this, "当前小区暂不存在楼盘", null);
						}
					} else {
						CommonUtils.showToast(this, msg);
					}
				} catch (Exception e) {
					// 解析失败时不做处理
				}
				break;
			case 1:// 获取门牌号
				try {
					JSONObject json = new JSONObject(result.getStr_result());
					msg = json.getString("msg");
					if (msg.equals("ok")) {
						JSONArray array = new JSONArray(json.getString("data"));
						List<Buildings> list = new ArrayList<Buildings>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject itemObj = array.getJSONObject(i);
							Buildings bd = new Buildings();
							bd.setId(Integer.parseInt(itemObj.getString("id")));
							String part = itemObj.getString("part");
							String door = itemObj.getString("door");
							String name = "";
							if (part.length() > 0) {
								name = "单元号: " + part;
							}
							name += " 门牌号: " + door;
							bd.setName(name);
							list.add(bd);
						}
						if (list.size() > 0) {
							buildings = list;
							AppValue.map_menhao.put(louId, list);
							Intent inLou = new Intent(this, BuildingList.class);
							Bundle bundle = new Bundle();
							bundle.putInt("page_flag", 2);
							bundle.putInt("select_pos", menPos);
							bundle.putSerializable("data", (Serializable) buildings);
							inLou.putExtras(bundle);
							startActivityForResult(inLou, 3);
						} else {
							CommonUtils.showNoticeDialog(this, "当前楼宇不存在房产", null);
						}
					} else {
						CommonUtils.showToast(this, msg);
					}
				} catch (Exception e) {
					// 解析失败时不做处理
				}
				break;
			case 2:// 认证
				try {
					// 认证返回收货地址信息
					String info = parser.getJson().getString("recvaddress");
					UserDataParser.parseRecvAddresses(info);
					UserDataParser.parseDevices(parser.getJson());

					// 解析houses字符串
					UserDataParser.parseHouses(parser.getJson().getString("data"));
					// Replaces the shared token and current area, so later readers of AppValue see
					// the newly verified account.
					AppValue.loginToken = parser.getJson().getString("token");
					AppValue.currentArea = new Buildings();
					AppValue.currentArea.setId(parser.getJson().getInt("currentAreaId"));
					// The area name is found by matching the id in the shared area list. If no
					// entry matches, the name stays unset and the placeholder below is used.
					for (Buildings bd : AppValue.list_areas) {
						if(bd.getId() == AppValue.currentArea.getId()){
							AppValue.currentArea.setName(bd.getName());
							break;
						}
					}
					if (AppValue.currentArea.getName() == null || AppValue.currentArea.getName().length() == 0) {
						AppValue.currentArea.setName("未知");
					}
					// The area is marked verified only when the stored user info has a non-zero
					// authtype and its area name equals the resolved name.
					if (AppValue.m_info != null && AppValue.m_info.getAuthtype() != 0 && AppValue.m_info.getAname().equals(AppValue.currentArea.getName())) {
						// 已认证,本小区为默认小区
						AppValue.currentArea.setAuth(true);
					}
					CommonUtils.showNoticeDialog(this, "认证成功", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							ConfirmDialog.dismiss();
							Intent intent;
							// The next screen is started first, and then both verification
							// activities are closed by name.
							if (pageFlag == 0) {// 进入业主首页
								intent = new Intent(AuthFamilyActivity.this, MyTabActivity.class);
							} else {
								intent = new Intent(AuthFamilyActivity.this, HouseActivity.class);
							}
							startActivity(intent);
							MyApplication.getInstance().finishActivitiesByName(new String[]{"AuthFamilyActivity", "AuthActivity"});
						}
					});


				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.showNoticeDialog(this,e.getMessage(),null);
				}

				break;
			default:
				break;
		}
	}

}
