/*
 * Shows a mall product page in an embedded web view and drives buying through native popups. The
 * page's JavaScript bridge, named "app", reveals the add-to-cart and share buttons and can start
 * add-to-cart itself. Add-to-cart fetches product details (flag 0) and opens a popup for spec,
 * quantity, voucher and appointment; submitting it, or tapping plus or minus in the cart popup,
 * sends the whole cart as a JSON array (flag 1), and the reply replaces the shared cart list in
 * AppValue. Submitting the order (flag 2) opens the order confirm screen, and choosing a voucher
 * first fetches the voucher list (flag 3); every request shows a loading dialog that volleyResult
 * closes.
 */
package com.galbedor.managepro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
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
import com.galbedor.managepro.util.JsonUtil;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.util.WebViewHelper;
import com.galbedor.managepro.view.FlowLayout;
import com.galbedor.managepro.view.X5WebView;
import com.galbedor.managepro.view.SharePopupWindow;
import com.galbedor.managepro.view.LoadingDialog;
import com.galbedor.managepro.view.ConfirmDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req;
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

/**
 * 普通商城类商品详情+购买
 */
public class ServiceMallNormalActivity extends BaseActivity
{
	/**
	 * Shows the product page; onDestroy removes it from layoutContent and destroys it.
	 */
	private X5WebView pageWebView;
	
	/**
	 * Taken from the launching intent's "url" extra in onCreate and passed through
	 * CommonUtils.buildApiUrl before loading.
	 */
	private String currentUrl="";
	
	private RelativeLayout layoutContent;
	/**
	 * Hidden until the page calls showBuyControl through the bridge.
	 */
	private Button btnAddCart;	//添加购物车按钮
	private TextView txtAdd;	//标题栏分享按钮
	
	
	/**
	 * Bottom-bar cart summary; RefreshCartShow shows it only while the cart holds at least one
	 * item, and tapping it opens the cart popup.
	 */
	private RelativeLayout layout_cart;
	private TextView txt_cartnum, txt_cartMoney,txt_bottomlabel;
	private Button btn_cartbtnconfirm;
	
	
	/**
	 * Copy of AppValue.listServiceMallCarts that backs cartAdapter; it is refilled in place when
	 * the cart popup opens or a cart reply arrives, and CartClickListener indexes into it.
	 */
	private List<LivesCart> list_cart;
	private BindingListAdapter<LivesCart> cartAdapter;
	
	/**
	 * Set back to null by its dismiss listener, so a non-null value means the cart popup is
	 * currently shown.
	 */
	private PopupWindow cartPopupWindow;//购物车弹窗
	/**
	 * Also nulled on dismiss; volleyResult checks it before closing the popup after a successful
	 * cart update.
	 */
	private PopupWindow popupBuyConfirm;//单品确认弹窗
	/**
	 * Defaults to the first spec when the buy popup opens; its id goes into the submitted cart row
	 * and its price filters the offered vouchers.
	 */
	private LivesItemSpec selectSpec;//选中的规格
	private int selectPos;
	
	private TextView txtConfirmPrice;//确认购买页显示的金额
	private TextView txtConfirmSpecShow;//显示已选的规格
	private TextView txtConfirmNum;
	private TextView txtVoucher;//显示选了哪一张抵用券
	/**
	 * Shows the chosen appointment date and time, filled from the result of request code 2.
	 */
	private TextView txtYyTime;
	
	/**
	 * Built from the flag 0 reply; until submission it also carries the voucher and appointment
	 * chosen in the buy popup.
	 */
	private LivesItem currentItem=null;
	/**
	 * Holds one button per spec, and the spec case in CartClickListener relies on child index
	 * matching the spec's index in currentItem's list.
	 */
	private FlowLayout layoutSpec;
	
	/**
	 * Id reported by the page through showBuyControl and sent by the native add-to-cart button; it
	 * stays 0 until the page reports one.
	 */
	private int productId=0;
    //------------------------------------------------------------------------------
    
	//上传文件的变量
	private static final int FILECHOOSER_RESULTCODE = 0;
					
	/**
	 * Single-file callback from the web view's file chooser; onActivityResult hands it the picked
	 * Uri or null and then clears it so it is answered once.
	 */
	private ValueCallback<Uri> uploadFile;
					
	/**
	 * Multi-file variant; it receives a one-element array holding the picked Uri, or null when the
	 * chooser is cancelled.
	 */
	private ValueCallback<Uri[]> uploadFiles;

	/**
	 * Filled by the flag 3 reply; getVoucherName and startVoucherSelectActivity read it, so it
	 * must be loaded before they run.
	 */
	private List<Voucher> listVoucher;
	
	//微信开放平台分享所用变量
	private IWXAPI wxApi;
	/**
	 * Share link set by the page through showShareBtn; title and description both take the page
	 * title from onTitleReceived.
	 */
	private String currentShareUrl="";
	private String currentShareTitle="";
	private String currentShareDesc="";//分享页面的简介
	private int screenWidth=0;//屏幕宽度
	private int ShareType; //分享类型，0为微信好友，1为微信朋友圈
	
