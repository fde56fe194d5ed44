/*
 * Opens a goods detail screen for a tapped search result. The target activity depends on
 * SearchResultActivity's searchType, and the tapped goods item goes in the bundle under
 * selectGoods.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;

class SearchResultItemClickListener implements AdapterView.OnItemClickListener {
	final SearchResultActivity activity;

	SearchResultItemClickListener(SearchResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent;
		// searchType 0 opens ShopNewDetailActivity; any other value opens ShopOldDetailActivity.
		if(activity.searchType == 0){
			intent = new Intent(activity, ShopNewDetailActivity.class);	
		}else {
			intent = new Intent(activity, ShopOldDetailActivity.class);
		}	
		Bundle bundle = new Bundle();
		bundle.putSerializable("selectGoods", (Serializable) activity.goods.get(position));
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

}
