/*
 * Shows a list of service hotlines fetched from the server and opens the dialer for the number the
 * user taps. onCreate sets up the header and list, then calls loadServices(0). That method builds
 * one shared callback, sends request N0009, and on an "ok" reply fills services with title/tel1
 * maps shown through NoticeAdapter. onItemClick then reads tel1 from services at the tapped
 * position.
 */
package com.galbedor.managepro.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.NoticeAdapter;
import com.galbedor.managepro.config.ResponseCallback;
import com.galbedor.managepro.config.VolleyRequest;
import com.galbedor.managepro.data.RequestBean;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	/**
	 * Each entry holds "title" and "tel1"; it stays null until the first successful reply and is
	 * replaced whole on each later one.
	 */
	private List<Map<String, Object>> services;
	private TextView titleView;
	private ImageButton backButton;
	private ListView serviceList;
	private ResponseCallback callback;
	
	private void initView(){
		titleView=(TextView) findViewById(R.id.head_title);
		titleView.setText("服务热线");
		backButton=(ImageButton) findViewById(R.id.head_back);
		backButton.setOnClickListener(this);
		serviceList=(ListView) findViewById(R.id.service_list);
		serviceList.setOnItemClickListener(this);
	}
	
	public void loadServices(int requestFlag){
		LoadingDialog.show(this, "");
		// The callback is created on the first call and reused by every later request.
		if(callback==null){
			callback=new ResponseCallback() {
				@Override
				public void onResult(ResultBean result) {
					LoadingDialog.dismiss();
					if(result.isSucceed()){
						if(result.getFlag()==0){
							CommonUtils.debugLog("data:"+result.getStr_result());
							try {
								JSONObject json=new JSONObject(result.getStr_result());
								String msg=json.getString("msg");
								// The "data" array is parsed only when msg is exactly "ok"; any
								// other msg is shown to the user.
								if(msg.equals("ok")){
									// "data" is read as a string and parsed again as a JSONArray.
									JSONArray array=new JSONArray(json.getString("data"));
									services=new ArrayList<Map<String,Object>>();
									for(int i=0;i<array.length();i++){
									JSONObject obj=array.getJSONObject(i);
									Map<String,Object> map=new HashMap<String,Object>();
									map.put("title", obj.get("title"));
									map.put("tel1",obj.get("tel1"));
									services.add(map);
									}
									NoticeAdapter adapter=new NoticeAdapter(ServiceActivity.this, services, 1);
									serviceList.setAdapter(adapter);
								}else{
									CommonUtils.showToast(ServiceActivity.this, msg);
								}
							} catch (Exception e) {
								// malformed response: leave the list unchanged
							}
						}
					}else{
						result.getFlag();
					}
				}
			};
		}
		RequestBean request=new RequestBean();
		request.setContext(this);
		request.setRequest_flag(requestFlag);
		request.setListener(callback);
		// Only requestFlag 0 sends a request; for other values the request is built but never
		// sent, and the loading dialog is left open.
		switch (requestFlag) {
		case 0:
			Map<String,String> params=new LinkedHashMap<String,String>();
			params.put("rcode", "N0009");
			request.setStr_parmas(params);
			VolleyRequest.request(request, 1);
			break;

		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service);
		initView();
		loadServices(0);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call; tel1
		// "12345" becomes "tel:12345".
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+services.get(position).get("tel1").toString()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
		
	}
}
