/*
 * Repeats a past search. It opens SearchResultActivity with the tapped history string as
 * "searchKey" and passes the activity's pageFlag on unchanged.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

/**
 * 点击搜索历史
 */
class SearchHistoryClickListener implements OnItemClickListener{

	final ShopSearchActivity activity;
	SearchHistoryClickListener(ShopSearchActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent=new Intent(activity,SearchResultActivity.class);
		intent.putExtra("pageFlag", activity.pageFlag);
		intent.putExtra("searchKey", (String) activity.historyList.get(position));
		activity.startActivity(intent);
	}
}
