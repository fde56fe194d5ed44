/*
 * Shows the details of one life service, received as the serializable "lifeservice" Intent extra,
 * and starts an order for it. initView fills in the name, the price and three optional text
 * sections, then fetches the header image and sizes it to the screen width. The buy button sends
 * request N0053 with the service id under flag 0. volleyResult opens ShopOrderConfirmAcitivity
 * with the returned "ordercode" when msg is "ok".
 */
package com.galbedor.managepro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galbedor.managepro.R;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.LifeService;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.ImageOptions;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.view.LoadingDialog;

import org.json.JSONObject;

//生活服务单项
public class LifeServiceItemActivity extends BaseActivity{
	/**
	 * Read in onCreate before initView, which reads it for every field shown.
	 */
	private LifeService service;
	
	private TextView nameText;
	private TextView priceText;
	private TextView explainText;
	private TextView processText;
	private TextView promiseText;
	
	private TextView explainLabel;
	private TextView processLabel;
	private TextView promiseLabel;
	
	private ImageView headImage;
	private Button buyButton;
	@Override
	public void initView(int layout) {
		super.initView(layout);
		setHeadBack(true);
		setHeadTitle("服务详情");
		
		nameText = (TextView) findViewById(R.id.lifeserviceitem_name);
		priceText = (TextView) findViewById(R.id.lifeserviceitem_price);
		nameText.setText(service.getTitle());
		// A price of 50 with unit 次 shows as "50元/次".
		priceText.setText(service.getPrice() + "元/" + service.getUnit());
		
		explainText = (TextView) findViewById(R.id.lifeserviceitem_explain);
		explainLabel = (TextView) findViewById(R.id.lifeserviceitem_labexplain);
		// Explain, process and promise each hide both their label and their text when empty, so no
		// heading appears without content.
		if(service.getExplain().length() > 0)
			explainText.setText(service.getExplain());
		else{
			explainLabel.setVisibility(View.GONE);
			explainText.setVisibility(View.GONE);
		}
		processText = (TextView) findViewById(R.id.lifeserviceitem_process);
		processLabel = (TextView) findViewById(R.id.lifeserviceitem_labprocess);
		if(service.getProcess().length() > 0)
			processText.setText(service.getProcess());
		else{
			processLabel.setVisibility(View.GONE);
			processText.setVisibility(View.GONE);
		}
		promiseText = (TextView) findViewById(R.id.lifeserviceitem_promise);
		promiseLabel = (TextView) findViewById(R.id.lifeserviceitem_labpromise);
		if(service.getPromise().length() > 0)
			promiseText.setText(service.getPromise());
		else{
			promiseLabel.setVisibility(View.GONE);
			promiseText.setVisibility(View.GONE);
		}
		
		headImage = (ImageView) findViewById(R.id.lifeserviceitem_headimg);
		buyButton = (Button) findViewById(R.id.lifeserviceitem_buy);
		buyButton.setOnClickListener(this);
		
		// getBasePic is passed with ImageOptions.createOptions(false) and an anonymous subclass of
		// SimpleImageLoadingListener whose two overrides set headImage's size and content.
		ImageLoader.getInstance().loadImage(service.getBasePic(), ImageOptions.createOptions(false), new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String uri, View view,Bitmap loadedImage) {
                super.onLoadingComplete(uri, view, loadedImage);
                // The override that receives a Bitmap sets the width to the screen width and
                // scales the height by the bitmap's aspect ratio. An 800×400 bitmap on a 1080-wide
                // screen gets 400 / 800 × 1080 = 540 pixels.
                int drawW = loadedImage.getWidth();
            	int drawH = loadedImage.getHeight();
    			
    			int realWindowW = BaseUi.screenSize.width;
    			
    			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) headImage.getLayoutParams();
    			linearParams.width = realWindowW;
    			// The float cast is needed because integer division would give 0 for any bitmap
    			// wider than it is tall.
    			linearParams.height = (int) (((float)drawH / drawW) * realWindowW);
    			
                headImage.setImageBitmap(loadedImage);
            }
            @Override
			public void onLoadingFailed(String uri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            	super.onLoadingFailed(uri, view, failReason);
            	int realWindowW = BaseUi.screenSize.width;
    			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) headImage.getLayoutParams();
    			linearParams.width = realWindowW;
    			linearParams.height = realWindowW;
            	headImage.setImageResource(R.drawable.fail_load);
			}
        });
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
			case R.id.lifeserviceitem_buy:{
				if(service == null){
					CommonUtils.showToast(this, "数据异常,请重新打开该界面");
					return;
				}
				LoadingDialog.show(this, "");
				// Flag 0 is how volleyResult recognises this reply; the loading dialog stays up
				// until then.
				requestVolley("N0053", 0, new String[][]{{"id", service.getId() + ""}}, false);
				break;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = (LifeService) getIntent().getSerializableExtra("lifeservice");
		
		initView(R.layout.activity_lifeserviceitem);
	}
	
	@Override
	protected void volleyResult(ResultBean result) {
		super.volleyResult(result);
		// Dismissed first so the dialog closes on every path, including failures.
		LoadingDialog.dismiss();
		
		ResponseParser response = new ResponseParser();
		response.handleResult(this, result);
		// Any state other than 1 goes to the action dialog, and no order screen opens.
		if(response.getState() != 1){
			IntentNavigator.showActionDialog(this, response);
			return;
		}
		switch(result.getFlag()){
			case 0:{
				try{
					JSONObject resposneObj = new JSONObject(result.getStr_result());
					String msg = resposneObj.getString("msg");
					if(msg.equals("ok")){
						Intent intent = new Intent(LifeServiceItemActivity.this, ShopOrderConfirmAcitivity.class);
						intent.putExtra("ordercode", resposneObj.getString("ordercode"));
						// This screen is not finished, so back from order confirmation returns to
						// the service details.
						startActivity(intent);
					}else{
						// Any msg other than "ok" is shown to the user as is.
						CommonUtils.showToast(LifeServiceItemActivity.this, msg);
					}
				}catch(Exception e){
					CommonUtils.showToast(LifeServiceItemActivity.this, "数据异常");
				}
				break;
			}
		}
	}
}
