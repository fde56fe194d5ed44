/*
 * Shows one CostData record passed as the serializable "data" extra. Its code, pay fee and pay
 * time go into text views, and its item list goes into a ListView whose rows show an item name and
 * total money. The header back button finishes the screen.
 */
package com.galbedor.managepro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.BindingListAdapter;
import com.galbedor.managepro.adapter.CommonViewHolder;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.CostData;
import com.galbedor.managepro.data.ListSelect;

import java.util.List;

public class CostDetailActivity extends BaseActivity {
	private CostData costData;
	private ListView listView;
	private List<ListSelect> items;
	private BindingListAdapter<ListSelect> adapter;
	private TextView codeView,totalMoneyView,payTimeView;
	
	private void initViews(){
		TextView hTitle = (TextView)findViewById(R.id.head_title);
		hTitle.setText("");
		ImageButton imgButton = (ImageButton)findViewById(R.id.head_back);
		imgButton.setVisibility(View.VISIBLE);
		imgButton.setOnClickListener(this);
		
		codeView=(TextView)findViewById(R.id.costdetail_code);
		// String concatenation turns any value, including null, into displayable text.
		codeView.setText("" + costData.getCode());
		
		totalMoneyView=(TextView)findViewById(R.id.costdetail_totalmoney);
		totalMoneyView.setText("" + costData.getPayFee());
		payTimeView=(TextView)findViewById(R.id.costdetail_paytime);
		payTimeView.setText("" + costData.getPayTime());
		
		
		listView = (ListView)findViewById(R.id.costdetail_list);
		// The adapter keeps this same list reference, so later changes to the list appear after
		// bindList runs again.
		items = costData.getItemList();
		this.bindList();
	}
	

	private void bindList(){
		// The first call creates the adapter and attaches it to the ListView; later calls only
		// refresh the rows already bound to items.
		if(this.adapter==null){
			this.adapter = new BindingListAdapter<ListSelect>(this, this.items, R.layout.item_costdetail) {

				@Override
				public void bindView(CommonViewHolder holder, ListSelect value, int position) {   
					holder.setText2(R.id.costdetail_name, value.getName());
					holder.setText2(R.id.costdetail_subtotal, value.getTotalMoney()+"");
				}
			};
			this.listView.setAdapter(this.adapter);
		}else{
			this.adapter.notifyDataSetChanged();
		}
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;

		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_costdetail);
		// costData must be present, since initViews reads its fields without a null check.
		costData = (CostData) getIntent().getSerializableExtra("data");
		initViews();
	}

	
}
