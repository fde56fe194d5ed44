/*
 * Shows an order passed in through the intent and lets the user pay for it with one of two
 * options: index 0 builds and signs an Alipay parameter string and hands it to PayOrderTask on a
 * background thread, and index 1 asks the server for prepay fields and sends a PayReq through the
 * WeChat SDK. onCreate must read the order and pageFlag before initView, because initView fills
 * the screen from them. When the activity resumes with the stored pay flag set, it clears the flag
 * and re-queries the order by pageFlag. volleyResult then opens an order detail screen, a release
 * detail screen or PayConfirmActivity, depending on the state the server returns. The same
 * selectedIndex, pageFlag and orderInfo fields drive the click handling, the requests and the
 * result routing.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.base.BaseActivity;
import com.galbedor.powerhelp.crypto.RsaSigner;
import com.galbedor.powerhelp.util.DataCache;
import com.galbedor.powerhelp.util.LogUtil;
import com.galbedor.powerhelp.util.PrefsUtil;
import com.galbedor.powerhelp.util.ToastUtil;
import com.galbedor.powerhelp.model.ProductInfo;
import com.galbedor.powerhelp.model.ResponseWrapper;
import com.galbedor.powerhelp.model.UserInfo;
import com.galbedor.managepro.view.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayActivity extends BaseActivity {
	private TextView orderName, orderPrice, needPay, confirmButton;
	private LinearLayout aliLayout, wxLayout;
	/**
	 * Position in this list matches selectedIndex: element 0 is the Alipay row marker and element
	 * 1 is the WeChat row marker.
	 */
	private List<ImageView> selectImages;
	/**
	 * Starts at 0, so initView marks the first option selected before the user touches anything.
	 */
	private int selectedIndex = 0;
	/**
	 * Picks which query requestOrderByType sends and which branch of volleyResult parses the
	 * reply; 0 to 3 are order kinds and 4 and 5 are release queries.
	 */
	private int pageFlag;
	private ProductInfo orderInfo;
	private UserInfo resultProduct;
	private ProductInfo resultOrder;
	private TextView orderCode;
	Handler handler = new PayHandler(this);
	/**
	 * Created in initView; the WeChat branch of onClick and case 7 of volleyResult both use it.
	 */
	private com.tencent.mm.opensdk.openapi.IWXAPI wxApi;

	// -----------------支付宝支付------------------

	private void selectPayType(int index) {
		// Clicking the option that is already selected does nothing; otherwise the marker moves
		// from the old index to the new one.
		if (selectedIndex != index) {
			selectImages.get(selectedIndex).setSelected(false);
			selectImages.get(index).setSelected(true);
			selectedIndex = index;
		}
	}

	/**
	 * Forwards the original order and pageFlag, then finishes so Back does not return to this
	 * screen.
	 */
	private void startPayConfirm() {
		Intent intent = new Intent(this, PayConfirmActivity.class);
		intent.putExtra("pageFlag", pageFlag);
		intent.putExtra("orders", orderInfo);
		startActivity(intent);
		finish();
	}

	/**
	 * Signs the unencoded parameter string first and only then appends the encoded signature and
	 * sign type, so neither of those appended parts is part of the signed content.
	 */
	private void submitAliPay() {
		// 订单
		String orderInfo = buildOrderParams(this.orderInfo.getName(),
				this.orderInfo.getName(), this.orderInfo.getPrice() + "");

		// 对订单做RSA 签名
		String sign = signOrder(orderInfo);
		// URL encoding with UTF-8 does not fail in practice, since every Java platform must
		// support that charset; if it did, the raw signature would be sent unchanged.
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();

		LogUtil.log(payInfo);
		// Runs the payment call off the main thread so the UI is not blocked while it runs.
		PayOrderTask task = new PayOrderTask(this, payInfo);
		new Thread(task).start();
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		// Appended after the signature in submitAliPay, outside the signed text.
		return "sign_type=\"RSA\"";
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String signOrder(String content) {
		// The caller URL-encodes the returned signature before appending it.
		return RsaSigner.sign(content, "");
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	public String buildOrderParams(String subject, String body, String price) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + "ALIPAY_PARTNER_ID" + "\"";

		orderInfo += "";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + this.orderInfo.getCode() + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + "http://pay.example/notify_url.aspx" + "\"";

		// 接口名称
		orderInfo += "&service=" + "\"mobile.securitypay.pay\"";

		// 支付类型
		orderInfo += "&payment_type=" + "\"1\"";

		// 参数编码
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间为30分钟
		orderInfo += "&it_b_pay=\"30m\"";

		return orderInfo;
	}

	// ----------------查询对应类型的订单---------------------------------------------------------

	public void requestOrderByType() {
		// The request tag equals pageFlag, so the reply lands in the matching volleyResult case.
		// Cases 0 to 3 send the order id, while 4 and 5 send getStock() with type 0 or 1. Any
		// other pageFlag sends no request.
		switch (pageFlag) {
		case 0:
			requestVolley("307", 0, new String[][] { { "",
					orderInfo.getId() + "" } }, false, true);
			break;
		case 1:// 维修
			requestVolley("802", 1, new String[][] { { "",
					orderInfo.getId() + "" } }, false, true);
			break;
		case 2:
			requestVolley("803", 2, new String[][] { { "",
					orderInfo.getId() + "" } }, false, true);
			break;
		case 3:
			requestVolley("801", 3, new String[][] { { "",
					orderInfo.getId() + "" } }, false, true);
			break;
		case 4:
			requestVolley("708", 4, new String[][] {
					{ "", orderInfo.getStock() + "" }, { "type", "0" } },
					false, true);
			break;
		case 5:
			requestVolley("708", 5, new String[][] {
					{ "", orderInfo.getStock() + "" }, { "type", "1" } },
					false, true);
			break;
		}
	}

	@Override
	public void initView(int layoutID) {
		// Runs after onCreate has read orderInfo, which the text fields below depend on.
		super.initView(layoutID);
		setHeadBack("");

		orderName = (TextView) findViewById(R.id.pay_ordername);
		orderPrice = (TextView) findViewById(R.id.pay_orderprice);
		needPay = (TextView) findViewById(R.id.pay_orderneedpay);
		confirmButton = (Button) findViewById(R.id.pay_btn_confirm);
		orderCode = (TextView) findViewById(R.id.pay_ordercode);
		confirmButton.setOnClickListener(this);

		aliLayout = (LinearLayout) findViewById(R.id.pay_layout_ali);
		aliLayout.setOnClickListener(this);
		wxLayout = (LinearLayout) findViewById(R.id.pay_layout_wx);
		wxLayout.setOnClickListener(this);

		selectImages = new ArrayList<ImageView>();

		ImageView select1 = (ImageView) findViewById(R.id.pay_img_select1);
		selectImages.add(select1);
		ImageView select2 = (ImageView) findViewById(R.id.pay_img_select2);
		selectImages.add(select2);

		// Shows the default selection, which is index 0 unless selectedIndex was changed earlier.
		selectImages.get(selectedIndex).setSelected(true);

		orderName.setText(orderInfo.getName());
		orderPrice.setText(orderInfo.getPrice() + "");
		needPay.setText(orderInfo.getPrice() + "");
		orderCode.setText(orderInfo.getCode() + "");

		// ----------------微信------------------------------
		wxApi = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(this, "");
		wxApi.registerApp("");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only logs the codes; no result is acted on here.
		LogUtil.log(requestCode + "-----" + resultCode);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.pay_layout_ali:
			selectPayType(0);
			break;
		case R.id.pay_layout_wx:
			selectPayType(1);
			break;
		case R.id.pay_btn_confirm:
			// Index 0 starts the Alipay flow locally. Index 1 first checks that WeChat is
			// installed and that getWXAppSupportAPI() reaches the required level, and only then
			// asks the server for prepay data.
			if (selectedIndex == 0) {
				LoadingDialog.show(this, "");
				submitAliPay();
			} else if (selectedIndex == 1) {
				if (!wxApi.isWXAppInstalled()) {
					ToastUtil.show(this, "");
				} else if (wxApi.getWXAppSupportAPI() < 570425345) {
					ToastUtil.show(this, "微信版本过低,请升级最新版本微信");
				} else {

					LoadingDialog.show(this, "");
					// Tag 7 sends the reply to the PayReq branch of volleyResult.
					requestVolley("105", 7, new String[][] { { "ordercode",
							orderInfo.getCode() } }, false, true);
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initView because initView displays this order's name, price and code.
		orderInfo = (ProductInfo) getIntent().getSerializableExtra("orders");
		// Defaults to 0 when no flag is passed, which selects the first order query.
		pageFlag = getIntent().getIntExtra("pageFlag", 0);
		initView(R.layout.activity_pay);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before re-querying, so later resumes do not repeat the query unless
		// the flag is set again.
		boolean btnFlag = PrefsUtil.getBoolean(this, DataCache.payFlag);
		LogUtil.log("是否请求支付" + btnFlag);
		if (btnFlag) {
			PrefsUtil.putBoolean(this, DataCache.payFlag, false);
			// PayDelayTask runs about 100 ms later on the main thread, while the order query below
			// starts at once.
			new Handler().postDelayed(new PayDelayTask(this), 100);
			requestOrderByType();
		}
	}

	@Override
	protected void volleyResult(ResponseWrapper response) {
		super.volleyResult(response);
		// Any failed response dismisses the loading dialog and shows a toast instead of parsing.
		if (response.isSuccess()) {
			// The status code is the tag given to requestVolley: 0 to 5 come from
			// requestOrderByType and 7 comes from the WeChat confirm.
			switch (response.getStatusCode()) {
			case 0:
				try {
					JSONObject object = new JSONObject(response.getBody());
					// An rstate other than 1 skips parsing and goes straight to
					// PayConfirmActivity.
					if (object.getInt("rstate") == 1) {
						JSONArray orderArray = new JSONArray(object
								.getString("data"));
						resultOrder = new ProductInfo();
						// Only the first record is read; an empty array throws a JSONException,
						// which the catch below turns into a toast.
						JSONObject temp = orderArray.getJSONObject(0);
						resultOrder.setId(temp.getInt(""));
						resultOrder.setCode(temp.getString("code"));
						resultOrder.setName(temp.getString("warename"));
						resultOrder.setPrice(temp.getDouble("cost"));
						resultOrder.setBrand(temp.getString("ordertime"));
						resultOrder.setSales(temp.getInt("orderstate"));
						resultOrder.setDescription(temp.getString("paycode"));
						resultOrder.setUnit(temp.getString("ordertime"));
						resultOrder.setExtra(temp.getString("trancode"));
						resultOrder.setTag(temp.getString("sendtime"));
						resultOrder.setRemark(temp.getString("receivetime"));
						resultOrder.setCover(temp.getString("receivename"));
						resultOrder.setLink(temp.getString("receivetel"));
						resultOrder.setDetail(temp.getString("receiveaddress"));
						// orderstate is kept in the sales field. A value of 1 opens
						// OrderDetailActivity with the freshly parsed order and pageFlag 0; any
						// other value returns to PayConfirmActivity with the original order.
						if (resultOrder.getSales() == 1) {
							LoadingDialog.dismiss();
							Intent intent = new Intent(this,
									OrderDetailActivity.class);
							intent.putExtra("pageFlag", 0);
							Bundle bundle = new Bundle();
							bundle.putSerializable("orders", resultOrder);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						} else {
							LoadingDialog.dismiss();
							startPayConfirm();
						}
					} else {
						LoadingDialog.dismiss();
						startPayConfirm();
					}
				} catch (Exception e) {
					e.printStackTrace();
					LoadingDialog.dismiss();
					ToastUtil.show(this, "");
				}
				break;
			// Same flow as case 0, but the name comes from repairname and the payment type and
			// time are also stored; a state of 1 opens the detail screen with pageFlag 1.
			case 1:// 维修订单
				try {
					JSONObject object = new JSONObject(response.getBody());
					if (object.getInt("rstate") == 1) {
						JSONArray orderArray = new JSONArray(object
								.getString("data"));
						resultOrder = new ProductInfo();
						JSONObject temp = orderArray.getJSONObject(0);
						resultOrder.setId(temp.getInt(""));
						resultOrder.setCode(temp.getString("code"));
						resultOrder.setPrice(temp.getDouble("cost"));
						resultOrder.setName(temp.getString("repairname"));
						resultOrder.setBrand(temp.getString("ordertime"));
						resultOrder.setSales(temp.getInt("orderstate"));
						resultOrder.setImage(temp.getString("orderstate2"));
						resultOrder.setType(temp.getInt("paytype"));
						resultOrder.setDescription(temp.getString("paycode"));
						resultOrder.setUnit(temp.getString("paytime"));
						if (resultOrder.getSales() == 1) {
							LoadingDialog.dismiss();
							Intent intent = new Intent(this,
									OrderDetailActivity.class);
							intent.putExtra("pageFlag", 1);
							Bundle bundle = new Bundle();
							bundle.putSerializable("orders", resultOrder);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						} else {
							LoadingDialog.dismiss();
							startPayConfirm();
						}
					} else {
						LoadingDialog.dismiss();
						startPayConfirm();
					}
				} catch (Exception e) {
					e.printStackTrace();
					LoadingDialog.dismiss();
					ToastUtil.show(this, "");
				}
				break;
			// Same structure as case 1, with the name taken from roomname and pageFlag 2 passed
			// on.
			case 2:
				try {
					JSONObject object = new JSONObject(response.getBody());
					if (object.getInt("rstate") == 1) {
						JSONArray orderArray = new JSONArray(object
								.getString("data"));
						resultOrder = new ProductInfo();
						JSONObject temp = orderArray.getJSONObject(0);
						resultOrder.setId(temp.getInt(""));
						resultOrder.setCode(temp.getString("code"));
						resultOrder.setPrice(temp.getDouble("cost"));
						resultOrder.setName(temp.getString("roomname"));
						resultOrder.setBrand(temp.getString("ordertime"));
						resultOrder.setSales(temp.getInt("orderstate"));
						resultOrder.setImage(temp.getString("orderstate2"));
						resultOrder.setType(temp.getInt("paytype"));
						resultOrder.setDescription(temp.getString("paycode"));
						resultOrder.setUnit(temp.getString("paytime"));
						if (resultOrder.getSales() == 1) {
							LoadingDialog.dismiss();
							Intent intent = new Intent(this,
									OrderDetailActivity.class);
							intent.putExtra("pageFlag", 2);
							Bundle bundle = new Bundle();
							bundle.putSerializable("orders", resultOrder);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						} else {
							LoadingDialog.dismiss();
							startPayConfirm();
						}
					} else {
						LoadingDialog.dismiss();
						startPayConfirm();
					}
				} catch (Exception e) {
					e.printStackTrace();
					LoadingDialog.dismiss();
					ToastUtil.show(this, "");
				}
				break;
			// Same structure as case 1, with the name taken from projectname and pageFlag 3 passed
			// on.
			case 3:
				try {
					JSONObject object = new JSONObject(response.getBody());
					if (object.getInt("rstate") == 1) {
						JSONArray orderArray = new JSONArray(object
								.getString("data"));
						resultOrder = new ProductInfo();
						JSONObject temp = orderArray.getJSONObject(0);
						resultOrder.setId(temp.getInt(""));
						resultOrder.setCode(temp.getString("code"));
						resultOrder.setPrice(temp.getDouble("cost"));
						resultOrder.setName(temp.getString("projectname"));
						resultOrder.setBrand(temp.getString("ordertime"));
						resultOrder.setSales(temp.getInt("orderstate"));
						resultOrder.setImage(temp.getString("orderstate2"));
						resultOrder.setType(temp.getInt("paytype"));
						resultOrder.setDescription(temp.getString("paycode"));
						resultOrder.setUnit(temp.getString("paytime"));
						if (resultOrder.getSales() == 1) {
							LoadingDialog.dismiss();
							Intent intent = new Intent(this,
									OrderDetailActivity.class);
							intent.putExtra("pageFlag", 3);
							Bundle bundle = new Bundle();
							bundle.putSerializable("orders", resultOrder);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						} else {
							LoadingDialog.dismiss();
							startPayConfirm();
						}
					} else {
						LoadingDialog.dismiss();
						startPayConfirm();
					}

				} catch (Exception e) {
					e.printStackTrace();
					LoadingDialog.dismiss();
					ToastUtil.show(this, "");
				}
				break;
			case 4:
			case 5:
			case 6:
				// Parses a release record into a UserInfo through setters whose names do not match
				// the JSON keys, for example sortname goes into setName and linktel into
				// setCompany. Most string values pass through ToastUtil.clean first.
				try {
					JSONObject object = new JSONObject(response.getBody());
					if (object.getInt("rstate") == 1) {
						JSONArray array = new JSONArray(object
								.getString("data"));
						JSONObject temp = array.getJSONObject(0);
						resultProduct = new UserInfo();
						resultProduct.setUserId(temp.getInt(""));
						resultProduct.setLevel(temp.getInt("sortid"));
						resultProduct.setName(ToastUtil.clean(temp
								.getString("sortname")));
						resultProduct.setPhone(ToastUtil.clean(temp
								.getString("name")));
						resultProduct.setEmail(ToastUtil.clean(temp
								.getString("brand")));
						resultProduct.setAddress(ToastUtil.clean(temp
								.getString("spec")));
						resultProduct.setAvatar(ToastUtil.clean(temp
								.getString("production")));
						resultProduct.setCity(ToastUtil.clean(temp
								.getString("price")));
						resultProduct.setNickname(ToastUtil.clean(temp
								.getString("pics")));
						resultProduct.setGender(ToastUtil.clean(temp
								.getString("intro")));
						resultProduct.setAge(temp.getInt("checkstate"));
						resultProduct.setSignature(ToastUtil.clean(temp
								.getString("checkresult")));
						resultProduct.setScore(temp.getInt("checkid"));
						resultProduct
								.setBio(temp.getString("checktime"));
						resultProduct.setAvatarUrl(temp
								.getString("enddate"));
						resultProduct.setTitle(ToastUtil.clean(temp
								.getString("uptime")));
						resultProduct.setPoints(temp.getInt("releasestate"));
						resultProduct.setToken(ToastUtil.clean(temp
								.getString("areas")));
						resultProduct.setRegion(ToastUtil.clean(temp
								.getString("location")));
						// Only pageFlag 5 reads oldnotic and certifystate; for flag 4, missing
						// keys would not cause an error here.
						if (pageFlag == 5) {
							resultProduct.setJob(ToastUtil.clean(temp
									.getString("oldnotic")));
							resultProduct.setRank(temp.getInt("certifystate"));
						}
						resultProduct
								.setWebsite(ToastUtil.clean(temp
										.getString("linker")));
						resultProduct.setCompany(ToastUtil.clean(temp
								.getString("linktel")));
						resultProduct.setBirthday(ToastUtil.clean(temp
								.getString("linkaddress")));
						// releasestate is kept in points. A value of 3 opens
						// ReleaseDetailActivity; anything else returns to PayConfirmActivity.
						if (resultProduct.getPoints() == 3) {
							LoadingDialog.dismiss();
							Intent intent = new Intent(this,
									ReleaseDetailActivity.class);
							// Maps the query flag to the detail screen's flag: pageFlag 4 becomes
							// 1 and 5 becomes 2.
							intent.putExtra("pageFlag", pageFlag - 3);
							Bundle bundle = new Bundle();
							bundle.putSerializable("modifyRelease",
									resultProduct);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						} else {
							LoadingDialog.dismiss();
							startPayConfirm();
						}
					} else {
						LoadingDialog.dismiss();
						startPayConfirm();
					}
				} catch (Exception e) {
					e.printStackTrace();
					LoadingDialog.dismiss();
					ToastUtil.show(this, "");
				}
				break;
			case 7:
				try {
					JSONObject object = new JSONObject(response.getBody());
					LogUtil.log(response.getBody());
					if (object.getInt("rstate") == 1) {
						JSONArray array = new JSONArray(object
								.getString("data"));
						// An empty data array only dismisses the dialog and logs, so no payment is
						// started and the user sees no message.
						if (array.length() == 0) {
							LoadingDialog.dismiss();
							LogUtil.log("");
						} else {
							LoadingDialog.dismiss();
							// Clears the pay flag before handing off to WeChat.
							PrefsUtil.putBoolean(this, DataCache.payFlag, false);
							JSONObject temp = array.getJSONObject(0);
							// Copies the seven fields of the first record into a PayReq; sendReq
							// hands the request to the WeChat app.
							com.tencent.mm.opensdk.modelpay.PayReq req = new com.tencent.mm.opensdk.modelpay.PayReq();
							req.appId = temp.getString("appid");
							req.partnerId = temp.getString("partnerid");
							req.prepayId = temp.getString("prepayid");
							req.packageValue = temp.getString("package");
							req.nonceStr = temp.getString("noncestr");
							req.timeStamp = temp.getString("timestamp");
							req.sign = temp.getString("sign");
							wxApi.sendReq(req);
						}
					} else {
						LoadingDialog.dismiss();
						ToastUtil.show(this, "");
					}
				} catch (Exception e) {
					// A parse error here dismisses the dialog without a toast, unlike the order
					// cases above.
					LoadingDialog.dismiss();
					e.printStackTrace();
				}
				break;
			}
		} else {
			LoadingDialog.dismiss();
			ToastUtil.show(
					this,
					"");
		}
	}

}
