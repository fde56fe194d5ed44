/*
 * Shows a list of nearby places fetched from the server, lets the user filter it by category
 * through a dropdown popup, and opens a detail screen for a tapped entry. onCreate sends request
 * "N0037" with flag 0. volleyResult then branches on the flag: flag 0 refills the shared surrounds
 * list and either creates the list adapter or notifies it, and flag 1 builds the category list and
 * opens the popup. Categories are fetched on the first tap of the category bar and cached in
 * classes afterwards. Picking a category sends "N0037" again with a sortid parameter, and that
 * response replaces the list contents through the same flag-0 path.
 */
package com.galbedor.managepro.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.BindingListAdapter;
import com.galbedor.managepro.adapter.CommonViewHolder;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.ListSelect;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.data.Surround;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.DensityUtil;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurroundActivity extends BaseActivity implements AdapterView.OnItemClickListener
{

	private ListView listView;
	/**
	 * Backing list for the adapter and for onItemClick. It is always the same instance, cleared
	 * and refilled on each flag-0 response, so the adapter built once keeps seeing current data.
	 */
	private List<Surround> surrounds;
	private BindingListAdapter<Surround> adapter;
	/**
	 * Used by bindView to size each thumbnail relative to the screen.
	 */
	private int screenWidth;
	private int screenHeight;
	private DisplayImageOptions imageOptions;
	/**
	 * Null until the first successful flag-1 response, then reused so that later taps open the
	 * popup without a request.
	 */
	private List<ListSelect> classes;
	/**
	 * Set by showClassPopup and reset to null by its dismiss listener.
	 */
	private PopupWindow classPopup;
	private LinearLayout classLayout;
	private TextView classNameText;
	/**
	 * Overlay made visible while the category popup is open and hidden again when it is dismissed.
	 */
	private TextView coverView;

	@Override
	public void initView(int layoutId)
	{
		super.initView(layoutId);
		((TextView) findViewById(R.id.head_title)).setText("周边");
		((ImageButton) findViewById(R.id.head_back)).setOnClickListener(this);
		listView=(ListView) findViewById(R.id.surround_list);
		surrounds=new ArrayList<Surround>();
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		imageOptions=new DisplayImageOptions.Builder().showImageOnFail(R.drawable.fail_load).cacheInMemory(true).build();
		classLayout=(LinearLayout) findViewById(R.id.surround_layout_class);
		classLayout.setOnClickListener(this);
		classNameText=(TextView) findViewById(R.id.surround_classname);
		// Label shown until a category is picked; classItemClickListener replaces it with the
		// chosen name.
		classNameText.setText("全部分类");
		coverView=(TextView) findViewById(R.id.surround_converbg);
	}

	@Override
	public void onClick(View view)
	{
		super.onClick(view);
		switch (view.getId())
		{
			case R.id.head_back:
				finish();
				break;
			case R.id.surround_layout_class:
				// A request is sent only when nothing is cached. If the server returns an empty
				// category array, every tap therefore requests again.
				if(classes==null||classes.size()==0){
					LoadingDialog.show(this, "");
					requestVolley("N0048", 1, null, false);
				}else{
					showClassPopup();
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Screen size is read before initView, because the list's bindView depends on screenWidth.
		screenWidth=BaseUi.screenSize.width;
		screenHeight=BaseUi.screenSize.height;
		initView(R.layout.activity_surround);
		// 获取周边列表数据
		LoadingDialog.show(this, "");
		// Flag 0 tells volleyResult to parse this response as the place list.
		requestVolley("N0037", 0, null, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent=new Intent(this, SurroundDetailActivity.class);
		Bundle bundle=new Bundle();
		// position indexes surrounds directly, which matches the rows because the adapter wraps
		// this same list.
		bundle.putSerializable("surround", surrounds.get(position));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void volleyResult(ResultBean resultBean)
	{
		super.volleyResult(resultBean);
		// The loading dialog is dismissed for every response, including failed ones.
		LoadingDialog.dismiss();
		ResponseParser mParser=new ResponseParser();
		mParser.handleResult(this, resultBean);
		// Any parser state other than 1 goes to the action dialog, and no flag branch runs.
		if(mParser.getState()!=1){
			IntentNavigator.showActionDialog(this, mParser);
			return;
		}
		switch (resultBean.getFlag())
		{
			case 0:
				try
				{
					JSONObject data=new JSONObject(resultBean.getStr_result());
					String msg=data.getString("msg");
					if(msg.equals("ok")){
						// The list is cleared before parsing, so a category switch replaces the
						// entries instead of appending to them.
						surrounds.clear();
						JSONArray jsonArray = new JSONArray(data.getString("data"));
						for (int i=0;i<jsonArray.length();i++)
						{
							JSONObject jsonObject=jsonArray.getJSONObject(i);
							Surround surround=new Surround();
							surround.setId(jsonObject.getInt("id"));
							surround.setName(jsonObject.getString("name"));
							surround.setSortName(jsonObject.getString("sortname"));
							// The pic field is comma separated; for example "a.jpg,b.jpg" gives
							// two entries, and an empty field gives one empty string.
							String[] spics = jsonObject.getString("pic").split(",");
							List<String> pics = new ArrayList<String>();
							if(spics.length>0){
								for(String spic : spics){
									pics.add(spic);
								}
							}
							surround.setPics(pics);
							surround.setTel(jsonObject.getString("tel"));
							surround.setAddress(jsonObject.getString("address"));
							surround.setDistance(jsonObject.getString("distance"));
							surround.setDescription(jsonObject.getString("description"));
							surrounds.add(surround);
						}
						// The adapter is created on the first successful response only. Later
						// responses just notify it, since it already holds the same list.
						if(adapter==null){
							adapter=new BindingListAdapter<Surround>(this, surrounds, R.layout.list_item_surround) {

								@Override
								public void bindView(CommonViewHolder vh, Surround item, int position)
								{
									ImageView icon=(ImageView) vh.findView(R.id.item_surround_icon);
									TextView title=(TextView) vh.findView(R.id.item_surround_title);
									TextView sort=(TextView) vh.findView(R.id.item_surround_sort);
									TextView distance=(TextView) vh.findView(R.id.item_surround_distance);
									// The thumbnail is a third of the screen wide and three fifths
									// of that high, using integer division. For example, a width
									// of 1080 gives 360 wide and 360/5*3 = 216 high.
									icon.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth/3, screenWidth/3/5*3));
									// The first picture is used as the thumbnail, and the fixed
									// drawable URI is used when there are none.
									if(item.getPics().size()>0&&item.getPics().get(0).length()>0){
										ImageLoader.getInstance().displayImage(item.getPics().get(0), icon, imageOptions);
									}else{
										ImageLoader.getInstance().displayImage("drawable://" + R.drawable.surround_default, icon, imageOptions);
									}
									title.setText(item.getName());
									sort.setText(item.getSortName());
									// Distance is shown as the server string with " m" appended.
									distance.setText(item.getDistance()+" m");
								}
							};
							listView.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
					}else{
						CommonUtils.showToast(this, msg);
					}
				}
				catch (Exception e)
				{
					// Parse failures return silently, which also skips the debug log below.
					return;
				}
				break;
			case 1:
				try
				{
					JSONObject data=new JSONObject(resultBean.getStr_result());
					String msg=data.getString("msg");
					if(msg.equals("ok")){
						// A new list replaces the cached one, so each category response rebuilds
						// it from scratch.
						classes=new ArrayList<ListSelect>();
						JSONArray jsonArray = new JSONArray(data.getString("data"));
						for (int i=0;i<jsonArray.length();i++)
						{
							JSONObject jsonObject=jsonArray.getJSONObject(i);
							ListSelect select=new ListSelect();
							select.setId(jsonObject.getInt("id"));
							select.setName(jsonObject.getString("name"));
							classes.add(select);
						}
						// The popup opens as soon as categories arrive, so the first tap both
						// fetches them and shows them.
						showClassPopup();
					}else{
						CommonUtils.showToast(this, msg);
					}
				}
				catch (Exception e)
				{
					return;
				}
				break;
			default:
				return;
		}
		try
		{
			// Reached only after a handled flag-0 or flag-1 response.
			CommonUtils.debugLog(resultBean.getStr_result());
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * A single listener shared by every popup built in showClassPopup.
	 */
	private AdapterView.OnItemClickListener classItemClickListener=new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Dismissing runs the dismiss listener, which hides the overlay and nulls classPopup.
			classPopup.dismiss();
			LoadingDialog.show(SurroundActivity.this, "加载中");
			classNameText.setText(classes.get(position).getName());
			// The reload uses flag 0, so the filtered result replaces the list through the same
			// parsing path.
			requestVolley("N0037", 0, new String[][]{{"sortid", classes.get(position).getId()+""}}, false);
		}
	};
	/**
	 * Builds a new popup from classes on every call, so classes must already be filled.
	 */
	public void showClassPopup(){
		View classView=LayoutInflater.from(this).inflate(R.layout.popup_surround_class, null);
		ListView classList=(ListView) classView.findViewById(R.id.popup_shopnew_class);
		classList.setAdapter(new BindingListAdapter<ListSelect>(this, classes, R.layout.item_surround_class)
		{
			@Override
			public void bindView(CommonViewHolder vh, ListSelect item, int position)
			{
				TextView name = (TextView) vh.findView(R.id.item_popup_shopnew_title);
				name.setText(item.getName());
			}
		});
		classList.setOnItemClickListener(classItemClickListener);	
		int dp=DensityUtil.getTextSize(16.0F, false);
		int height;	
		// With fewer than 10 categories the popup wraps its content. Otherwise the height is
		// capped at half a text height, plus nine rows each one text height and 20dp tall, plus
		// 10dp and 9dp.
		if(classes.size()<10){
			height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}else{			
			height = CommonUtils.dp2px(this, dp)/2+(CommonUtils.dp2px(this, dp)+CommonUtils.dp2px(this, 20))*9+CommonUtils.dp2px(this, 10)+CommonUtils.dp2px(this, 9);
		}
		classPopup = new PopupWindow(classView, ViewGroup.LayoutParams.MATCH_PARENT, height);
		// 加这个可以让pop window中的键盘中的事件可以获得监听
	    classPopup.setFocusable(true);
	    classPopup.setOutsideTouchable(true);
	    // PopupWindow honours setOutsideTouchable only when a background drawable is set, so this
	    // lets an outside tap dismiss the popup.
	    classPopup.setBackgroundDrawable(new BitmapDrawable());
	    coverView.setVisibility(View.VISIBLE);
	    classPopup.showAsDropDown(classLayout,0,0);
	    classPopup.update();
	    // Attached after showing; on dismiss it restores the overlay and drops the reference.
	    classPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
	    {
			@Override
			public void onDismiss()
			{
				coverView.setVisibility(View.INVISIBLE);
				classPopup=null;
			}
		});
	}
}
