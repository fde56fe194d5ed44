/*
 * Hosts a web page in an X5 WebView and lays a native shopping cart, buy popup, voucher picker and
 * WeChat share on top of it. The page's script calls the bridge registered as "app" to report a
 * product id or a share link, and those calls reach the UI through uiHandler. Each network request
 * carries a flag (0 product detail, 1 cart update, 2 order submit, 3 voucher list) that
 * volleyResult switches on to pick the matching handler. The cart itself lives in the static
 * AppValue.listLifeServiceCarts, and every cart change sends the whole cart to the server and
 * replaces the local list with the server's reply. Child activities answer under request codes 0
 * (file chooser), 1 (voucher choice) and 2 (booking time).
 */
package com.galbedor.managepro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.BindingListAdapter;
import com.galbedor.managepro.adapter.CommonViewHolder;
import com.galbedor.managepro.image.BitmapUtils;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.callback.MainUiInterfaceCallback;
import com.galbedor.managepro.callback.WebViewInterface;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.ListSelect;
import com.galbedor.managepro.data.LivesCart;
import com.galbedor.managepro.data.LivesItem;
import com.galbedor.managepro.data.LivesItemSpec;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.data.Voucher;
import com.galbedor.managepro.util.BigDecimalUtil;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.util.WebViewHelper;
import com.galbedor.managepro.view.ConfirmDialog;
import com.galbedor.managepro.view.FlowLayout;
import com.galbedor.managepro.view.LoadingDialog;
import com.galbedor.managepro.view.SharePopupWindow;
import com.galbedor.managepro.view.X5WebView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.galbedor.managepro.util.JsonUtil.safeGetString;

public class LifeServiceNormalActivity extends BaseActivity{
	/**
	 * The "url" extra from the starting intent; initView passes it through CommonUtils.buildApiUrl
	 * before loading it.
	 */
	private String currentUrl = "";
	/**
	 * Copy of the static cart that backs cartAdapter; setCartAdapter and the flag-1 handler refill
	 * it, so row positions in ItemClickListener index into this list.
	 */
	private List<LivesCart> list_cart;
	/**
	 * Filled by the flag-3 response and then read by getVoucherName and
	 * startVoucherSelectActivity.
	 */
	private List<Voucher> listVoucher;
	private BindingListAdapter<LivesCart> cartAdapter;
	/**
	 * Product shown in the buy popup, rebuilt from each flag-0 response; it also holds the chosen
	 * voucher and booking time until the submit button sends them.
	 */
	private LivesItem currentItem = null;
	
	private RelativeLayout layout_cart;
	private TextView txt_cartnum;
	private TextView txt_cartMoney;
	private TextView txt_bottomlabel;
	private TextView txtAdd;
	private Button btn_cartbtnconfirm;
	private Button btnAddCart;
	private RelativeLayout layoutBottom;
	private RelativeLayout layoutContent;
	
	/**
	 * Last product id reported through showBuyControl; the bottom add-to-cart button fetches this
	 * product again.
	 */
	private int productId = 0;
	
	private X5WebView pageWebView;
	
