/*
 * Opens the life-service screen. It makes sure the shared life-service cart map exists, builds the
 * list view and an empty selection list, then shows the loading dialog and sends request L0001
 * with flag 0.
 */
package com.galbedor.managepro.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.ListSelect;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class LifeServiceActivity extends BaseActivity{

	private ListView listView;
	private List<ListSelect> selectList;
	
	@Override
	public void initView(int layoutResID) {
		super.initView(layoutResID);
		
		setHeadBack(true);
		setHeadTitle("生活服务");
		
		listView = (ListView) findViewById(R.id.lifeservcice_list);
		selectList = new ArrayList<ListSelect>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The cart map is created only when absent, so an existing cart survives reopening the
		// screen. LinkedHashMap keeps entries in insertion order.
		if(AppValue.map_lifeServiceCart==null)
			AppValue.map_lifeServiceCart = new LinkedHashMap<>();
		
		initView(R.layout.activity_lifeservice);
		
		LoadingDialog.show(this,"");
        requestVolley("L0001",0,null,false);
	}
}
