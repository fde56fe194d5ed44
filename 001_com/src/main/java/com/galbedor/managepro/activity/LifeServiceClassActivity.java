/*
 * Shows the sellers of one life-service category, each row with up to three recommended service
 * items, and opens a seller or item screen on tap. onCreate reads the category id and name from
 * the Intent, builds the views, then sends request L0002 with that id under flag 0. volleyResult
 * parses the JSON reply into LifeServiceSeller, LifeServiceItem and LifeServiceSpec objects kept
 * in sellers. That list is shared by the adapter and both click handlers, which look rows up by
 * position at click time. When the reply holds exactly one seller, the list is skipped: that
 * seller's screen opens and this one finishes.
 */
package com.galbedor.managepro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.BindingListAdapter;
import com.galbedor.managepro.adapter.CommonViewHolder;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.LifeServiceItem;
import com.galbedor.managepro.data.LifeServiceSeller;
import com.galbedor.managepro.data.LifeServiceSpec;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.ImageOptions;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeServiceClassActivity extends BaseActivity{
	/**
	 * Side length in pixels of each recommendation image; set once in initView and read by every
	 * row binding, so initView must run before any row is bound.
	 */
	private int imageSize = 0;
	private ListView sellerListView;
	/**
	 * Null until the first successful reply; after that the same list object is cleared and
	 * refilled rather than replaced, so the adapter built around it and the click handlers keep
	 * indexing the current rows.
	 */
	private List<LifeServiceSeller> sellers;
	
	private BindingListAdapter<LifeServiceSeller> sellerAdapter;
	
	/**
	 * Filled from the Intent extras "sortId" and "sortname": sortId is sent as the request
	 * parameter and sortName becomes the header title.
	 */
	private int sortId = 0;	
	private String sortName = "";
	
	//刷新商家列表
	private void refreshSellerList(){
		// The adapter is built only on the first call; later calls just notify it, which relies on
		// sellers being the same list object refilled in place.
		if(sellerAdapter == null){
			sellerAdapter = new BindingListAdapter<LifeServiceSeller>(this, sellers, R.layout.listitem_lifeserviceclass) {
				@Override
				public void bindView(CommonViewHolder holder,final LifeServiceSeller ent,final int position) {
					ImageView item1_img = holder.findView(R.id.listitem_lifeserviceseller_img1);
					ImageView item2_img = holder.findView(R.id.listitem_lifeserviceseller_img2);
					ImageView item3_img = holder.findView(R.id.listitem_lifeserviceseller_img3);
					//重新设置3张图片的宽高（根据屏幕宽度计算）
					LinearLayout.LayoutParams img1_layoutParams = (LinearLayout.LayoutParams) item1_img.getLayoutParams();
					LinearLayout.LayoutParams img2_layoutParams = (LinearLayout.LayoutParams) item2_img.getLayoutParams();
					LinearLayout.LayoutParams img3_layoutParams = (LinearLayout.LayoutParams) item3_img.getLayoutParams();
					// All three images are forced to the same square size from initView so the
					// three slots share one row evenly.
					img1_layoutParams.width = imageSize;
					img1_layoutParams.height = imageSize;
					img2_layoutParams.width = imageSize;
					img2_layoutParams.height = imageSize;
					img3_layoutParams.width = imageSize;
					img3_layoutParams.height = imageSize;
					
					ImageView seller_icon = holder.findView(R.id.listitem_lifeserviceseller_icon);
					TextView seller_name = holder.findView(R.id.listitem_lifeserviceseller_name);
					TextView seller_intro = holder.findView(R.id.listitem_lifeserviceseller_intro);
					
					ImageLoader.getInstance().displayImage(ent.getPic(), seller_icon, ImageOptions.createOptionsWithResId(false, R.drawable.ic_launcher));
					
					seller_name.setText(ent.getName());
					seller_intro.setText(ent.getIntro());
					
					LinearLayout recomend1 = holder.findView(R.id.listitem_lifeserviceseller_recommend1);
					// Slot i (1 to 3) is filled only when the seller has at least i items. A
					// missing slot becomes INVISIBLE rather than GONE so the shown slots keep
					// their columns; with two items, slots 1 and 2 show and slot 3 is an empty
					// gap.
					if(ent.getItems().size() >= 1){
						// The listener records only the row position; which of the three items was
						// tapped is worked out from the clicked view's id in onClick.
						recomend1.setOnClickListener(new RecommendItemClickListener(position));
						recomend1.setVisibility(View.VISIBLE);
						LifeServiceItem item = ent.getItems().get(0);
						
						ImageLoader.getInstance().displayImage(item.getPic(), item1_img, ImageOptions.createOptionsWithResId(false, R.drawable.ic_launcher));
						TextView item_name1 = holder.findView(R.id.listitem_lifeserviceseller_name1);
						item_name1.setText(item.getName());
						TextView soldNum1 = holder.findView(R.id.listitem_lifeserviceseller_soldnum1);
						soldNum1.setText(item.getSoldNum() + "人已购买");
						TextView price1 = holder.findView(R.id.listitem_lifeserviceseller_price1);
						price1.setText(item.getPriceShow());
					}else{
						// Row views are reused, so visibility must be set on both branches or a
						// slot could stay VISIBLE from an earlier seller.
						recomend1.setVisibility(View.INVISIBLE);
					}
					
					LinearLayout recomend2 = holder.findView(R.id.listitem_lifeserviceseller_recommend2);
					if(ent.getItems().size() >= 2){
						recomend2.setOnClickListener(new RecommendItemClickListener(position));
						recomend2.setVisibility(View.VISIBLE);
						LifeServiceItem item = ent.getItems().get(1);
						
						ImageLoader.getInstance().displayImage(item.getPic(), item2_img, ImageOptions.createOptionsWithResId(false, R.drawable.ic_launcher));
						TextView item_name2 = holder.findView(R.id.listitem_lifeserviceseller_name2);
						item_name2.setText(item.getName());
						TextView soldNum2 = holder.findView(R.id.listitem_lifeserviceseller_soldnum2);
						soldNum2.setText(item.getSoldNum() + "人已购买");
						TextView price2 = holder.findView(R.id.listitem_lifeserviceseller_price2);
						price2.setText(item.getPriceShow());
					}else{
						recomend2.setVisibility(View.INVISIBLE);
					}
					
					LinearLayout recomend3 = holder.findView(R.id.listitem_lifeserviceseller_recommend3);
					if(ent.getItems().size() >= 3){
						recomend3.setOnClickListener(new RecommendItemClickListener(position));
						recomend3.setVisibility(View.VISIBLE);
						LifeServiceItem item = ent.getItems().get(2);
						
						ImageLoader.getInstance().displayImage(item.getPic(), item3_img, ImageOptions.createOptionsWithResId(false, R.drawable.ic_launcher));
						TextView item_name3 = holder.findView(R.id.listitem_lifeserviceseller_name3);
						item_name3.setText(item.getName());
						TextView soldNum3 = holder.findView(R.id.listitem_lifeserviceseller_soldnum3);
						soldNum3.setText(item.getSoldNum() + "人已购买");
						TextView price3 = holder.findView(R.id.listitem_lifeserviceseller_price3);
						price3.setText(item.getPriceShow());
					}else{
						recomend3.setVisibility(View.INVISIBLE);
					}
					// With no items at all, the three slots collapse to GONE so the row shrinks to
					// the seller header instead of leaving an empty band.
					if(ent.getItems().size() == 0){
						recomend1.setVisibility(View.GONE);
						recomend2.setVisibility(View.GONE);
						recomend3.setVisibility(View.GONE);
					}
				}
			};
			sellerListView.setAdapter(sellerAdapter);
		}else
			sellerAdapter.notifyDataSetChanged();
	}
	
	//推荐项被点击
	private class RecommendItemClickListener implements View.OnClickListener{
		/**
		 * Row index into sellers, fixed when the row was bound.
		 */
		private int position;
		
		public RecommendItemClickListener(int pos){
			position = pos;
		}

		@Override
		public void onClick(View v) {
			Intent intent;
			// The view id picks item index 0, 1 or 2, and that item's id is sent to
			// LifeServiceItemNewActivity under "id". The item is read from sellers at click time,
			// not at bind time.
			switch(v.getId()){
				case R.id.listitem_lifeserviceseller_recommend1:
					intent = new Intent(LifeServiceClassActivity.this, LifeServiceItemNewActivity.class);
					intent.putExtra("id", sellers.get(position).getItems().get(0).getId());
					startActivity(intent);
					break;
				case R.id.listitem_lifeserviceseller_recommend2:
					intent = new Intent(LifeServiceClassActivity.this, LifeServiceItemNewActivity.class);
					intent.putExtra("id", sellers.get(position).getItems().get(1).getId());
					startActivity(intent);
					break;
				case R.id.listitem_lifeserviceseller_recommend3:
					intent = new Intent(LifeServiceClassActivity.this, LifeServiceItemNewActivity.class);
					intent.putExtra("id", sellers.get(position).getItems().get(2).getId());
					startActivity(intent);
					break;
			}
		}
		
	}
	
	@Override
	public void initView(int layout) {
		super.initView(layout);
		setHeadBack(true);
		setHeadTitle(sortName);
		
		sellerListView = (ListView) findViewById(R.id.lifeserviceseller_list);
		// Three images share the width left after subtracting dp2px(this, 40), each then reduced
		// by dp2px(this, 10). Example: on a 1080-pixel-wide screen where dp2px gives 120 and 30,
		// (1080 − 120) / 3 − 30 = 290 pixels.
		imageSize = (BaseUi.screenSize.width - CommonUtils.dp2px(this, 40))/3 - CommonUtils.dp2px(this, 10);
		
		
		//列表点击
		sellerListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(LifeServiceClassActivity.this, LifeServiceSellerActivity.class);
				// The list position indexes sellers directly, and the seller id goes to
				// LifeServiceSellerActivity under "sellerId".
				intent.putExtra("sellerId", sellers.get(position).getId());
				startActivity(intent);
				
			}
		});
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Creates the shared cart map only if it does not exist yet, so an existing cart is kept.
		if(AppValue.map_lifeServiceCart == null)
			AppValue.map_lifeServiceCart = new HashMap<>();
		sortId = getIntent().getIntExtra("sortId", 0);
		sortName = getIntent().getStringExtra("sortname");
		// sortName is read before initView because initView puts it in the header.
		initView(R.layout.activity_lifeserviceclass);
		
		LoadingDialog.show(LifeServiceClassActivity.this, "");
		// Flag 0 is what volleyResult switches on to recognise this reply; the loading dialog
		// stays up until then.
		requestVolley("L0002", 0, new String[][]{{"sortId", sortId + ""}}, false);
	}
	
	@Override
	protected void volleyResult(ResultBean result) {
		super.volleyResult(result);
		// The dialog is dismissed first so it closes on every path below, including failures.
		LoadingDialog.dismiss();
		
		ResponseParser response = new ResponseParser();
		response.handleResult(this, result);
		// Any state other than 1 is handed to the action dialog, and nothing is parsed.
		if(response.getState() != 1){
			IntentNavigator.showActionDialog(this, response);
			return;
		}
		switch(result.getFlag()){
			case 0:{
				try{
					JSONObject resposneObj = new JSONObject(result.getStr_result());
					String msg = resposneObj.getString("msg");
					// Only msg "ok" is parsed; any other msg text is shown as a toast.
					if(msg.equals("ok")){
						JSONArray sellerArray = new JSONArray(resposneObj.getString("data"));
						
						if(sellers == null)
							sellers = new ArrayList<LifeServiceSeller>();
						else
							sellers.clear();
						for(int i = 0; i < sellerArray.length(); i++){
							JSONObject sellerObj = sellerArray.getJSONObject(i);
							LifeServiceSeller seller = new LifeServiceSeller();
							seller.setId(sellerObj.getInt("id"));
							// Names and intros go through CommonUtils.decodeUrl before display;
							// headImg is stored as given.
							seller.setName(CommonUtils.decodeUrl(sellerObj.getString("name")));
							seller.setPic(sellerObj.getString("headImg"));
							seller.setIntro(CommonUtils.decodeUrl(sellerObj.getString("intro")));
							seller.setDeliverType(sellerObj.getInt("delivertype"));
							seller.setDeliverNum(sellerObj.getInt("delivernum"));
							seller.setDeliverFee(sellerObj.getInt("deliverfee"));
							seller.setDeliverTime(sellerObj.getString("delivertime"));
							
							//服务项
							JSONArray itemArray = sellerObj.getJSONArray("items");
							List<LifeServiceItem> items = new ArrayList<LifeServiceItem>();
							for(int j = 0; j < itemArray.length(); j++){
								JSONObject itemObj = itemArray.getJSONObject(j);
								LifeServiceItem item = new LifeServiceItem();
								item.setId(itemObj.getInt("id"));
								item.setName(CommonUtils.decodeUrl(itemObj.getString("name")));
								item.setPic(itemObj.getString("headImg"));
								item.setSoldNum(itemObj.getInt("soldnum"));
								
								//服务规格项
								List<LifeServiceSpec> specs = new ArrayList<LifeServiceSpec>();
								JSONArray specArray = itemObj.getJSONArray("specs");
								for(int k = 0; k < specArray.length(); k++){
									JSONObject specObj = specArray.getJSONObject(k);
									LifeServiceSpec spec = new LifeServiceSpec();
									spec.setId(specObj.getInt("id"));
									spec.setName(CommonUtils.decodeUrl(specObj.getString("name")));
									spec.setPrice(specObj.getDouble("price"));
									specs.add(spec);
								}
								// An item with no specs is dropped, so it never takes one of a
								// row's three slots. Slot indexes 0 to 2 count only items that
								// have specs.
								if(specs.size() == 0) continue;
								//设置显示价格
								if(specs.size() > 1)
									item.setPriceShow("￥ " + specs.get(0).getPrice() + " - " + specs.get(specs.size() - 1).getPrice());
								else
									item.setPriceShow("￥" + specs.get(0).getPrice() + "/" + specs.get(0).getName());
								
								item.setSpec(specs);
								items.add(item);
							}
							seller.setItems(items);
							sellers.add(seller);
						}
						//如果只有一个商家，则直接跳到这个商家
						if(sellers.size() == 1){
							Intent intent = new Intent(LifeServiceClassActivity.this, LifeServiceSellerActivity.class);
							intent.putExtra("sellerId", sellers.get(0).getId());
							startActivity(intent);
							// Finishing means back from the seller screen skips a list that would
							// hold only one row.
							finish();
						}else
							refreshSellerList();
					}else{
						CommonUtils.showToast(LifeServiceClassActivity.this, msg);
					}
				}catch(Exception e){
					// A missing key or wrong type anywhere in the reply lands here with a generic
					// data-error toast, and the list is not refreshed.
					CommonUtils.showToast(LifeServiceClassActivity.this, "数据异常");
				}
				break;
			}
		}
	}
}
