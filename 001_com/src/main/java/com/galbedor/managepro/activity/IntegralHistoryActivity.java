/*
 * Lists the user's past points exchanges. onCreate sets up the list and sends request N0070 with
 * flag 0. volleyResult parses the response into records and calls refreshList, which binds the
 * adapter the first time and only notifies it afterwards. Tapping a record opens its URL in
 * MobileActivity when the record has one.
 */
package com.galbedor.managepro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.BindingListAdapter;
import com.galbedor.managepro.adapter.CommonViewHolder;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.Items;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.ImageOptions;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.JsonUtil;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegralHistoryActivity extends BaseActivity{

	private ListView listView;
	
	private BindingListAdapter<Items> adapter;
	private List<Items> records;
	
	@Override
	public void initView(int layoutResID) {
		super.initView(layoutResID);

		setHeadBack(true);
		setHeadTitle("兑换记录");
		
		listView = (ListView) findViewById(R.id.integralhistory_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Only records with a non-empty redirect URL open a page.
				if(records.get(arg2).getRedirectUrl().length()>0){
					Intent intent = new Intent(IntegralHistoryActivity.this, MobileActivity.class);
					intent.putExtra("url", records.get(arg2).getRedirectUrl());
					startActivity(intent);
				}
			}
		});
	}
	
	private void refreshList(){
		if (adapter == null) {
			// The adapter keeps this records reference, which is why volleyResult clears and
			// refills the list instead of replacing it.
			adapter = new BindingListAdapter<Items>(this, records, R.layout.listitem_integralhistory) {
				@Override
				public void bindView(CommonViewHolder holder, Items data, int position) {
					ImageView image = (ImageView) holder.findView(R.id.listitem_integralhistory_icon);
					ImageLoader.getInstance().displayImage(data.getImgUrl(), image, ImageOptions.createOptionsWithResId(false, R.drawable.ic_launcher));
					
					TextView name = (TextView) holder.findView(R.id.listitem_integralhistory_name);
					name.setText(data.getName()+"(消耗"+data.getScore()+"积分)");
					
					TextView tv_useState = (TextView) holder.findView(R.id.listitem_integralhistory_state);
					// State 0 is labelled as submitted and state 1 as successful. Other values
					// leave the label untouched.
					switch(data.getState()){
					case 0:
						tv_useState.setText("提交兑换");
						break;
					case 1:
						tv_useState.setText("兑换成功");
						break;
					}
					
					TextView tv_useTime = (TextView) holder.findView(R.id.listitem_integralhistory_time);
					tv_useTime.setText("兑换日期:"+data.getTime());
				}
			};
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_integralhistory);

		LoadingDialog.show(this, "");
		requestVolley("N0070", 0, null, false);
	}

	@Override
	protected void volleyResult(ResultBean result) {
		super.volleyResult(result);

		LoadingDialog.dismiss();
		ResponseParser responseParser = new ResponseParser();
		responseParser.handleResult(this, result);
		if (responseParser.getState() != 1) {
			IntentNavigator.showActionDialog(this, responseParser);
			return;
		}

		JSONObject jsonObject = null;

		switch (result.getFlag()) {
		case 0:
			try {
				jsonObject = new JSONObject(result.getStr_result());
				if (jsonObject.getInt("rstate") == 1) {
					// The list is created on the first response and cleared on later ones, so it
					// holds only the latest records.
					if(records==null)
						records = new ArrayList<Items>();
					else
						records.clear();
					Items items = null;
					JSONArray array = new JSONArray(jsonObject.getString("data"));
					for(int i=0; i<array.length(); i++){
						// The outer response object is not needed after the data array is read, so
						// the same variable holds each array element in turn.
						jsonObject = array.getJSONObject(i);
						items = new Items();
						items.setName(jsonObject.getString("giftname"));
						items.setImgUrl(jsonObject.getString("giftpic"));
						items.setScore(jsonObject.getInt("giftscore"));
						items.setTime(jsonObject.getString("exchangetime"));
						items.setState(jsonObject.getInt("state"));
						// Unlike the other fields, the URL is read through JsonUtil.safeGetString
						// rather than getString.
						items.setRedirectUrl(JsonUtil.safeGetString(jsonObject, "url"));
						records.add(items);
					}
					refreshList();
				} else {
					CommonUtils.showNoticeDialog(this, jsonObject.getString("msg"), null);
				}
			} catch (Exception e) {
				CommonUtils.showNoticeDialog(this, "数据解析异常", null);
			}
			break;
		}
	}
}
