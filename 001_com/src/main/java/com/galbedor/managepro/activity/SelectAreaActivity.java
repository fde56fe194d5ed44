/*
 * Lets the user pick a residential area, then loads that area's data from the server and rebuilds
 * the shared state in AppValue. onCreate reads pageFlag, copies the area list and marks the
 * current selection; initView2 binds that list to the ListView. A row click stores its index in
 * selectedPosition and sends request N0059, and volleyResult reads the index back to record the
 * chosen area. On success it parses houses, receiving addresses and devices, then either opens
 * MyTabActivity (pageFlag 0) or returns RESULT_OK to the caller (any other pageFlag).
 */
package com.galbedor.managepro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.galbedor.managepro.MyApplication;
import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.BindingListAdapter;
import com.galbedor.managepro.adapter.CommonViewHolder;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.Buildings;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.PreferenceUtil;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.util.UserDataParser;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class SelectAreaActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private BindingListAdapter<Buildings> adapter;
	private ListView listView;
	private List<Buildings> areas;
	/**
	 * Index of the clicked row, set in onItemClick and read in volleyResult to name the area the
	 * reply belongs to.
	 */
	private int selectedPosition;
	private int pageFlag;

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	private void initView2() {
		// The back arrow is shown only when pageFlag is non-zero.
		setHeadBack(pageFlag!=0);
		setHeadTitle("请选择要浏览的小区");
		ImageView back = (ImageView) findViewById(R.id.head_back);
		back.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.building_list);
		adapter = new BindingListAdapter<Buildings>(this, areas, R.layout.list_item_buildings) {
			@Override
			public void bindView(CommonViewHolder holder,Buildings info, int position) {
				holder.setText2(R.id.item_buildings_name, info.getName());
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageFlag=getIntent().getIntExtra("pageFlag", 0);
		setContentView(R.layout.activity_building_list);
		areas=new ArrayList<Buildings>();
		// addAll copies references, so the setSelect calls below change the same Buildings objects
		// held in AppValue.list_areas.
		areas.addAll(AppValue.list_areas);
		// With pageFlag 1, only entries whose id equals AppValue.currentArea's id are marked, so
		// currentArea must already be set; in every other case all marks are cleared.
		if(pageFlag==1){
			for(int i=0;i<areas.size();i++){
				if(areas.get(i).getId()==AppValue.currentArea.getId()){
					areas.get(i).setSelect(true);
				}else{
					areas.get(i).setSelect(false);
				}
			}
		}else{
			for(int i=0;i<areas.size();i++){
				areas.get(i).setSelect(false);
			}
		}
		initView2();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		selectedPosition=position;
		LoadingDialog.show(this, "");
		// The id is sent as text, so an area with id 7 gives {{"areaId","7"}}.
		String[][] str_params={{"areaId",""+areas.get(position).getId()}};
		requestVolley("N0059", 0, str_params,false);
	}
	
	@Override
	protected void volleyResult(ResultBean result){
		super.volleyResult(result);
		LoadingDialog.dismiss();
		ResponseParser p=new ResponseParser();
		p.handleResult(this, result);
		// Any parser state other than 1 shows the action dialog and skips all parsing.
		if(p.getState()!=1){
			IntentNavigator.showActionDialog(this, p);
			return;
		}
		if(result.getFlag()==0){
			try {
				PreferenceUtil.setBooleanPreference(this, "not_auth", true);
				// currentArea is replaced by a new object that carries only the chosen id and name
				// before the rest of the reply is parsed.
				AppValue.currentArea=new Buildings();
				AppValue.currentArea.setId(areas.get(selectedPosition).getId());
				AppValue.currentArea.setName(areas.get(selectedPosition).getName());
				//解析房屋信息
				String o_builds=p.getJson().getString("builds");
				UserDataParser.parseHouses(o_builds);
				//判断用户是否认证
				if(AppValue.m_info!=null
						&& AppValue.m_info.getAuthtype()!=0
						&& AppValue.m_info.getAname().equals(AppValue.currentArea.getName())){
					AppValue.currentArea.setAuth(true);
				}
				//解析收货地址
				String o_recvaddress=p.getJson().getString("recvaddress");
				UserDataParser.parseRecvAddresses(o_recvaddress);
				//解析设备列表
				UserDataParser.parseDevices(p.getJson());
				// pageFlag 0 moves on to the tab screen and closes the named activities; otherwise
				// the caller gets RESULT_OK.
				if(pageFlag==0){
					startActivity(new Intent(this,MyTabActivity.class));
					MyApplication.getInstance().finishActivitiesByName(new String[]{"AuthActivity","SelectAreaActivity"});
					
				}else{
					setResult(RESULT_OK);
					finish();
				}
					
			} catch (Exception e) {
				// A missing key or a parse error shows its message, and currentArea keeps the new
				// value set above.
				CommonUtils.showNoticeDialog(this, e.getMessage(), null);
			}
		}
	}

}