	// ui线程用到的Handler对象
	Handler uiHandler = new Handler() {
		// Runs on the thread that created the activity: what 0 shows the add-to-cart button and 1
		// the share button, both posted from bridge callbacks, and 2 sends the share request built
		// on the background thread in shareToWeChat.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				btnAddCart.setVisibility(View.VISIBLE);
				break;
			case 1:
				txtAdd.setVisibility(View.VISIBLE);
				break;
			case 2:
				//分享消息
				Req reqx = (Req) msg.obj;
				// wxApi is assigned in shareToWeChat before the thread that posts this message is
				// started.
				wxApi.sendReq(reqx);//分享到微信
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 分享配置窗体
	 */
	private SharePopupWindow shareWindow = null;
	
	/**
	 * 关于分享按钮点击事件
	 */
	private OnClickListener ShareClickListener = new OnClickListener() {
		// Sets ShareType from the tapped option, closes the share window and shares; any other
		// view id returns without sharing.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.popup_detail_share_haoyou:
				ShareType = 0;
				shareWindow.dismiss();
				break;
			case R.id.popup_detail_share_pengyouquan:
				shareWindow.dismiss();
				ShareType = 1;
				break;
			default:
				return;
			}
			shareToWeChat(currentShareUrl, currentShareTitle, currentShareDesc);
		}
	};
	
	/**
	 * Created once per position: for cart rows the index points into list_cart, and for spec
	 * buttons it points into currentItem's spec list.
	 */
	private class CartClickListener implements OnClickListener{
		private int index;
		
		/**
		* @param index 列表中的位置
		 */
		public CartClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgbtn_shopcart_jian:
				try {
					// The whole cart is rebuilt because the L0102 request replaces the server cart
					// with the list it is sent; only the tapped row is sent with one less.
					JSONArray cartArray = new JSONArray();
					for (int i = 0; i < list_cart.size(); i++) {
						JSONObject objproduct = new JSONObject();
						objproduct.put("id", "" + list_cart.get(i).id);
						objproduct.put("specId","" + list_cart.get(i).specId);
						int innum = list_cart.get(i).num;
						if(index==i){
							innum = innum - 1;//减一
						}
						objproduct.put("voucherId","" + list_cart.get(i).getVoucherId());
						// Rows whose count reaches 0 are left out, which removes them; for
						// example, a lone row with num 1 drops to 0 and the array ends up empty.
						if (innum > 0) {
							objproduct.put("num", "" + innum);
							cartArray.put(objproduct);
						}
					}
					// An empty array is never sent; instead the cart is cleared locally, the popup
					// closed and the bottom bar refreshed.
					if (cartArray.length() == 0) {
						//购物车只剩下一件最后一件
						AppValue.listServiceMallCarts.clear();
						cartPopupWindow.dismiss();
						RefreshCartShow();
					} else {
						//购物车还有多件
						LoadingDialog.show(ServiceMallNormalActivity.this, "加载中");
						// Flag 1 makes volleyResult rebuild the cart from the reply and refresh
						// both the bottom bar and the open popup.
						requestVolley("L0102", 1,new String[][] { { "carts",cartArray.toString() } }, false);
					}
				} catch (Exception e) {
				}
				break;
			case R.id.imgbtn_shopcart_jia:
				try {
					// Same rebuild as minus, but the tapped row gains one and every row is kept,
					// so the array always has as many rows as list_cart.
					JSONArray cartArray = new JSONArray();
					try {
						for (int i = 0; i < list_cart.size(); i++) {
							JSONObject objproduct = new JSONObject();
							objproduct.put("id", "" + list_cart.get(i).id);
							objproduct.put("specId","" + list_cart.get(i).specId);
							int innum = list_cart.get(i).num;
							if(index==i){
								innum = innum + 1;//加一
							}
							objproduct.put("num", "" + innum);
							objproduct.put("voucherId","" + list_cart.get(i).getVoucherId());
							cartArray.put(objproduct);
						}
					} catch (Exception e) {
					}
					LoadingDialog.show(ServiceMallNormalActivity.this, "加载中");
					requestVolley("L0102", 1,new String[][] { { "carts",cartArray.toString() } }, false);
				} catch (Exception e) {
				}
				break;
			case R.id.button_spec:
				// Only the tapped button ends up selected, so specs act as a single choice.
				for(int i=0;i<layoutSpec.getChildCount();i++){
					if(index==i){
						layoutSpec.getChildAt(i).setSelected(true);
					}else{
						layoutSpec.getChildAt(i).setSelected(false);
					}
				}
				selectSpec=currentItem.getListSpecs().get(index);
				// proType 1 shows the item's own price; any other type shows the selected spec's
				// price.
				if(currentItem.getProType()==1){
					txtConfirmPrice.setText("￥"+ currentItem.getPrice());//单品
				}else{
					txtConfirmPrice.setText("￥"+ selectSpec.getPrice());//多规格
				}
				String stokeold = "";
				// Stock text prefers the spec's stock; a negative value falls back to the item's
				// stock, and if both are negative no stock is shown. Example: spec -1 and item 5
				// gives "  库存:5件".
				if (selectSpec.getStoke() >= 0) {
					stokeold = "  库存:" + selectSpec.getStoke() + "件";
				} else {
					if (currentItem.getStoke() >= 0) {
						stokeold = "  库存:" + currentItem.getStoke() + "件";
					}
				}
				txtConfirmSpecShow.setText("已选:\"" + selectSpec.getName()+ "\"" + stokeold);
				
				//切换规格前先做个判断：如果选择了抵用券，现在切换完成规格后，要重新清空
				if(currentItem.getVoucherId()>0){
					currentItem.setVoucherId(0);
					txtVoucher.setText(getVoucherName(currentItem.getVoucherId()));
				}
				break;
			}
		}
		
	}
		
	
	/***
	 * 计算规格视图高度
	 * @param view 弹窗视图
	 */
	private int GetSpecViewHeight(View view){
		// Estimates the buy popup's height for the API 24 branch, which places it by y offset;
		// usable row width is the screen width less 20dp.
		int specWidthCount=BaseUi.screenSize.width-CommonUtils.dp2px(this,20);
		int lineWidth = 0,height=0;
		FlowLayout container = (FlowLayout) view.findViewById(R.id.popup_lifeservice_buyconfirm_speclist);
		int count = container.getChildCount();
		// Simulates the flow layout's wrapping: each button adds its width plus 10px to the
		// current line, and a button that would overflow starts a new line and adds its own
		// height to height.
		for (int j = 0; j < count; j++) {
			View view1=container.getChildAt(j);
			if(view1.getVisibility()!=View.GONE){
				// measure(0, 0) passes UNSPECIFIED specs, so each visible button reports its
				// natural size.
				view1.measure(0, 0);
			}
			int width=view1.getMeasuredWidth();
			int height1 = view1.getMeasuredHeight();
			height=Math.max(height1, height);
			if (lineWidth + width + 0 > specWidthCount) {
				lineWidth =  width + 0;
				height=height+height1;
			} else {
				lineWidth += width + 10;
			}
		}
		height=height+0;
		
		// A visible voucher row adds its measured height plus 20dp and 1px.
		View layoutVoucher=(View) view.findViewById(R.id.popup_lives_buyconfirm_voucherlayout);
		if(layoutVoucher.getVisibility()!=View.GONE){
			layoutVoucher.measure(0, 0);
			height=height+layoutVoucher.getMeasuredHeight()+CommonUtils.dp2px(this,20)+1;
		}
		// A fixed 251dp stands for the rest of the popup's content.
		height=height+CommonUtils.dp2px(this,251);
		return height;
	}
	
	/***
	 * 刷新购物车数量和金额
	 */
	private void RefreshCartShow(){
		// Creates the shared list if missing, so the loop below and later callers can rely on it.
		if(AppValue.listServiceMallCarts==null){
			AppValue.listServiceMallCarts=new ArrayList<>();
		}
		int sum = 0;
		double zongjia = 0D;
		// Totals count and money over the shared cart, summing subtotals through
		// BigDecimalUtil.addPrecise rather than plain addition.
		for (LivesCart cart : AppValue.listServiceMallCarts) {
			sum += cart.num;
			zongjia = BigDecimalUtil.addPrecise(zongjia, cart.subtotal);
		}
		if (sum > 0) {
			txt_bottomlabel.setVisibility(View.GONE);
			layout_cart.setVisibility(View.VISIBLE);
			// The badge caps at two characters: a sum of 12 shows "9+", a sum of 3 shows "3".
			txt_cartnum.setText(sum>9?"9+":sum + "");
			txt_cartMoney.setText("共计: " + zongjia + " 元");
			txt_cartMoney.setVisibility(View.VISIBLE);
		} else {
			layout_cart.setVisibility(View.GONE);
			txt_bottomlabel.setVisibility(View.VISIBLE);
			txt_cartMoney.setVisibility(View.GONE);
		}
		
		refreshSubmitButton(sum,zongjia);
	}
	
	/**
	 * Shows and enables the bottom submit button only when the cart holds items; otherwise it is
	 * hidden.
	 */
	private void refreshSubmitButton(int num,double cost){
		if (num > 0) {
			btn_cartbtnconfirm.setVisibility(View.VISIBLE);
			btn_cartbtnconfirm.setEnabled(true);
			btn_cartbtnconfirm.setText("提交订单");
		}else{
			btn_cartbtnconfirm.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Updates count, total and submit button inside the cart popup; it reads cartPopupWindow's
	 * content view, so it runs only right after the popup is built or while volleyResult finds it
	 * open.
	 */
	private void RefreshPopupCart(){
		View view=cartPopupWindow.getContentView();
		TextView txtBottomLabel= (TextView) view.findViewById(R.id.lifeservice_buyconfirm_leftlabel);
		RelativeLayout layoutCart=(RelativeLayout) view.findViewById(R.id.lifeservice_buyconfirmcart);
		TextView txtCartNum=(TextView) view.findViewById(R.id.lifeservice_buyconfirmcart_num);
		TextView txtNumCost=(TextView) view.findViewById(R.id.lifeservice_buyconfirm_total);
		Button btnSubmit=(Button) view.findViewById(R.id.lifeservice_buyconfirmbtn_confirm);
		
		int sum = 0;
		double zongjia = 0D;
		for (LivesCart cart : AppValue.listServiceMallCarts) {
			sum += cart.num;
			zongjia = BigDecimalUtil.addPrecise(zongjia, cart.subtotal);
		}
		
		if (sum > 0) {
			txtBottomLabel.setVisibility(View.GONE);
			txtCartNum.setText(sum>9?"9+":sum + "");
			txtNumCost.setText("共计: " + zongjia + " 元");
			txtNumCost.setVisibility(View.VISIBLE);
		} else {
			txtBottomLabel.setVisibility(View.VISIBLE);
			txtNumCost.setVisibility(View.GONE);
		}
		
		btnSubmit.setEnabled(true);
		btnSubmit.setText("提交订单");
	}
	
	/**
	 * 打开文件选择器
	 */
	private void openFileChooseProcess() {
		// Offers any openable file type; the result comes back to onActivityResult under
		// FILECHOOSER_RESULTCODE and goes to whichever upload callback the web view stored.
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		ServiceMallNormalActivity.this.startActivityForResult(
		            Intent.createChooser(i, "文件选择"),
		            FILECHOOSER_RESULTCODE);
	}
	
	/**
	 * 添加购物车
	 * @param id 商品id
	 */
	public void appCartClick(int id){
		// Fetches the product's details with L0101 under flag 0; that reply opens the buy popup,
		// and the item reaches the cart only when that popup is submitted.
		LoadingDialog.show(this, "加载中");
		requestVolley("L0101",0 ,new String[][] { { "id",id+"" } }, false);
	}
	
	/**
	 * 初始化视图
	 */
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void initView(int l)
	{
		super.initView(l);
		setHeadBack(true);
		setHeadTitle("质享生活");
		
		// Cached screen width, later used as the share popup's width.
		screenWidth=BaseUi.screenSize.width;
		txtAdd=(TextView) findViewById(R.id.head_add);
		txtAdd.setText("分享");
		// Hidden until the page calls showShareBtn.
		txtAdd.setVisibility(View.GONE);
		txtAdd.setOnClickListener(this);
		
		layout_cart = (RelativeLayout) findViewById(R.id.lifeserviceseller_layoutcart);
		layout_cart.setOnClickListener(this);
		txt_cartnum = (TextView) findViewById(R.id.lifeserviceseller_layoutcart_num);
		txt_cartMoney = (TextView) findViewById(R.id.lifeserviceseller_layoutcart_total);
		txt_bottomlabel=(TextView) findViewById(R.id.lifeserviceseller_layoutbottom_leftlabel);
		btn_cartbtnconfirm = (Button) findViewById(R.id.lifeserviceseller_layoutcartbtn_confirm);
		btn_cartbtnconfirm.setOnClickListener(this);
		txt_cartMoney.setOnClickListener(this);
		btnAddCart=(Button) findViewById(R.id.lifeserviceseller_layoutcartbtn_addcart);
		btnAddCart.setOnClickListener(this);
		
        layoutContent = (RelativeLayout) findViewById(R.id.layout_content);
        pageWebView = (X5WebView) findViewById(R.id.webview_show);
        pageWebView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        
        //webview相关设置
        WebViewHelper.setupWebView(this, pageWebView, new WebViewHelper.WebViewCallback() {
            
			@Override
			public void onFileChooser(ValueCallback<Uri> uploadMsg,ValueCallback<Uri[]> filePathCallback) {
				super.onFileChooser(uploadMsg, filePathCallback);
				// Both callbacks are stored so onActivityResult can answer whichever one the web
				// view supplied.
				uploadFile = uploadMsg;
				uploadFiles = filePathCallback;
				openFileChooseProcess();
			}

			@Override
			public void onPageFinished2(WebView view, String url) {
				super.onPageFinished2(view, url);
				//页面结束执行
				//加载页面结束后，获取标题给自定义标题。
				setHeadTitle(view.getTitle());
				// Closes the loading dialog opened in onPageStarted2.
				if (LoadingDialog.isShowing()) {
					LoadingDialog.dismiss();
				}
			}

			@Override
			public void onPageStarted2(WebView view, String url, Bitmap favicon) {
				super.onPageStarted2(view, url, favicon);
				// Shows the dialog only if it is not already up, so another page start while
				// loading does not show it again.
				if (!LoadingDialog.isShowing()) {
					LoadingDialog.show(ServiceMallNormalActivity.this, "加载中");
				}
			}

			@Override
			public void onTitleReceived(String sTitle) {
				super.onTitleReceived(sTitle);
				// The page title doubles as the share title and description.
				currentShareDesc = sTitle;
				currentShareTitle = sTitle;
				setHeadTitle(sTitle);
			}
			
        });
        	
        // Exposes the bridge to the page's JavaScript as "app"; its callbacks post to uiHandler
        // instead of touching views directly.
        pageWebView.addJavascriptInterface(new WebViewInterface(new MainUiInterfaceCallback() {
        	
			@Override
        	public void showBuyControl(int proid) {  
        		//显示购买相关操作按钮
				super.showBuyControl(proid);
				// Remembered for the native add-to-cart button.
				productId=proid;
				uiHandler.obtainMessage(0).sendToTarget();
				
			}
			
        	@Override
        	public void showShareBtn(String url) {  
        		//显示分享相关操作按钮
        		super.showShareBtn(url);
        		currentShareUrl=url;
        		uiHandler.obtainMessage(1).sendToTarget();
        	}
        	
        	@Override
        	public void appCartClick(int proid) {  
        		//app执行添加购物车操作
        		ServiceMallNormalActivity.this.appCartClick(proid);
        	}
        }), "app");
        
        // Loading happens after the bridge is registered, so the page has "app" available from its
        // first scripts.
        pageWebView.loadUrl(CommonUtils.buildApiUrl(currentUrl));
        
	}
	
	/**
	 * 选择抵用券的返回
	 * @param requestCode
	 * @param resultCode
	 * @param intent
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only RESULT_OK results are dispatched by request code: 0 answers the file chooser, 1 is
		// the voucher picker and 2 the appointment page; any other result code answers a pending
		// file upload with null.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case FILECHOOSER_RESULTCODE://处理文件上传返回操作
				// Nothing to answer when the web view did not ask for a file.
				if (null == uploadFile && null == uploadFiles){
					return;
				}
				
				if (uploadFile != null){
					Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
					uploadFile.onReceiveValue(result);
					uploadFile = null;
				}
				
				if (uploadFiles != null)
				{
					Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
					uploadFiles.onReceiveValue(result == null ? null : new Uri[]{result});
					uploadFiles = null;
				}
				break;
			case 1:
				// The picker returns a list under selectId and only its first id is used; id 0 is
				// the no-voucher entry built in startVoucherSelectActivity.
				ArrayList<Integer> value1 = intent.getIntegerArrayListExtra("selectId");
				if (value1.size() > 0) {
					currentItem.setVoucherId(value1.get(0));
					txtVoucher.setText(getVoucherName(currentItem.getVoucherId()));
				}
				break;
			case 2:
				// An appointment is stored only when yyTimeId is positive; 0, the default when the
				// extra is missing, leaves the current choice unchanged.
				int hour=intent.getIntExtra("yyTimeId", 0);
				String yyDate=intent.getStringExtra("yyDate");
				String yyStime=intent.getStringExtra("yyTime");
				if(hour>0){
					currentItem.setYyTimeId(hour);
					currentItem.setYyDate(yyDate);
					currentItem.setYyTime(yyStime);
					txtYyTime.setText(yyDate+" "+yyStime);
				}
				break;
			default:
				break;
			}
		}else {
			//取消时也要回调空值给网页
			if (null != uploadFile){
				// Each callback is cleared after answering, so it is used once.
				uploadFile.onReceiveValue(null);
				uploadFile = null;
			}
			if (uploadFiles != null){
				uploadFiles.onReceiveValue(null);
				uploadFiles = null;
			}
		}
	}
	
	
	/**
	 * Linear search of listVoucher by id; an id with no matching voucher returns the no-voucher
	 * label.
	 */
	private String getVoucherName(int value){
		String value1="不使用抵用券";
		for(Voucher obj:listVoucher){
			if(obj.getId()==value){
				value1=obj.getName();
				break;
			}
		}
		return value1;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		String message="";
		switch (v.getId()) {
		case R.id.head_add:
			showShareWindow();
			break;
		case R.id.popup_lifeservice_buyconfirm_close://弹窗叉叉
			popupBuyConfirm.dismiss();
			break;
		case R.id.popup_lifeservice_buyconfirm_jian:
			// Minus floors the quantity at 1: 3 becomes 2, and 1 stays 1.
			int j = Integer.parseInt(txtConfirmNum.getText().toString()) - 1;
			if (j <= 0) {
				j = 1;
			}
			txtConfirmNum.setText(j + "");
			break;
		case R.id.popup_lifeservice_buyconfirm_jia:
			// Plus adds one, e.g. 1 becomes 2; the guard resets any non-positive result to 1.
			int i = Integer.parseInt(txtConfirmNum.getText().toString()) + 1;
			if (i <= 0) {
				i = 1;
			}
			txtConfirmNum.setText(i + "");
			break;
		case R.id.popup_lifeservice_buyconfirm_submit: {
			// The minus guard keeps the shown quantity at 1 or more, so the num <= 0 notice is
			// only a fallback.
			int num = Integer.parseInt(txtConfirmNum.getText().toString());
			if (num <= 0) {
				message = "请选择产品数量";
				CommonUtils.showNoticeDialog(this, message, null);
				return;
			}
			//提交了就会把选中的规格和数量加入到购物车里面去，现在需要在加入之前把已经在购物车里面的产品加进来
			JSONArray cartArray = new JSONArray();
			try {
				// Existing rows go first with every field; appointment date and time are sent
				// blank unless yytimeid is positive, so yytimeid 0 sends empty yydate and yytime.
				for (LivesCart cart : AppValue.listServiceMallCarts) {
					JSONObject objproduct = new JSONObject();
					objproduct.put("id", "" + cart.id);
					objproduct.put("num", "" + cart.num);
					objproduct.put("specId","" + cart.specId);
					objproduct.put("voucherId", "" + cart.voucherId);
					objproduct.put("yytimeid", cart.getYyTimeId());
					objproduct.put("yydate",cart.getYyTimeId()>0?cart.getYyDate():"");
					objproduct.put("yytime",cart.getYyTimeId()>0?cart.getYyTime():"");
					cartArray.put(objproduct);
				}
				// The new row uses currentItem's id and selectSpec's id, which the buy popup sets
				// to the first spec when the item has specs.
				JSONObject objproduct = new JSONObject();
				objproduct.put("id", "" + currentItem.getId());
				objproduct.put("num", num);
				objproduct.put("specId", currentItem.getListSpecs().size() > 0 ? selectSpec.id : 0);
				objproduct.put("voucherId", currentItem.getVoucherId());
				objproduct.put("yytimeid", currentItem.getYyTimeId());
				objproduct.put("yydate",currentItem.getYyTimeId()>0?currentItem.getYyDate():"");
				objproduct.put("yytime",currentItem.getYyTimeId()>0?currentItem.getYyTime():"");
				cartArray.put(objproduct);
			} catch (Exception e) {
			}
			LoadingDialog.show(ServiceMallNormalActivity.this, "加载中");
			// Flag 1, so a successful reply replaces the cart and closes the buy popup.
			requestVolley("L0102", 1,new String[][] { { "carts",cartArray.toString() } }, false);
			break;
		}
		// Clearing is local only: no request is sent, the shared list is emptied and the bottom
		// bar refreshed after the user confirms.
		case R.id.lifeservice_buyconfirm_clear:
			//清空购物车内商品
			ConfirmDialog.show(this, "一旦清空不可恢复,是否立即清空购物车?", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ConfirmDialog.dismiss();
					switch(v.getId()){
					// dialog_notic_1 is the confirm button; any other button only closes the
					// dialog.
					case R.id.dialog_notic_1:
						cartPopupWindow.dismiss();
						AppValue.listServiceMallCarts.clear();
						RefreshCartShow();
						break;
					}
				}
			}, "确定", "取消");
			break;
			
		case R.id.lifeservice_buyconfirm_total://收回购物车
		case R.id.lifeservice_buyconfirmcart:		//底部购物车
			cartPopupWindow.dismiss();
			break;
		case R.id.lifeserviceseller_layoutcart://点击显示购物车
		case R.id.lifeserviceseller_layoutcart_total:		//底部购物车	
			// Both the cart icon and the total in the bottom bar open the cart popup.
			showConfirmPopup();
			break;
		case R.id.lifeservice_buyconfirmbtn_confirm:		//底部购物车确认按钮
		case R.id.lifeserviceseller_layoutcartbtn_confirm: {//底部确认按钮
			// Submits the order with every cart row; unlike the L0102 rows, yydate and yytime are
			// sent as stored whatever yytimeid is.
			JSONArray cartArray = new JSONArray();
			try {
				for (LivesCart cart : AppValue.listServiceMallCarts) {
					JSONObject objproduct = new JSONObject();
					objproduct.put("id", "" + cart.id);
					objproduct.put("num", "" + cart.num);
					objproduct.put("specId","" + cart.specId);
					objproduct.put("voucherId", "" + cart.voucherId);
					objproduct.put("yytimeid", cart.getYyTimeId());
					objproduct.put("yydate",cart.getYyDate());
					objproduct.put("yytime",cart.getYyTime());
					cartArray.put(objproduct);
				}
			} catch (Exception e) {
			}
			// An empty cart shows a notice and sends nothing.
			if (cartArray.length() == 0) {
				message = "购物车为空";
				CommonUtils.showNoticeDialog(this, message, null);
				return;
			}
			LoadingDialog.show(ServiceMallNormalActivity.this, "加载中");
			// Flag 2: success clears the cart and opens the order confirm screen.
			requestVolley("L0103", 2,new String[][] { { "carts",cartArray.toString() } }, false);
			break;
		}
		case R.id.popup_lives_buyconfirm_voucherlayout://选择抵用券
			// Vouchers are fetched per seller, so without a loaded product the click is ignored;
			// the flag 3 reply builds listVoucher and opens the picker.
			if (currentItem == null) {
				return;
			}
			LoadingDialog.show(ServiceMallNormalActivity.this, "加载中");
			requestVolley("N0071", 3, new String[][] {{ "sellerId", currentItem.getSellerId() + "" },{ "type", "11" } }, false);
			break;
		case R.id.popup_lives_buyconfirm_yytime://预约时间
			// Opens the item's timeurl in MobileActivity under request code 2; the chosen slot
			// comes back through onActivityResult.
			Intent intent = new Intent(this, MobileActivity.class);
			intent.putExtra("url", currentItem.getTimeurl());
			startActivityForResult(intent, 2);
			break;
		case R.id.lifeserviceseller_layoutcartbtn_addcart://添加购物车
			// Sends the id last reported by showBuyControl.
			appCartClick(productId);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The shared cart is created only when missing, so any items already in it are kept.
		super.onCreate(savedInstanceState);
		if (AppValue.listServiceMallCarts == null) {
			AppValue.listServiceMallCarts = new ArrayList<LivesCart>();
		}
		// The url extra has to be read before initView, which loads it.
		currentUrl = getIntent().getStringExtra("url");
		initView(R.layout.activity_lifenormal);
	}

	@Override
    protected void onDestroy() 
    {
        if (pageWebView != null) 
        {
            layoutContent.removeView(pageWebView);
            pageWebView.destroy();
        }
        super.onDestroy();
    }
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the bottom bar every time the screen comes back, since the cart list is shared
		// through AppValue.
		RefreshCartShow();
	}


	/**
	 * 单品购买确认弹窗
	 */
	public void showBuyConfirmWindow() {
		// 1.-------------------------获取视图---------------------------
		View view = LayoutInflater.from(this).inflate(R.layout.popup_lifeservice_buyconfirm, null);
		// Builds a fresh popup on each call from currentItem, which must already hold the flag 0
		// reply; the close button goes through onClick.
		ImageButton btnClose=(ImageButton) view.findViewById(R.id.popup_lifeservice_buyconfirm_close);
		btnClose.setOnClickListener(this);
		
		// 2.-------------------------配置标题---------------------------
		TextView txtC=(TextView) view.findViewById(R.id.popup_lifeservice_buyconfirm_title);
		txtC.setText(currentItem.getName());

		// 3.-------------------------控件初始化---------------------------
		txtConfirmPrice=(TextView) view.findViewById(R.id.popup_lifeservice_buyconfirm_price);
		
		txtConfirmSpecShow=(TextView)view.findViewById(R.id.popup_lifeservice_buyconfirm_specshow);
		layoutSpec=(FlowLayout)view.findViewById(R.id.popup_lifeservice_buyconfirm_speclist);
		LayoutInflater inflater = LayoutInflater.from(this);
		// With an empty spec list no buttons are added and the price and spec text are left unset.
		if(currentItem.getListSpecs().size()>0){
			//动态添加规格按钮
			for(int i=0;i<currentItem.getListSpecs().size();i++){
				View widget = inflater.inflate(R.layout.button_spec, null);
				Button btnSpec=(Button) widget;
				btnSpec.setText(currentItem.getListSpecs().get(i).getName());
				// Each button's listener holds its index, which matches its child position in
				// layoutSpec.
				btnSpec.setOnClickListener(new CartClickListener(i));
				layoutSpec.addView(widget);
			}
			//第一个永远都是默认的
			selectSpec=currentItem.getListSpecs().get(0);
			layoutSpec.getChildAt(0).setSelected(true);
			if(currentItem.getProType()==1){
				txtConfirmPrice.setText("￥"+ currentItem.getPrice());//单品
			}else{
				txtConfirmPrice.setText("￥"+ selectSpec.getPrice());//多规格
			}
			String stokeold = "";
			if (selectSpec.getStoke() >= 0) {
				stokeold = "  库存:" + selectSpec.getStoke() + "件";
			} else {
				if (currentItem.getStoke() >= 0) {
					stokeold = "  库存:" + currentItem.getStoke() + "件";
				}
			}
			txtConfirmSpecShow.setText("已选:\"" + selectSpec.getName()+ "\"" + stokeold);
		}
		
		ImageButton btnjian = (ImageButton) view.findViewById(R.id.popup_lifeservice_buyconfirm_jian);
		ImageButton btnjia = (ImageButton) view.findViewById(R.id.popup_lifeservice_buyconfirm_jia);
		txtConfirmNum = (TextView) view.findViewById(R.id.popup_lifeservice_buyconfirm_num);
		// Quantity restarts at 1 on every opening.
		txtConfirmNum.setText("1");
		btnjian.setOnClickListener(this);
		btnjia.setOnClickListener(this);
		
		LinearLayout layoutVoucher=(LinearLayout) view.findViewById(R.id.popup_lives_buyconfirm_voucherlayout);
		TextView spanVoucher=(TextView)view.findViewById(R.id.popup_lives_buyconfirm_voucherspan);
		txtVoucher=(TextView)view.findViewById(R.id.popup_lives_buyconfirm_vouchername);
		// The voucher row is active only for proType 0 items reporting vouchers (vnum above 0);
		// otherwise it and its label are hidden, which also drops its height from
		// GetSpecViewHeight.
		if(currentItem.getProType()==0 && currentItem.getVoucherNum()>0){
			layoutVoucher.setOnClickListener(this);
		}else{
			layoutVoucher.setVisibility(View.GONE);
			spanVoucher.setVisibility(View.GONE);
		}
		
		LinearLayout layoutYytime=(LinearLayout) view.findViewById(R.id.popup_lives_buyconfirm_yylayout);
		txtYyTime=(TextView)view.findViewById(R.id.popup_lives_buyconfirm_yytime);
		TextView spanYytime=(TextView)view.findViewById(R.id.popup_lives_buyconfirm_yyspan);
		// The appointment row appears only when the item has a positive timeid, and tapping its
		// text opens the time picker.
		if(currentItem.getTimeid()>0){
			layoutYytime.setVisibility(View.VISIBLE);
			txtYyTime.setOnClickListener(this);
		}else{
			layoutYytime.setVisibility(View.GONE);
			spanYytime.setVisibility(View.GONE);
		}
		
		Button btnSubmit = (Button) view.findViewById(R.id.popup_lifeservice_buyconfirm_submit);
		btnSubmit.setOnClickListener(this);
		
		// 4.-------------------------配置弹窗属性---------------------------
		popupBuyConfirm = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		//不是设置弹窗 而是 设置可以获取焦点
		popupBuyConfirm.setFocusable(true);//设置焦点
		//失去焦点自动消失掉
		popupBuyConfirm.setOutsideTouchable(true);
		// A background drawable is set so touches outside the popup can dismiss it.
		popupBuyConfirm.setBackgroundDrawable(new BitmapDrawable());
		//控制窗口显示后面的背景不显示
		WindowManager.LayoutParams params=getWindow().getAttributes();
		// Dims the activity window to 30% opacity while the popup is up; the dismiss listener sets
		// it back to 1.0.
		params.alpha=0.3f;//控制透明度的范围 从0.0~1.0---完全不透明
		getWindow().setAttributes(params);
		
		// 5.-------------------------显示窗口---------------------------
		if (Build.VERSION.SDK_INT != 24) {
			// Other versions anchor the popup to the bottom by gravity; API 24 places it by a y
			// offset of screen height minus the estimated popup height.
			popupBuyConfirm.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}else{
			popupBuyConfirm.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0,
					BaseUi.screenSize.height-GetSpecViewHeight(view));
		}
		//刷新弹窗中,信息的内容
		popupBuyConfirm.update();
		
		// 6.-------------------------事件关闭---------------------------
		popupBuyConfirm.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// 回复透明度为1
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1.0f;
				getWindow().setAttributes(params);
				
				// Nulling the field lets volleyResult tell whether the popup is still shown.
				popupBuyConfirm = null;
			}
		});
	}
	
	
	/**
	 * 确认购买弹层
	 */
	public void showConfirmPopup() {
		// 1.-------------------------获取视图---------------------------
		View view = LayoutInflater.from(this).inflate(R.layout.popup_lifeservice_cartconfirm, null);
		// The cart popup is rebuilt from the shared cart each time it opens.
		Button btnClear = (Button) view.findViewById(R.id.lifeservice_buyconfirm_clear);
		btnClear.setOnClickListener(this);
		
		// 2.-------------------------列表适配器---------------------------
		ListView lv = (ListView) view.findViewById(R.id.lifeservice_buyconfirm_list);
		// Clearing cartAdapter makes setCartAdapter create a new adapter and attach it to this
		// freshly inflated list, instead of only notifying the old one.
		cartAdapter = null;
		setCartAdapter(lv);
		
		// 设置高度
		int cartH=updateCartPopup(lv);
		
		// 3.-------------------------控件初始化---------------------------
		Button btnConfirm=(Button) view.findViewById(R.id.lifeservice_buyconfirmbtn_confirm);
		btnConfirm.setOnClickListener(this);
		
		RelativeLayout layout_Cart=(RelativeLayout) view.findViewById(R.id.lifeservice_buyconfirmcart);
		layout_Cart.setOnClickListener(this);//收回购物车
		
		TextView txtNumCost=(TextView) view.findViewById(R.id.lifeservice_buyconfirm_total);
		txtNumCost.setOnClickListener(this);//收回购物车
		
		// 4.-------------------------配置弹窗属性---------------------------
		cartPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		cartPopupWindow.setFocusable(true);//设置焦点
		cartPopupWindow.setOutsideTouchable(true);
		cartPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		//控制窗口显示后面的背景不显示
		WindowManager.LayoutParams params=getWindow().getAttributes();
		params.alpha=0.3f;//控制透明度的范围 从0.0~1.0---完全不透明
		getWindow().setAttributes(params);
		// 5.-------------------------显示窗口---------------------------
		if (Build.VERSION.SDK_INT != 24) {
			cartPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}else{
			// On API 24 the offset leaves room for the list, 91dp for the rest of the popup and
			// 1px. Example: a 1920px screen, three 150px rows and 91dp at density 3 (273px) give y
			// = 1920 - (450 + 273 + 1) = 1196.
			int y = cartH + CommonUtils.dp2px(this,91) + 1;
			cartPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, BaseUi.screenSize.height - y);
		}
		cartPopupWindow.update();
		
		// 6.-------------------------事件关闭---------------------------
		cartPopupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// 回复透明度为1
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1.0f;
				getWindow().setAttributes(params);
				// Cleared so volleyResult refreshes the popup only while it is shown.
				cartPopupWindow = null;
			}
		});
		// Called after the window exists, because it reads views from cartPopupWindow's content
		// view.
		RefreshPopupCart();
	}
	
	/**
	 * Sizes the list to at most six rows, using the first row's measured height for every row;
	 * e.g. 8 items with 120px rows give 6 × 120 = 720px. An empty adapter leaves the layout alone
	 * and returns 0, and the cast requires the list's parent to be a LinearLayout.
	 */
	private int updateCartPopup(ListView listview){
		// 设置高度
		int cartH = 0;
		int listcount=listview.getAdapter().getCount();
		if(listcount>0){
			View listItem = listview.getAdapter().getView(0, null, listview);
			//计算宽高
			listItem.measure(0, 0);
			// Row count comes from list_cart, which setCartAdapter or volleyResult filled just
			// before this call.
			int rows = list_cart == null ? 0 : list_cart.size();
			if(rows>6){
				rows = 6;
			}
			cartH = listItem.getMeasuredHeight() * rows;
			//设置listview高度（最多显示6行）
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listview.getLayoutParams();
			params.height =cartH;
		}
		return cartH;
	}
	
	/***
	 * 适配购物车订单策略，方便展示 
	 */
	private void setCartAdapter(ListView lv){
		// list_cart is cleared and refilled in place, the same way volleyResult updates it before
		// notifyDataSetChanged.
		if (list_cart == null) {
			list_cart = new ArrayList<LivesCart>();
		}else{
			list_cart.clear();
		}
		list_cart.addAll(AppValue.listServiceMallCarts);
		if(cartAdapter==null){
			cartAdapter=new BindingListAdapter<LivesCart>(this,list_cart,R.layout.list_item_shopcart) {
			@Override
			public void bindView(CommonViewHolder holder,final LivesCart item,final int position) {
				TextView txtName = (TextView) holder.findView(R.id.textview_shopcart_name);//名字
				TextView txtSubtotal = (TextView) holder.findView(R.id.textview_shopcart_subtotal);//小计
				ImageButton btnjia = (ImageButton) holder.findView(R.id.imgbtn_shopcart_jia);	//加一	
				ImageButton btnjian = (ImageButton) holder.findView(R.id.imgbtn_shopcart_jian);//减一
				TextView txtNum = (TextView) holder.findView(R.id.textview_shopcart_num);//数量
				// Listeners carry the row position, which CartClickListener uses as an index into
				// list_cart.
				btnjia.setOnClickListener(new CartClickListener(position));
				btnjian.setOnClickListener(new CartClickListener(position));
				txtName.setText(item.getName());
				txtSubtotal.setText("￥" + item.getSubtotal());
				txtNum.setText(item.getNum() + "");
			}
		};
			lv.setAdapter(cartAdapter);
		}else{
			cartAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * 重写分享
	 */
	public void showShareWindow() {
		// Builds the share popup; both options go through ShareClickListener, which sets ShareType
		// before sharing.
		View view = LayoutInflater.from(this).inflate(R.layout.popup_detail_share, null);
		Button btnClose = (Button) view.findViewById(R.id.popup_detail_share_close);
		btnClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (null != shareWindow) {
					shareWindow.dismiss();
				}
			}
		});
		
		TextView txtHaoyou = (TextView) view.findViewById(R.id.popup_detail_share_haoyou);
		TextView txtPengyouquan = (TextView) view.findViewById(R.id.popup_detail_share_pengyouquan);
		//微信好友点击事件
		txtHaoyou.setOnClickListener(ShareClickListener);
		//微信朋友圈点击事件
		txtPengyouquan.setOnClickListener(ShareClickListener);
		
		// Width is the screen width cached in initView.
		shareWindow = new SharePopupWindow(view, screenWidth, LayoutParams.WRAP_CONTENT);
		shareWindow.setFocusable(true);
		shareWindow.setOutsideTouchable(true);
		shareWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		shareWindow.setBackgroundDrawable(new BitmapDrawable());
		//控制窗口显示后面的背景不显示
		WindowManager.LayoutParams params=getWindow().getAttributes();
		// Dims the window while sharing; the dismiss listener restores full opacity and nulls
		// shareWindow.
		params.alpha=0.3f;//控制透明度的范围 从0.0~1.0---完全不透明
		getWindow().setAttributes(params);
		shareWindow.update();
		
		shareWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// 回复透明度为1
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1.0f;
				getWindow().setAttributes(params);
				shareWindow = null;
			}
		});
		
		// The back key on the content view also dismisses; returning false leaves the event to
		// other handlers.
		view.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					shareWindow.dismiss();
				}
				return false;
			}
		});
	}
	
	/**
	 * 分享到微信好友或者朋友圈
	 * @param url 分享链接
	 * @param title 分享标题
	 * @param desc 分享简介
	 */
	private void shareToWeChat(final String url,final String title,final String desc){
		// The API object is created and registered on the first share and reused afterwards.
		if(wxApi==null){
			// 通过WXAPIFactory工厂，获取IWXAPI的实例
			wxApi= WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
			// 将应用的appId注册到微信
			wxApi.registerApp("YOUR_WECHAT_APP_ID");
		}
		// Message building, including decoding the thumbnail and converting it to bytes, runs on a
		// new thread; the finished request goes to uiHandler as what 2, which sends it.
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				WXWebpageObject wxObj = new WXWebpageObject();
				wxObj.webpageUrl=url;
				WXMediaMessage msg = new WXMediaMessage(wxObj);
				msg.title=title;
				msg.description=desc;
				//将要分享的图片绑定到share对象上
				Bitmap drawable = BitmapFactory.decodeResource(getResources(),R.mipmap.share_4);
				msg.thumbData = BitmapUtils.toByteArray(drawable,true);
				Req req = new Req();
				// A timestamp suffix gives each request its own transaction id.
				req.transaction = "starstreet"+ String.valueOf(System.currentTimeMillis());
				req.message = msg;
				// ShareType 0 sends to a chat session; any other value sends to the timeline.
				req.scene = ShareType == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
				
				Message msguo = uiHandler.obtainMessage();
				msguo.what = 2;
				msguo.obj = req;
				msguo.sendToTarget();
			}
		};
		new Thread(runnable).start();
	}
	
	/**
	 * 跳转选择抵用券
	 */
	private void startVoucherSelectActivity(){
		// Needs listVoucher and selectSpec set; it is called from the flag 3 reply.
		if (listVoucher.size() == 0) {
			CommonUtils.showNoticeDialog(this, "没有可用的抵用券",null);
			return;
		}
		// Collects vouchers already attached to cart rows so the same voucher is not offered
		// twice.
		List<Integer> listuserd = new ArrayList<>();
		if(AppValue.listServiceMallCarts!=null){
			for (LivesCart obj : AppValue.listServiceMallCarts) {
				if (obj.voucherId>0) {
					listuserd.add(obj.voucherId);
				}
			}
		}
		// Entry id 0 is the no-voucher option and always comes first.
		List<ListSelect> list = new ArrayList<>();
		ListSelect sel = new ListSelect();
		sel.setId(0);
		sel.setName("不适用抵用券");
		list.add(sel);
		for (Voucher obj : listVoucher) {
			// A voucher is offered only when the spec price is at most the voucher's price and it
			// is not already used: with spec price 50, a voucher priced 80 is kept and one priced
			// 30 is dropped.
			if (selectSpec.price <= obj.getPrice()&& !listuserd.contains(obj.getId())) {
				sel = new ListSelect();
				sel.setId(obj.getId());
				sel.setName(obj.getName());
				sel.setNotic(obj.getNotic());
				list.add(sel);
			}
		}
		// Only the no-voucher entry left means nothing usable, so the picker is not opened.
		if (list.size() == 1) {
			CommonUtils.showNoticeDialog(this, "没有可用的抵用券",null);
			return;
		}
		Intent intent = new Intent(this, ListSelectActivity.class);
		Bundle bundle = new Bundle();
		// Single selection with flag 1; the choice returns under request code 1.
		bundle.putBoolean("single", true);
		bundle.putInt("flag", 1);
		bundle.putSerializable("pagedata", (Serializable) list);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * 联网返回后处理
	 */
	@Override
	protected void volleyResult(ResultBean result)
	{
		// Every reply closes the loading dialog first; ResponseParser then decides, and any state
		// other than 1 shows its action dialog and stops.
		super.volleyResult(result);
		LoadingDialog.dismiss();
		ResponseParser parser = new ResponseParser();
		parser.handleResult(this, result);
		if (parser.getState() != 1){
			IntentNavigator.showActionDialog(this, parser);
			return;
		}
		String message="";
		// The flag is the second argument given to requestVolley: 0 details, 1 cart update, 2
		// order submit, 3 voucher list.
		switch (result.getFlag()) {
		case 0://商品详情
			try{
				JSONObject infstr = new JSONObject(result.getStr_result());
				message = infstr.getString("msg");
				// currentItem is replaced even when msg is not "ok", dropping earlier voucher and
				// appointment choices.
				currentItem = new LivesItem();
				if (message.equals("ok")) {
					JSONArray dataArray = new JSONArray(infstr.getString("data"));
					if (dataArray.length() > 0) {
						// Only the first element of data is used.
						JSONObject infobj = (JSONObject) dataArray.getJSONObject(0);
						// Any parse failure in these fields falls into the catch below, which
						// shows 数据异常 and opens no popup.
						currentItem.setId(Integer.parseInt(JsonUtil.safeGetString(infobj, "id")));
						currentItem.setAreaId(JsonUtil.safeGetString(infobj, "areaId"));
						currentItem.setSortId(Integer.parseInt(JsonUtil.safeGetString(infobj, "sortId")));
						currentItem.setSortName(JsonUtil.safeGetString(infobj, "sortName"));
						currentItem.setSellerId(Integer.parseInt(JsonUtil.safeGetString(infobj, "sellerId")));
						currentItem.setShopId(Integer.parseInt(JsonUtil.safeGetString(infobj, "shopId")));
						currentItem.setShopName(JsonUtil.safeGetString(infobj, "shopName"));
						currentItem.setName(JsonUtil.safeGetString(infobj, "name"));
						currentItem.setHeadImg(JsonUtil.safeGetString(infobj, "headImg"));
						currentItem.setPrice(JsonUtil.safeGetString(infobj, "price"));
						currentItem.setMaxPrice(Double.parseDouble(JsonUtil.safeGetString(infobj, "maxPrice")));
						currentItem.setMinPrice(Double.parseDouble(JsonUtil.safeGetString(infobj, "minPrice")));
						currentItem.setSoldNum(Integer.parseInt(JsonUtil.safeGetString(infobj, "soldNum")));
						currentItem.setProType(Integer.parseInt(JsonUtil.safeGetString(infobj, "proType")));
						currentItem.setStoke(Integer.parseInt(JsonUtil.safeGetString(infobj, "stoke")));
						currentItem.setTimeid(Integer.parseInt(JsonUtil.safeGetString(infobj, "timeid")));
						currentItem.setTimeurl(JsonUtil.safeGetString(infobj, "timeurl"));
						// specs arrives as a JSON string and is parsed in order, and that order
						// becomes the button order in the popup.
						JSONArray specArray=new JSONArray(JsonUtil.safeGetString(infobj, "specs"));
						List<LivesItemSpec> specList=new ArrayList<LivesItemSpec>();
						if(specArray.length()>0){
							for (int j = 0;j < specArray.length();j++) {
								JSONObject jsonItem = specArray.getJSONObject(j);
								LivesItemSpec itemSpec=new LivesItemSpec();
								itemSpec.id = Integer.parseInt(JsonUtil.safeGetString(jsonItem, "id"));
								itemSpec.itemId = Integer.parseInt(JsonUtil.safeGetString(jsonItem, "itemId"));
								itemSpec.name = JsonUtil.safeGetString(jsonItem, "name");
								itemSpec.price = Double.parseDouble(JsonUtil.safeGetString(jsonItem, "price"));
								itemSpec.isok = Integer.parseInt(JsonUtil.safeGetString(jsonItem, "isok"));
								itemSpec.stoke = Integer.parseInt(JsonUtil.safeGetString(jsonItem, "stoke"));
								specList.add(itemSpec);
							}
						}
						currentItem.setListSpecs(specList);
						currentItem.setVoucherNum(Integer.parseInt(JsonUtil.safeGetString(infobj, "vnum")));
						showBuyConfirmWindow();
					} else {
						CommonUtils.showNoticeDialog(this, "商品数据不存在",null);
					}
				} else {
					CommonUtils.showToast(this, message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = "数据异常";
				CommonUtils.showToast( this,message);
			}
			break;
		case 1://购物车控制
			try{
				JSONObject infstr = new JSONObject(result.getStr_result());
				message = infstr.getString("msg");
				// The reply's data is the complete new cart, so the shared list is cleared and
				// rebuilt from it.
				if (message.equals("ok")) {
					JSONArray dataArray = new JSONArray(
							infstr.getString("data"));//服务器返回最新的购物车信息
					if (AppValue.listServiceMallCarts == null) {
						AppValue.listServiceMallCarts = new ArrayList<LivesCart>();
					}else{
						AppValue.listServiceMallCarts.clear();
					}
					if (dataArray.length() > 0) {
						for (int i = 0; i < dataArray.length(); i++) {
							LivesCart itemProduct = new LivesCart();
							JSONObject objproduct = (JSONObject) dataArray
									.getJSONObject(i);
							itemProduct.id = Integer.parseInt(JsonUtil.safeGetString(objproduct, "id"));
							itemProduct.specId = Integer.parseInt(JsonUtil.safeGetString(objproduct, "specId"));
							itemProduct.name = JsonUtil.safeGetString(objproduct, "name");
							itemProduct.num = Integer.parseInt(JsonUtil.safeGetString(objproduct, "num"));
							itemProduct.productImg = JsonUtil.safeGetString(objproduct, "productImg");
							itemProduct.subtotal = Double.parseDouble(JsonUtil.safeGetString(objproduct, "subtotal"));
							itemProduct.voucherId = Integer.parseInt(JsonUtil.safeGetString(objproduct, "voucherId"));
							// Appointment fields are optional per row and read only when yytimeid
							// is present.
							if(objproduct.has("yytimeid")){
								itemProduct.setYyTimeId(Integer.parseInt(
										JsonUtil.safeGetString(objproduct, "yytimeid")));
								itemProduct.setYyDate(JsonUtil.safeGetString(objproduct, "yydate"));
								itemProduct.setYyTime(JsonUtil.safeGetString(objproduct,"yytime"));
							}
							AppValue.listServiceMallCarts.add(itemProduct);
						}
					}
					// A successful add closes the buy popup.
					if(popupBuyConfirm!=null){
						popupBuyConfirm.dismiss();
					}
					RefreshCartShow();//更新主界面购物车显示
					// When the cart popup is open, its list, totals and height are refreshed in
					// place.
					if(cartPopupWindow!=null){
						if(list_cart==null){
							list_cart = new ArrayList<LivesCart>();
						}else{
							list_cart.clear();
						}
						list_cart.addAll(AppValue.listServiceMallCarts);
						cartAdapter.notifyDataSetChanged();
						//刷新购物车显示
						RefreshPopupCart();
						ListView lv=(ListView) cartPopupWindow.getContentView().findViewById(R.id.lifeservice_buyconfirm_list);
						int cartH=updateCartPopup(lv);
						
						// Only API 24 repositions the popup by the new list height; other versions
						// keep bottom gravity.
						if (Build.VERSION.SDK_INT == 24) {
							cartPopupWindow.update(0, BaseUi.screenSize.height-(cartH + CommonUtils.dp2px(this,91) + 1), LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
						}
					}
				} else {
					CommonUtils.showToast(this,message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = "数据异常";
				CommonUtils.showToast(this, message);
			}
			break;
		case 2:
			//提交订单
			try{
				JSONObject infstr = new JSONObject(result.getStr_result());
				message = infstr.getString("msg");
				if (message.equals("ok")) {
					// Order placed: the cart is emptied locally before the confirm screen opens.
					AppValue.listServiceMallCarts.clear();
					RefreshCartShow();//更新主界面购物车显示
					if(cartPopupWindow!=null){
						cartPopupWindow.dismiss();
					}
					
					//跳转到订单确认界面
					Intent intent=new Intent(this,ShopOrderConfirmAcitivity.class);
					// The reply's ordercode identifies the order for ShopOrderConfirmAcitivity.
					intent.putExtra("ordercode", infstr.getString("ordercode"));
					startActivity(intent);
				} else {
					CommonUtils.showToast(this, message);
				}
			} catch (Exception e) {
			}
			break;
		case 3:
			//获取抵用券列表
			try {
				JSONObject infstr = new JSONObject(result.getStr_result());
				message = infstr.getString("msg");
				if (message.equals("ok")) {
					JSONArray dataArray = new JSONArray(infstr.getString("data"));
					// Each fetch builds a new list, replacing any earlier vouchers.
					listVoucher = new ArrayList<Voucher>();
					for (int i = 0; i < dataArray.length(); i++) {
						Voucher obj = new Voucher();
						obj.setId(dataArray.getJSONObject(i).getInt("id"));
						obj.setName(dataArray.getJSONObject(i).getString("name"));
						obj.setPrice(dataArray.getJSONObject(i).getDouble("price"));
						obj.setQuota(dataArray.getJSONObject(i).getDouble("quota"));
						obj.setNotic(dataArray.getJSONObject(i).getString("notic"));
						listVoucher.add(obj);
					}
					// The picker opens only after the whole list has been parsed.
					startVoucherSelectActivity();
				} else {
					CommonUtils.showToast(this, message);
				}
			} catch (Exception e) {
				// On failure the exception's own message is shown as the toast.
				message = e.getMessage();
				CommonUtils.showToast(this, message);
			}
			break;
		default:
			break;
		}
	}
	
}