	/**
	 * Pending WebView file-chooser callbacks; onActivityResult answers whichever one is set and
	 * then clears it to null.
	 */
	private ValueCallback<Uri> uploadFile;
    private ValueCallback<Uri[]> uploadFiles;
	/**微信SDK**/
	private IWXAPI wxApi;
	/**
	 * The share link comes from showShareBtn, while the title and the description are both set
	 * from the page title in onTitleReceived.
	 */
	private String currentShareUrl = "";
	private String currentShareTitle = "";
	private String currentShareDesc = "";
	/**
	 * Copied from BaseUi.screenSize in initView and used as the width of the share popup.
	 */
	private int screenWidth = 0;
	/**
	 * Runs bridge and worker-thread results on the thread that created the activity: what 0 shows
	 * the buy bar and pads the content by 50dp so the bar does not cover it, what 1 reveals the
	 * share button, and what 2 sends a WeChat request built by shareToWeChat.
	 */
	Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: //显示底部购物车功能
				layoutContent.setPadding(0, 0, 0, CommonUtils.dp2px(LifeServiceNormalActivity.this, 50));
				layoutBottom.setVisibility(View.VISIBLE);
				btnAddCart.setVisibility(View.VISIBLE);
				break;
			case 1: //显示头部的分享
				txtAdd.setVisibility(View.VISIBLE);
				break;
			case 2: //分享到微信
				// msg.obj is the SendMessageToWX.Req that the runnable in shareToWeChat built.
				SendMessageToWX.Req r = (SendMessageToWX.Req) msg.obj;
				wxApi.sendReq(r);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Makes sure the static cart exists before the first RefreshCartShow in onResume iterates it,
	 * then builds the screen for the given URL.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(AppValue.listLifeServiceCarts==null){
			AppValue.listLifeServiceCarts = new ArrayList<LivesCart>();
		}
		currentUrl = getIntent().getStringExtra("url");
		initView(R.layout.activity_lifenormal);
	}
	/**
	 * Binds the head, bottom bar and WebView, and hides the share button until the page asks for
	 * it. WebView callbacks and the "app" bridge are registered before loadUrl so they are in
	 * place for the first page load.
	 */
	@Override
	public void initView(int layoutId) {
		super.initView(layoutId);
		setHeadBack(true);
		setHeadTitle("生活服务");
		screenWidth = BaseUi.screenSize.width;
		txtAdd = findViewById(R.id.head_add);
		txtAdd.setText("分享");
		txtAdd.setVisibility(View.GONE);
		txtAdd.setOnClickListener(this);
		layout_cart = findViewById(R.id.lifeserviceseller_layoutcart);
		layout_cart.setOnClickListener(this);
		txt_cartnum = findViewById(R.id.lifeserviceseller_layoutcart_num);
		txt_cartMoney = findViewById(R.id.lifeserviceseller_layoutcart_total);
		txt_bottomlabel = findViewById(R.id.lifeserviceseller_layoutbottom_leftlabel);
		btn_cartbtnconfirm = findViewById(R.id.lifeserviceseller_layoutcartbtn_confirm);
		btn_cartbtnconfirm.setOnClickListener(this);
		txt_cartMoney.setOnClickListener(this);
		btnAddCart = findViewById(R.id.lifeserviceseller_layoutcartbtn_addcart);
		btnAddCart.setOnClickListener(this);
		layoutBottom = findViewById(R.id.shop_layoutbottom);
		layoutContent = findViewById(R.id.layout_content);
		pageWebView = findViewById(R.id.webview_show);
		// Lets the web content show the overscroll effect at its edges.
		pageWebView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		WebViewHelper.setupWebView(this, pageWebView,new WebViewHelper.WebViewCallback() {
			// The callbacks are held until onActivityResult receives request 0 from
			// openFileChooseProcess.
			@Override
			public void onFileChooser(ValueCallback<Uri> valueCallback, ValueCallback<Uri[]> valueCallbacks) {
				super.onFileChooser(valueCallback, valueCallbacks);
				uploadFile = valueCallback;
	            uploadFiles = valueCallbacks;
				openFileChooseProcess();
			}
			
			// Takes the header title from the finished page and closes the loading dialog that
			// onPageStarted2 opened.
			@Override
			public void onPageFinished2(WebView arg0, String arg1) {
				super.onPageFinished2(arg0, arg1);
				setHeadTitle(arg0.getTitle());
				if (LoadingDialog.isShowing())
					LoadingDialog.dismiss();
			}
			@Override
			public void onPageStarted2(WebView arg0, String arg1, Bitmap arg2) {
				super.onPageStarted2(arg0, arg1, arg2);
				// The isShowing check keeps a second loading dialog from opening when a new load
				// starts while one is already visible.
				if (!LoadingDialog.isShowing())
					LoadingDialog.show(LifeServiceNormalActivity.this, "加载中");
			}

			@Override
			public void onTitleReceived(String title) {
				super.onTitleReceived(title);
				// The page title serves as both the share title and the share description.
				currentShareDesc = title;
				currentShareTitle = title;
				setHeadTitle(title);
			}
		});
		// 页面数据回调函数
		pageWebView.addJavascriptInterface(new WebViewInterface(new MainUiInterfaceCallback() {
			@Override
			public void appCartClick(int productId) {
				super.appCartClick(productId);
				// The qualified call reaches the activity's method; an unqualified call here would
				// resolve to this anonymous callback's own appCartClick.
				LifeServiceNormalActivity.this.appCartClick(productId);
			}

			@Override
			public void showBuyControl(int productId) {
				super.showBuyControl(productId);
				// The id is stored first so the add-to-cart button that what 0 reveals acts on
				// this product.
				LifeServiceNormalActivity.this.productId = productId;
				uiHandler.obtainMessage(0).sendToTarget();
			}
			@Override
			public void showShareBtn(String url) {
				super.showShareBtn(url);
				currentShareUrl = url;
				uiHandler.obtainMessage(1).sendToTarget();
			}
		}), "app");
		//加载链接
		pageWebView.loadUrl(CommonUtils.buildApiUrl(currentUrl));
	}
	/**
	 * Starts the flow that opens the buy popup: the product detail request goes out with flag 0,
	 * and volleyResult case 0 parses the reply into currentItem and calls showBuyConfirmWindow.
	 */
	public void appCartClick(int productId){
		//获取商品信息,显示购买窗口
		LoadingDialog.show(this, "加载中");
		requestVolley("L0201", 0, new String[][]{{"id",""+productId}},false);
	}
	/**
	 * Handles clicks from the head, the bottom bar, and views inside the buy and cart popups that
	 * registered this activity as their listener, dispatching on the view id.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Asks before clearing. The dialog closes on either button, but only dialog_notic_1
		// empties the cart, and it does so locally without telling the server.
		case R.id.lifeservice_buyconfirm_clear:
			ConfirmDialog.show(this, "一旦清空不可恢复,是否立即清空购物车?", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ConfirmDialog.dismiss();
					switch (v.getId()) {
					case R.id.dialog_notic_1:
						cartPopupWindow.dismiss();
						AppValue.listLifeServiceCarts.clear();
						RefreshCartShow();
						break;
					}
				}
			}, "确定", "取消");
			break;
		// Tapping the total or the cart icon inside the cart popup just closes it.
		case R.id.lifeservice_buyconfirm_total:
		case R.id.lifeservice_buyconfirmcart:
			cartPopupWindow.dismiss();
			break;
		case R.id.head_add:
			showShareWindow();
			break;
		// Both order buttons send every cart line with its numbers turned into strings. For
		// example, one line with id 5 and num 2 becomes [{"id":"5","num":"2",...}], sent as
		// "carts" under flag 2.
		case R.id.lifeservice_buyconfirmbtn_confirm://下单提交
		case R.id.lifeserviceseller_layoutcartbtn_confirm://下单提交
			JSONArray carts = new JSONArray();
			try {
				for (LivesCart cart : AppValue.listLifeServiceCarts) {
					JSONObject obj = new JSONObject();
					obj.put("id",""+cart.id);
					obj.put("num",""+cart.num);
					obj.put("specId",""+cart.specId);
					obj.put("voucherId", ""+cart.voucherId);
					obj.put("yytimeid", cart.getYyTimeId());
					obj.put("yydate",cart.getYyDate());
					obj.put("yytime",cart.getYyTime());
					carts.put(obj);
				}
			} catch (Exception e) {}
			// An empty cart stops here with a notice, before any network request.
			if (carts.length() == 0) {
				CommonUtils.showNoticeDialog(this, "购物车为空", null);
				return;
			}
			LoadingDialog.show(this, "加载中");
			requestVolley("L0203", 2, new String[][]{{"carts",""+carts.toString()}},false);
			break;
		case R.id.popup_lifeservice_buyconfirm_close:
			popupBuyConfirm.dismiss();
			break;
		// Lowers the quantity by one but never below 1, so a shown 1 stays at 1.
		case R.id.popup_lifeservice_buyconfirm_jian://减少数量
		{
				int currentnum = Integer.parseInt(txtConfirmNum.getText().toString());
				currentnum = currentnum-1;
				if(currentnum<=0){
					currentnum = 1;
				}
				txtConfirmNum.setText(currentnum+"");
		}
			break;
		// Raises the shown quantity by one on each tap.
		case R.id.popup_lifeservice_buyconfirm_jia://增加数量
		{
			int currentnum = Integer.parseInt(txtConfirmNum.getText().toString());
			currentnum = currentnum+1;
			if(currentnum<=0){
				currentnum = 1;
			}
			txtConfirmNum.setText(currentnum+"");
		}
			break;
		// Checks that the quantity is positive and that a booking time has been chosen when the
		// product has a timeid. It then sends the whole current cart plus the new line as a
		// replacement cart under flag 1.
		case R.id.popup_lifeservice_buyconfirm_submit://提交
			int pnum = Integer.parseInt(txtConfirmNum.getText().toString());
			if(pnum<=0){
				CommonUtils.showNoticeDialog(this, "请选择产品数量", null);
				return;
			}
			if(currentItem.getTimeid()>0&&currentItem.getYyTimeId()==0){
				CommonUtils.showNoticeDialog(this, "请选择预约时间", null);
				return;
			}
			{
				carts = new JSONArray();
				try {
					for (LivesCart cart : AppValue.listLifeServiceCarts) {
						JSONObject obj = new JSONObject();
						obj.put("id",""+cart.id);
						obj.put("num",""+cart.num);
						obj.put("specId",""+cart.specId);
						obj.put("voucherId", ""+cart.voucherId);
						obj.put("yytimeid", cart.getYyTimeId());
						// Booking date and time go out empty for lines without a booking id.
						obj.put("yydate",cart.getYyTimeId()>0?cart.getYyDate():"");
						obj.put("yytime",cart.getYyTimeId()>0?cart.getYyTime():"");
						carts.put(obj);
					}
					//本次增加的商品
					JSONObject obj = new JSONObject();
					obj.put("id",""+currentItem.getId());
					obj.put("num",pnum);
					// specId is 0 when the product has no specs, because showBuyConfirmWindow
					// leaves selectSpec null in that case.
					obj.put("specId",selectSpec!=null?selectSpec.id:0);
					obj.put("voucherId", currentItem.getVoucherId());
					obj.put("yytimeid", currentItem.getYyTimeId());
					obj.put("yydate",currentItem.getYyTimeId()>0?currentItem.getYyDate():"");
					obj.put("yytime",currentItem.getYyTimeId()>0?currentItem.getYyTime():"");
					carts.put(obj);
				} catch (Exception e) {}
				LoadingDialog.show(this, "加载中");
				requestVolley("L0202", 1, new String[][]{{"carts",""+carts.toString()}},false);
			}
			break;
		// The cart icon and the total in the bottom bar both open the cart list popup.
		case R.id.lifeserviceseller_layoutcart:
		case R.id.lifeserviceseller_layoutcart_total:
			//显示购物车列表
			showConfirmPopup();
			break;
		// Fetches the product that showBuyControl last reported and opens the buy popup for it.
		case R.id.lifeserviceseller_layoutcartbtn_addcart:
			appCartClick(productId);
			break;
		// Only currentItem's seller is queried, so the row does nothing before a product has been
		// loaded; the reply comes back as flag 3.
		case R.id.popup_lives_buyconfirm_voucherlayout://获取抵用券列表
			if (currentItem == null)
				return;
			LoadingDialog.show(this, "加载中");
			requestVolley("N0071", 3, new String[][]{{"sellerId",""+currentItem.getSellerId()},{"type",""+11}},false);
			break;
		// The booking page answers through onActivityResult request 2 with yyTimeId, yyDate and
		// yyTime.
		case R.id.popup_lives_buyconfirm_yytime://选择预约日期
			Intent intent =  new Intent(this, MobileActivity.class);
			intent.putExtra("url", currentItem.getTimeurl());
			startActivityForResult(intent, 2);
			break;
		}
	}
	/**
	 * The loading dialog is dismissed for every reply. When ResponseParser's state is not 1, the
	 * action dialog is shown and none of the flag handlers run.
	 */
	@Override
	protected void volleyResult(ResultBean result) {
		super.volleyResult(result);
		LoadingDialog.dismiss();
		ResponseParser parser = new ResponseParser();
		parser.handleResult(this, result);
		if (parser.getState() != 1) {
			IntentNavigator.showActionDialog(this, parser);
			return;
		}

		switch (result.getFlag()) {
		// Builds a new LivesItem from the first element of "data". Numeric fields go through
		// Integer.parseInt or Double.parseDouble, so a missing or non-numeric value throws and
		// ends in the "数据异常" toast instead of opening the popup.
		case 0://获取单个商品的购买信息
		{
			try {
				final JSONObject objectreturn = new JSONObject(result.getStr_result());
				String notic = objectreturn.getString("msg");
				currentItem = new LivesItem();
				if (notic.equals("ok")) {
					JSONArray jsonArray = new JSONArray(objectreturn.getString("data"));
					if (jsonArray.length() > 0) {
						JSONObject object1 = jsonArray.getJSONObject(0);
						currentItem.setId(Integer.parseInt(safeGetString(object1,"id")));
						currentItem.setAreaId(safeGetString(object1,"areaId"));
						currentItem.setSortId(Integer.parseInt(safeGetString(object1,"sortId")));
						currentItem.setSortName(safeGetString(object1,"sortName"));
						currentItem.setSellerId(Integer.parseInt(safeGetString(object1,"sellerId")));
						currentItem.setShopId(Integer.parseInt(safeGetString(object1,"shopId")));
						currentItem.setShopName(safeGetString(object1,"shopName"));
						currentItem.setName(safeGetString(object1,"name"));
						currentItem.setHeadImg(safeGetString(object1,"headImg"));
						currentItem.setPrice(safeGetString(object1,"price"));
						currentItem.setMaxPrice(Double.parseDouble(safeGetString(object1,"maxPrice")));
						currentItem.setMinPrice(Double.parseDouble(safeGetString(object1,"minPrice")));
						currentItem.setSoldNum(Integer.parseInt(safeGetString(object1,"soldNum")));
						currentItem.setProType(Integer.parseInt(safeGetString(object1,"proType")));
						currentItem.setStoke(Integer.parseInt(safeGetString(object1,"stoke")));
						currentItem.setTimeid(Integer.parseInt(safeGetString(object1, "timeid")));
						currentItem.setTimeurl(safeGetString(object1, "timeurl"));
						// "specs" is read as a string and parsed again as a JSON array, and each
						// element becomes one LivesItemSpec.
						JSONArray jsonArraySpec = new JSONArray(safeGetString(object1,"specs"));
						List<LivesItemSpec> listSpecs = new ArrayList<LivesItemSpec>();
						if (jsonArraySpec.length() > 0) {
							for (int i = 0; i < jsonArraySpec.length(); i++) {
								JSONObject objectSpec = jsonArraySpec.getJSONObject(i);
								LivesItemSpec spec = new LivesItemSpec();
								spec.id = Integer.parseInt(safeGetString(objectSpec,"id"));
								spec.itemId = Integer.parseInt(safeGetString(objectSpec,"itemId"));
								spec.name = safeGetString(objectSpec,"name");
								spec.price = Double.parseDouble(safeGetString(objectSpec,"price"));
								spec.isok = Integer.parseInt(safeGetString(objectSpec,"isok"));
								listSpecs.add(spec);
							}
						}
						currentItem.setListSpecs(listSpecs);
						currentItem.setVoucherNum(Integer.parseInt(safeGetString(object1,"vnum")));
						// The popup opens only after every field and spec has parsed.
						showBuyConfirmWindow();
					} else {
						CommonUtils.showNoticeDialog(LifeServiceNormalActivity.this, "商品数据不存在", null);
					}
				} else {
					CommonUtils.showToast(LifeServiceNormalActivity.this, notic);
				}
			} catch (Exception e) {
				e.printStackTrace();
				CommonUtils.showToast(this, "数据异常");
			}
		}
		break;
		// The server's reply is the new cart: it replaces the static list, closes the buy popup if
		// it is open and refreshes the bottom bar. If the cart popup is showing, it also refills
		// its list and resizes it.
		case 1:// 购物车列表
		{
			try {
				final JSONObject objectreturn = new JSONObject(result.getStr_result());
				String notic = objectreturn.getString("msg");
				if (notic.equals("ok")) {
					JSONArray jsonArray = new JSONArray(objectreturn.getString("data"));
					if(AppValue.listLifeServiceCarts==null){
						AppValue.listLifeServiceCarts = new ArrayList<LivesCart>();
					}else{
						AppValue.listLifeServiceCarts.clear();
					}
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							LivesCart cart = new LivesCart();
							JSONObject object1 = jsonArray.getJSONObject(i);
							cart.id = Integer.parseInt(safeGetString(object1,"id"));
							cart.specId = Integer.parseInt(safeGetString(object1,"specId"));
							cart.name = safeGetString(object1,"name");
							cart.num  = Integer.parseInt(safeGetString(object1,"num"));
							cart.productImg = safeGetString(object1,"productImg");
							cart.subtotal = Double.parseDouble(safeGetString(object1,"subtotal"));
							cart.voucherId  = Integer.parseInt(safeGetString(object1,"voucherId"));
							// Booking fields are optional per line; lines without them keep
							// LivesCart's defaults.
							if(object1.has("yytimeid")){
								cart.setYyTimeId(Integer.parseInt(safeGetString(object1, "yytimeid")));
								cart.setYyDate(safeGetString(object1, "yydate"));
								cart.setYyTime(safeGetString(object1, "yytime"));
							}
							AppValue.listLifeServiceCarts.add(cart);
						}
					}
					if(popupBuyConfirm!=null){
						popupBuyConfirm.dismiss();
					}
					RefreshCartShow();
					if(cartPopupWindow!=null){
						if(list_cart==null){
							list_cart = new ArrayList<LivesCart>();
						}else{
							list_cart.clear();
						}
						// list_cart is refilled from the static cart so the adapter's positions
						// match the lines that were just received.
						list_cart.addAll(AppValue.listLifeServiceCarts);
						cartAdapter.notifyDataSetChanged();
						RefreshPopupCart();
						ListView listCartView = (ListView) cartPopupWindow.getContentView().findViewById(R.id.lifeservice_buyconfirm_list);
						int listviewHeight = updateCartPopup(listCartView);
						// On API level 24 the popup is moved to an absolute y equal to the screen
						// height minus the list height, 91dp and 1 pixel. For example, a 1920px
						// screen, a 600px list and 273px for 91dp give y = 1920 - 874 = 1046.
						if(Build.VERSION.SDK_INT==24){
							cartPopupWindow.update(0, BaseUi.screenSize.height-(1+listviewHeight+CommonUtils.dp2px(this, 91)), -1, -2);
						}
					}
					
				} else {
					CommonUtils.showToast(LifeServiceNormalActivity.this, notic);
				}
			} catch (Exception e) {
				e.printStackTrace();
				CommonUtils.showToast(this, "数据异常");
			}
		}
		break;
		// On "ok" the order exists: the local cart is emptied, its popup closed, and the order
		// page opened with the returned "ordercode".
		case 2://下单
		{
			try {
				final JSONObject objectreturn = new JSONObject(result.getStr_result());
				String notic = objectreturn.getString("msg");
				if(notic.equals("ok")){ //说明下单成功
					//购物车数据清空，进入下单页面显示订单
					AppValue.listLifeServiceCarts.clear();
					RefreshCartShow();
					if(cartPopupWindow!=null){
						cartPopupWindow.dismiss();
					}
					Intent intent =  new Intent(this, ShopOrderConfirmAcitivity.class);
					intent.putExtra("ordercode", objectreturn.getString("ordercode"));
					startActivity(intent);
				}else{
					CommonUtils.showToast(LifeServiceNormalActivity.this, notic);
				}
			} catch (Exception e) {
			}
		}
		break;
		// Voucher fields are read with getInt and getDouble, so a missing field throws and the
		// toast shows the exception message.
		case 3://抵用券列表
		{
			try {
				final JSONObject objectreturn = new JSONObject(result.getStr_result());
				String notic = objectreturn.getString("msg");
				if (notic.equals("ok")) {
					JSONArray json1 = new JSONArray(objectreturn.getString("data"));
					listVoucher = new ArrayList<Voucher>();
					for (int i = 0; i < json1.length(); i++) {
						Voucher voucher = new Voucher();
						voucher.setId(json1.getJSONObject(i).getInt("id"));
						voucher.setName(json1.getJSONObject(i).getString("name"));
						voucher.setPrice(json1.getJSONObject(i).getDouble("price"));
						voucher.setQuota(json1.getJSONObject(i).getDouble("quota"));
						voucher.setNotic(json1.getJSONObject(i).getString("notic"));
						listVoucher.add(voucher);
					}
					// The picker opens only after the whole list has parsed.
					startVoucherSelectActivity();
				} else {
					CommonUtils.showToast(this, notic);
				}
			} catch (Exception e) {
				CommonUtils.showToast(this, e.getMessage());
			}
		}
		break;
		}
	}
	
	/** 获取购买窗口的高度 **/
	private int GetSpecViewHeight(View layout){
		// Estimates the buy popup's height for the API level 24 placement by repeating
		// FlowLayout-style wrapping over the spec buttons inside a width of the screen minus 20dp.
		// To this it adds the voucher row with 20dp and 1px when that row is visible, plus a fixed
		// 251dp.
		int maxwidth = BaseUi.screenSize.width-CommonUtils.dp2px(this, 20);//减去20个DP的边距
		FlowLayout layoutSpecList = (FlowLayout) layout.findViewById(R.id.popup_lifeservice_buyconfirm_speclist);
		int width = 0;
		int height = 0;
		int itemHeight = 0;//当前行子项目的最大高度
		// padding stays 0 here, so only the 10px gap added after each button on the same row
		// counts toward the row width.
		int padding = 0;
		int count = layoutSpecList.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = layoutSpecList.getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
			}
			int cwidth = child.getMeasuredWidth(); //获取子项目的宽度
			int cheight = child.getMeasuredHeight(); //获取子项目的高度
            // Example with maxwidth 1020 and three buttons 400 wide and 100 high: the widths run
            // 410, then 820, and the third button wraps (820+400>1020). The result is two rows,
            // 200px, before the fixed parts are added.
            if (width + cwidth + padding > maxwidth) {
            	//一行容纳不下的时候换行，行高重置为当前子项目的高度
                height += itemHeight;
                width = cwidth + padding;
                itemHeight = cheight;
            } else {
                //一行可容纳时，计算增加的宽度
                width += cwidth + 10;
                itemHeight = Math.max(cheight, itemHeight);
            }
		}
		// The last row is added after the loop, because rows are only counted when a later button
		// wraps.
		height+=itemHeight;
		View layoutVoucher = layout.findViewById(R.id.popup_lives_buyconfirm_voucherlayout);
		if(layoutVoucher.getVisibility()!=View.GONE){
			layoutVoucher.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
			height +=layoutVoucher.getMeasuredHeight()+CommonUtils.dp2px(this, 20)+1;
		}
		//固定高度加上子项目的高度
		height += CommonUtils.dp2px(this, 251);
		return height;
	}
	/**
	 * 显示下单窗口
	 */
	private PopupWindow popupBuyConfirm;
	/**
	 * These views belong to the current buy popup, which showBuyConfirmWindow inflates again each
	 * time; popupBuyConfirm is reset to null when the popup is dismissed.
	 */
	private TextView txtConfirmPrice;
	private TextView txtConfirmSpecShow;
	private FlowLayout layoutSpec;
	private TextView txtConfirmNum;
	private int selectPos;
	/**
	 * Spec selected in the buy popup; it is null when the product has no specs.
	 */
	private LivesItemSpec selectSpec;
	private TextView txtVoucher;
	private TextView txtYyTime;
	/**
	 * Builds the buy popup from currentItem with one button per spec, the quantity, an optional
	 * voucher row and an optional booking row. It dims the window to 0.3 alpha until the popup is
	 * dismissed.
	 */
	public void showBuyConfirmWindow() {
		View popupView = LayoutInflater.from(this).inflate(R.layout.popup_lifeservice_buyconfirm, null);
		ImageButton imgClose =  popupView.findViewById(R.id.popup_lifeservice_buyconfirm_close);
		imgClose.setOnClickListener(this);
		TextView txtTitle = popupView.findViewById(R.id.popup_lifeservice_buyconfirm_title);
		txtTitle.setText(currentItem.getName());
		txtConfirmPrice = popupView.findViewById(R.id.popup_lifeservice_buyconfirm_price);
		txtConfirmSpecShow = popupView.findViewById(R.id.popup_lifeservice_buyconfirm_specshow);
		layoutSpec  = popupView.findViewById(R.id.popup_lifeservice_buyconfirm_speclist);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Reset so that a product without specs submits specId 0 instead of the previous product's
		// spec.
		selectSpec = null;
		if (currentItem.getListSpecs().size() > 0) {
			for (int i = 0; i < currentItem.getListSpecs().size(); i++) {
				View view = inflater.inflate(R.layout.button_spec, null);
				Button btnSpec = (Button) view;
				btnSpec.setText(currentItem.getListSpecs().get(i).getName());
				// Each spec button gets its own listener carrying its index into the spec list.
				ItemClickListener listener = new ItemClickListener(i);
				btnSpec.setOnClickListener(listener);
				layoutSpec.addView(view);
			}
			CommonUtils.debugLog("规格长度:" + currentItem.getListSpecs().size());
			// The first spec starts selected. Price shows the product price when proType is 1,
			// otherwise the spec's price.
			selectSpec = currentItem.getListSpecs().get(0);
			layoutSpec.getChildAt(0).setSelected(true);
			if (currentItem.getProType() == 1) {
				txtConfirmPrice.setText("￥" + currentItem.getPrice());
			} else {
				txtConfirmPrice.setText("￥" + selectSpec.getPrice());
			}
			txtConfirmSpecShow.setText("已选:\"" + selectSpec.getName() + "\"");
		}
		ImageButton btnjian =  popupView.findViewById(R.id.popup_lifeservice_buyconfirm_jian);
		ImageButton btnjian1 = popupView.findViewById(R.id.popup_lifeservice_buyconfirm_jia);
		txtConfirmNum =  popupView.findViewById(R.id.popup_lifeservice_buyconfirm_num);
		// The quantity always starts at 1 for a new popup.
		txtConfirmNum.setText("1");
		btnjian.setOnClickListener(this);
		btnjian1.setOnClickListener(this);
		//抵用券
		LinearLayout layoutVoucher = popupView.findViewById(R.id.popup_lives_buyconfirm_voucherlayout);
		TextView txtVoucherspan = popupView.findViewById(R.id.popup_lives_buyconfirm_voucherspan);
		txtVoucher = popupView.findViewById(R.id.popup_lives_buyconfirm_vouchername);
		// The voucher row is clickable only for proType 0 with at least one voucher; otherwise it
		// is hidden together with its label.
		if(currentItem.getProType()==0&&currentItem.getVoucherNum()>0){
			layoutVoucher.setOnClickListener(this);
		}else{
			layoutVoucher.setVisibility(View.GONE);
			txtVoucherspan.setVisibility(View.GONE);
		}
		//预约时间
		LinearLayout layoutYy = popupView.findViewById(R.id.popup_lives_buyconfirm_yylayout);
		txtYyTime = popupView.findViewById(R.id.popup_lives_buyconfirm_yytime);
		TextView txtYySpan = popupView.findViewById(R.id.popup_lives_buyconfirm_yyspan);
		// The booking row appears only when the product has a timeid; the same condition makes
		// booking time mandatory on submit.
		if(currentItem.getTimeid()>0){
			layoutYy.setVisibility(View.VISIBLE);
			txtYyTime.setOnClickListener(this);
		}else{
			layoutYy.setVisibility(View.GONE);
			txtYySpan.setVisibility(View.GONE);
		}
		Button btnSubmit = (Button) popupView.findViewById(R.id.popup_lifeservice_buyconfirm_submit);
		btnSubmit.setOnClickListener(this);
		popupBuyConfirm = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupBuyConfirm.setFocusable(true);
		popupBuyConfirm.setOutsideTouchable(true);
		// A background drawable lets outside touches and the back key close the popup on older
		// Android releases.
		popupBuyConfirm.setBackgroundDrawable(new BitmapDrawable());
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.3f;
		getWindow().setAttributes(lp);
		// API level 24 places the popup at an absolute y taken from GetSpecViewHeight; every other
		// level anchors it to the bottom.
		if(Build.VERSION.SDK_INT==24){
			popupBuyConfirm.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, BaseUi.screenSize.height-GetSpecViewHeight(popupView));
		}else{
			popupBuyConfirm.showAtLocation(getWindow().getDecorView(),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
		popupBuyConfirm.update();
		popupBuyConfirm.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				// Clearing the field tells the flag-1 handler there is no popup left to dismiss.
				popupBuyConfirm = null;
			}
		});
	}

	/**
	 * One class serves two kinds of button: spec buttons, where position indexes currentItem's
	 * specs, and the plus/minus buttons in cart rows, where position indexes list_cart.
	 */
	private class ItemClickListener implements View.OnClickListener {
		private int position;
		public ItemClickListener(int pos) {
			this.position = pos;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Selects only the tapped spec button, updates the price and the "已选" label by the
			// same proType rule as the popup, and drops any chosen voucher.
			case R.id.button_spec:
				for (int j = 0; j < layoutSpec.getChildCount(); j++) {
					if (position == j) {
						layoutSpec.getChildAt(j).setSelected(true);
					} else {
						layoutSpec.getChildAt(j).setSelected(false);
					}
				}
				selectSpec = currentItem.getListSpecs().get(position);
				if (currentItem.getProType() == 1) {
					txtConfirmPrice.setText("￥" + currentItem.getPrice());
				} else {
					txtConfirmPrice.setText("￥" + selectSpec.getPrice());
				}
				txtConfirmSpecShow.setText("已选:\"" + selectSpec.getName() + "\"");
				// Setting the voucher id to 0 makes getVoucherName return its default label unless
				// a voucher with id 0 is listed.
				if (currentItem.getVoucherId() > 0) {
					currentItem.setVoucherId(0);
					txtVoucher.setText(getVoucherName(currentItem.getVoucherId()));
				}
				break;
			// Resends the whole cart with the tapped row's count raised by one; the flag-1 reply
			// then replaces the cart. For example, rows [2,1] with plus on row 1 send [2,2].
			case R.id.imgbtn_shopcart_jia:
				try {
					JSONArray carts = new JSONArray();
					try {
						//本次购物车增加的商品
						for (int i = 0; i < list_cart.size();i++) {
							JSONObject obj = new JSONObject();
							LivesCart cart = list_cart.get(i);
							obj.put("id", ""+cart.id);
							obj.put("specId", ""+cart.specId);
							int num = cart.num;
							if(i==position){
								num+=1;
							}
							obj.put("num", ""+num);
							obj.put("voucherId", ""+cart.getVoucherId());
							obj.put("yytimeid", cart.getYyTimeId());
							obj.put("yydate",cart.getYyTimeId()>0?cart.getYyDate():"");
							obj.put("yytime",cart.getYyTimeId()>0?cart.getYyTime():"");
							carts.put(obj);
						}
					} catch (Exception e) {}
					LoadingDialog.show(LifeServiceNormalActivity.this, "加载中");
					requestVolley("L0202", 1, new String[][]{{"carts",""+carts.toString()}},false);
				} catch (Exception e) {}
				break;
			// Resends the cart with the tapped row lowered by one and leaves out any row that
			// falls to 0. For example, rows [2,1] with minus on row 1 send only [2].
			case R.id.imgbtn_shopcart_jian:
				try {
					JSONArray carts = new JSONArray();
					//本次购物车数量减少
					for (int i = 0; i < list_cart.size();i++) {
						JSONObject obj = new JSONObject();
						LivesCart cart = list_cart.get(i);
						obj.put("id", ""+cart.id);
						obj.put("specId", ""+cart.specId);
						int num = cart.num;
						if(i==position){//相等的时候就是减少数量,不等的时候就是相同数量重新提交
							num-=1;
						}
						obj.put("voucherId", ""+cart.getVoucherId());
						obj.put("yytimeid", cart.getYyTimeId());
						obj.put("yydate",cart.getYyTimeId()>0?cart.getYyDate():"");
						obj.put("yytime",cart.getYyTimeId()>0?cart.getYyTime():"");
						//如果大于0那么就提交,如果小于0那么就将本地的该产品移除显示,然后继续增加其他的
						if(num>0){
							obj.put("num", ""+num);
							carts.put(obj);
						}
					}
					// When no row is left, the cart is cleared locally and the popup closed
					// without a request, since nothing remains to send.
					if(carts.length()==0){
						AppValue.listLifeServiceCarts.clear();
						cartPopupWindow.dismiss();
						RefreshCartShow();
					}else{
						LoadingDialog.show(LifeServiceNormalActivity.this, "加载中");
						requestVolley("L0202", 1, new String[][]{{"carts",""+carts.toString()}},false);
					}
				} catch (Exception e) {}
				break;
			}
		}
	}
	/**
	 * 显示购物车弹框
	 */
	 private PopupWindow cartPopupWindow;
	 /**
	  * Builds the cart list popup for the current static cart, sizes its list, and places it like
	  * the buy popup, including the API level 24 absolute position and the 0.3 dim. It finishes by
	  * filling in the totals.
	  */
	 public void showConfirmPopup() {
		 View popupView = LayoutInflater.from(this).inflate(R.layout.popup_lifeservice_cartconfirm, null);
		Button btnClear = (Button) popupView.findViewById(R.id.lifeservice_buyconfirm_clear);
		btnClear.setOnClickListener(this);
		ListView lvwCartList = (ListView) popupView.findViewById(R.id.lifeservice_buyconfirm_list);
		// The adapter is dropped so setCartAdapter attaches a new one to this freshly inflated
		// ListView instead of only notifying the old one.
		cartAdapter = null;
		setCartAdapter(lvwCartList);
		int lriftviewHeigh = updateCartPopup(lvwCartList);
		Button btnConfirm =  (Button) popupView.findViewById(R.id.lifeservice_buyconfirmbtn_confirm);
		btnConfirm.setOnClickListener(this);
		RelativeLayout layout_cart = (RelativeLayout) popupView.findViewById(R.id.lifeservice_buyconfirmcart);
		layout_cart.setOnClickListener(this);
		TextView txt_total = (TextView) popupView.findViewById(R.id.lifeservice_buyconfirm_total);
		txt_total.setOnClickListener(this);
		cartPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		cartPopupWindow.setFocusable(true);
		cartPopupWindow.setOutsideTouchable(true);
		cartPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.3f;
		getWindow().setAttributes(lp);
		if(Build.VERSION.SDK_INT==24){
			int height = 1+lriftviewHeigh+CommonUtils.dp2px(this, 91);
			cartPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, BaseUi.screenSize.height-height);
		}else{
			cartPopupWindow.showAtLocation(getWindow().getDecorView(),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
		cartPopupWindow.update();
		cartPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				cartPopupWindow = null;
			}
		});
		RefreshPopupCart();
	}
	 

	/** 格式化购物车 **/
	private int updateCartPopup(ListView lvwCartList) {
		// Sets the list height to one measured row times the number of lines, capped at 6, and
		// returns that height. For example, a 150px row with 8 lines gives 900. With no items it
		// returns 0 and leaves the height unchanged; an adapter must already be set.
		int lriftviewHeigh = 0;
		int itemcount = lvwCartList.getAdapter().getCount();
		if (itemcount > 0) {
			View item = lvwCartList.getAdapter().getView(0, null, lvwCartList);
			item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			int iItemHeight = item.getMeasuredHeight();
			int length = 0;
			if (list_cart != null)
				length = list_cart.size();
			if (length > 6) {
				length = 6;
			}
			iItemHeight = iItemHeight * length;
			lriftviewHeigh = iItemHeight;
			// 将高度设置给listView
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) lvwCartList.getLayoutParams();
			// The cast assumes the ListView sits in a LinearLayout.
			p.height = iItemHeight;
		}
		return lriftviewHeigh;
	}
	/**
	 * 设置适配器
	 */
	private void setCartAdapter(ListView lvwCartList) {
		// Refills list_cart from the static cart, then creates the adapter on first use or just
		// notifies it.
		if (list_cart == null)
			list_cart = new ArrayList<LivesCart>();
		else
			list_cart.clear();
		list_cart.addAll(AppValue.listLifeServiceCarts);
		if (cartAdapter == null) {
			cartAdapter = new BindingListAdapter<LivesCart>(this, list_cart, R.layout.list_item_shopcart) {
				@Override
				public void bindView(CommonViewHolder holder, LivesCart info, int position) {
				TextView txt_name = (TextView) holder.findView(R.id.textview_shopcart_name);
				TextView txt_subtotal = (TextView) holder.findView(R.id.textview_shopcart_subtotal);
				ImageButton btnjia = (ImageButton) holder.findView(R.id.imgbtn_shopcart_jia);
				ImageButton btnjian = (ImageButton)holder.findView(R.id.imgbtn_shopcart_jian);
				TextView txtnum = (TextView)holder.findView(R.id.textview_shopcart_num);
				// Each row's plus and minus share a listener carrying the row position, which
				// indexes list_cart.
				ItemClickListener listener = new ItemClickListener(position);
				btnjia.setOnClickListener(listener);
				btnjian.setOnClickListener(listener);
				txt_name.setText(info.getName());
				txt_subtotal.setText("￥" + info.getSubtotal());
				txtnum.setText(info.getNum() + "");
				}
			};
			lvwCartList.setAdapter(cartAdapter);
		}else{
			cartAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 刷新弹出列表页
	 */
	private void RefreshPopupCart() {
		// Recomputes the count and total inside the cart popup from the static cart;
		// cartPopupWindow must be showing.
		View view = cartPopupWindow.getContentView();
		TextView leftlabel = (TextView) view.findViewById(R.id.lifeservice_buyconfirm_leftlabel);
		RelativeLayout layoutCart = (RelativeLayout) view.findViewById(R.id.lifeservice_buyconfirmcart);
		     TextView txtnum = (TextView) view.findViewById(R.id.lifeservice_buyconfirmcart_num);
          TextView txtprice = (TextView) view.findViewById(R.id.lifeservice_buyconfirm_total);
		Button btnConfirm = (Button) view.findViewById(R.id.lifeservice_buyconfirmbtn_confirm);
		double totalprice = 0;
		int totalnum=0;
		for (LivesCart  cart: AppValue.listLifeServiceCarts) {
			totalnum = totalnum+cart.num;
			// BigDecimalUtil.addPrecise accumulates the subtotals, keeping the running total as a
			// double.
			totalprice =  BigDecimalUtil.addPrecise(totalprice, cart.subtotal);
		}
		if(totalnum>0){
			leftlabel.setVisibility(View.GONE);
			layoutCart.setVisibility(View.VISIBLE);
			// The badge caps at "9+", so a count of 12 shows "9+".
			txtnum.setText(totalnum>9?"9+":(""+totalnum));
			txtprice.setText("共计: "+totalprice+" 元");
			txtprice.setVisibility(View.VISIBLE);
		}else{
			layoutCart.setVisibility(View.GONE);
			leftlabel.setVisibility(View.VISIBLE);
			txtprice.setVisibility(View.GONE);
		}
		btnConfirm.setEnabled(true);
		btnConfirm.setText("提交订单");
	}
	
	/**
	 * 刷新购物车显示
	 */
	private void RefreshCartShow() {
		// Recomputes count and total for the bottom bar, showing the cart icon and total when the
		// count is positive and the plain label otherwise.
		if (AppValue.listLifeServiceCarts == null)
			AppValue.listLifeServiceCarts = new ArrayList<LivesCart>();
		double totalprice = 0;
		int totalnum = 0;
		for (LivesCart cart : AppValue.listLifeServiceCarts) {
			totalnum = totalnum + cart.num;
			totalprice = BigDecimalUtil.addPrecise(totalprice, cart.subtotal);
		}
		if (totalnum > 0) {
			layoutContent.setPadding(0, 0, 0, CommonUtils.dp2px(this, 50));
			layoutBottom.setVisibility(View.VISIBLE);
			txt_bottomlabel.setVisibility(View.GONE);
			layout_cart.setVisibility(View.VISIBLE);
			txt_cartnum.setText(totalnum > 9 ? "9+" : ("" + totalnum));
			txt_cartMoney.setText("共计: " + totalprice + " 元");
			txt_cartMoney.setVisibility(View.VISIBLE);
		} else {
			// The bar and its padding are removed only when the add-to-cart button was never
			// revealed, so a product page keeps its buy bar even with an empty cart.
			if(btnAddCart.getVisibility()!=View.VISIBLE){
				layoutContent.setPadding(0, 0, 0, 0);
				layoutBottom.setVisibility(View.GONE);
			}
			layout_cart.setVisibility(View.GONE);
			txt_bottomlabel.setVisibility(View.VISIBLE);
			txt_cartMoney.setVisibility(View.GONE);
		}
		refreshSubmitButton(totalnum,totalprice);
	}
	
	/** 刷新提交订单按钮状态 **/
	private void refreshSubmitButton(int totalnum,double totalprice) {
    	// The submit button is shown only while the cart holds items.
    	if(totalnum>0){
    		btn_cartbtnconfirm.setVisibility(View.VISIBLE);
    		btn_cartbtnconfirm.setEnabled(true);
    		btn_cartbtnconfirm.setText("提交订单");
    	}else{
    		btn_cartbtnconfirm.setVisibility(View.GONE);
    	}
	}

	/**
	 * Refreshes the bar on every return, since the static cart may have changed while this
	 * activity was paused.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		RefreshCartShow();
	}
	/**
	 * Routes results from the file chooser (0), the voucher picker (1) and the booking page (2).
	 * Any non-OK result answers a pending file callback with null, so the page's file input gets a
	 * reply either way.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0: //上传文件
	            if (null != uploadFile) {
	                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
	                uploadFile.onReceiveValue(result);
	                uploadFile = null;
	            }
	            if (null != uploadFiles) {
	                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
	                // The multi-file callback receives a one-element array, or null when no Uri
	                // came back.
	                uploadFiles.onReceiveValue(result == null ? null : new Uri[] {result});
	                uploadFiles = null;
	            }
	            break;
			case 1:
				// The picker is single-select, so only the first returned id is used.
				ArrayList<Integer> listId = data.getIntegerArrayListExtra("selectId");
				if (listId.size() > 0) {
					int voucherId = listId.get(0).intValue();
					currentItem.setVoucherId(voucherId);
					txtVoucher.setText(getVoucherName(currentItem.getVoucherId()));
				}
				break;
			case 2: //选择预约时间
					// A yyTimeId of 0 means nothing was chosen, and the current booking is kept.
					int yyTimeId = data.getIntExtra("yyTimeId", 0);
					String yyDate = data.getStringExtra("yyDate");
					String yyTime = data.getStringExtra("yyTime");
					if(yyTimeId>0){
						currentItem.setYyTimeId(yyTimeId);
						currentItem.setYyDate(yyDate);
						currentItem.setYyTime(yyTime);
						txtYyTime.setText(yyDate+" "+yyTime);
					}
				break;
			}
		}else{ 
            if (null != uploadFile) {
                uploadFile.onReceiveValue(null);
                uploadFile = null;
            }
            if (null != uploadFiles) {
                uploadFiles.onReceiveValue(null);
                uploadFiles = null;
            }
		}
	}
	/**
	 * Returns the name of the listed voucher with this id, or the "不使用抵用券" label when none
	 * matches.
	 */
	private String getVoucherName(int voucherId) {
		String name = "不使用抵用券";
		for (Voucher voucher : listVoucher) {
			if (voucher.getId() == voucherId) {
				name = voucher.getName();
				break;
			}
		}
		return name;
	}
	
	/** 打开抵用券的可用列表,让其进行选择 **/
	private void startVoucherSelectActivity() {
		// Builds the picker list: a leading "no voucher" entry with id 0, followed by vouchers
		// whose price is not below the selected spec's price and that no cart line already uses.
		// For example, with a spec price of 50, vouchers priced 30 and 60 leave only the 60 one.
		if (listVoucher.size() == 0) {
			CommonUtils.showNoticeDialog(this, "没有可用的抵用券", null);
			return;
		}
		List<Integer> listSelectId = new ArrayList<Integer>();
		if (AppValue.listLifeServiceCarts != null) {
			for (LivesCart cart : AppValue.listLifeServiceCarts) {
				if (cart.voucherId > 0)
					listSelectId.add(cart.voucherId);
			}
		}
		List<ListSelect> listSelect = new ArrayList<ListSelect>();
		ListSelect selectNo = new ListSelect();
		selectNo.setId(0);
		selectNo.setName("不适用抵用券");
		listSelect.add(selectNo);
		for (Voucher voucher : listVoucher) {
			if (selectSpec.price > voucher.getPrice()) {
				continue;
			}
			if (listSelectId.contains(voucher.getId()))
				continue;
			ListSelect select = new ListSelect();
			select.setId(voucher.getId());
			select.setName(voucher.getName());
			select.setNotic(voucher.getNotic());
			listSelect.add(select);
		}
		// A size of 1 means only the "no voucher" entry survived the filters.
		if (listSelect.size() == 1) {
			CommonUtils.showNoticeDialog(this, "没有可用的抵用券", null);
			return;
		}
		// Opens the single-select picker with flag 1; the choice returns through request code 1.
		Intent intent = new Intent(this, ListSelectActivity.class);
		Bundle b = new Bundle();
		b.putBoolean("single", true);
		b.putInt("flag", 1);
		b.putSerializable("pagedata", (Serializable) listSelect);
		intent.putExtras(b);
		startActivityForResult(intent, 1);
	}

	/**
	 * 显示分享窗口
	 */
	private SharePopupWindow shareWindow = null;
	/**
	 * Shows a bottom popup with two share targets that dims the window while open. Closing it
	 * through the button, an outside touch or the back key restores the alpha and clears
	 * shareWindow.
	 */
	public void showShareWindow() {
		final View popupView = LayoutInflater.from(this).inflate(R.layout.popup_detail_share, null);
		Button btnClose = (Button) popupView.findViewById(R.id.popup_detail_share_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareWindow != null) {
					shareWindow.dismiss();
				}
			}
		});
		TextView txtHaoyou = (TextView) popupView.findViewById(R.id.popup_detail_share_haoyou);
		TextView txtPengyouquan = (TextView) popupView.findViewById(R.id.popup_detail_share_pengyouquan);
		txtHaoyou.setOnClickListener(ShareClickListener);
		txtPengyouquan.setOnClickListener(ShareClickListener);
		shareWindow = new SharePopupWindow(popupView, screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		shareWindow.setFocusable(true);
		shareWindow.setOutsideTouchable(true);
		shareWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		shareWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.3f;
		getWindow().setAttributes(lp);
		shareWindow.update();
		shareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				shareWindow = null;
			}
		});
		// 监听返回键
		popupView.setOnKeyListener(new View.OnKeyListener() {
			// Returns false so the back key event still reaches the rest of the system after the
			// popup closes.
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					shareWindow.dismiss();
				}
				return false;
			}
		});
	}

	/** 0 好友 1 朋友圈 **/
	private int ShareType;
	/**
	 * ShareType is set before shareToWeChat, since the runnable reads it to choose chat (0) or
	 * moments (1).
	 */
	private View.OnClickListener ShareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.popup_detail_share_haoyou:
				ShareType = 0;
				shareWindow.dismiss();
				shareToWeChat(currentShareUrl, currentShareTitle, currentShareDesc);
				break;
			case R.id.popup_detail_share_pengyouquan:
				shareWindow.dismiss();
				ShareType = 1;
				shareToWeChat(currentShareUrl, currentShareTitle, currentShareDesc);
				break;
			}
		}
	};
	/**
	 * 通过微信的方式进行分享
	 */
	private void shareToWeChat(final String url, final String shareTitle2, final String contentstr) {
		// The API object is created and registered once, then reused for later shares.
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
			wxApi.registerApp("YOUR_WX_APP_ID");
		}
		// Decodes the thumbnail and builds the request on a new thread, then hands the request to
		// uiHandler with what 2, which sends it.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url; // 连接地址
				final WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = shareTitle2; // 标题
				msg.description = contentstr; // 描述
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.share_4);
				msg.thumbData = BitmapUtils.toByteArray(bmp, true);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The transaction string is made unique by the current time in milliseconds.
				req.transaction = "pageshare" + String.valueOf(System.currentTimeMillis());
				req.message = msg;
				// ShareType is read when the runnable runs, so it uses whatever value is set at
				// that moment.
				req.scene = ShareType == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
				uiHandler.obtainMessage(2, req).sendToTarget();
			}
		};
		Thread t = new Thread(r);
		t.start();
	}
	
	/**
	 * The WebView is detached from its parent before being destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (pageWebView != null) {
			layoutContent.removeView(pageWebView);
			pageWebView.destroy();
		}
		super.onDestroy();
	}
	
	
	/**
	 * 打开文件选择窗口
	 */
	private void openFileChooseProcess() {
        // Asks for any openable file type; the pick comes back as request code 0 and is handed to
        // the stored WebView callback.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "文件选择"), 0);
    }
}
