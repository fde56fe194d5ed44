/*
 * Runs the payment screen for one order: it loads the order by the code passed in the Intent,
 * shows its amounts and the payment methods the server allows, and starts an Alipay, WeChat or
 * bank web-page payment. Every server call goes through requestVolley with a numeric flag, and
 * volleyResult switches on that same flag to handle the reply. A reply may start the next step.
 * Each payment path ends by re-checking the order with requestPayStep(1), which opens either the
 * result screen or PayConfirmActivity. The voucher flow fetches vouchers, lets the user pick one
 * in ListSelectActivity, then reloads the amounts.
 */
package com.galbedor.managepro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galbedor.managepro.R;
import com.galbedor.managepro.alipay.PayResult;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.config.BaseUrls;
import com.galbedor.managepro.data.ListSelect;
import com.galbedor.managepro.data.Orders;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.data.Voucher;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.PreferenceUtil;
import com.galbedor.managepro.view.LoadingDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shares the fields order, orderCode, selectedPayIndex and vouchers between the click,
 * network-reply and activity-result callbacks, all of which run on the main thread.
 */
public class PayAppActivity extends BaseActivity {

    public static String defaultString = "";

    /**
     * Receives the Alipay result map posted from the worker thread in startAlipay as what 0. It is
     * created during field initialisation on the main thread, so handleMessage runs on the main
     * thread and may touch views.
     */
    private Handler payHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    LoadingDialog.dismiss();
                    // The unchecked cast relies on startAlipay always putting the Map returned by
                    // payV2 into msg.obj.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    CommonUtils.debugLog("验证信息:" + resultInfo + "----" + resultStatus);

                    // resultStatus 为9000或8000时向服务器核验订单是否支付成功
                    if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")) {
                        // Whatever the client reports, the server decides whether the order is
                        // paid; requestPayStep(1) also shows the loading dialog again for that
                        // check.
                        requestPayStep(1);
                    } else {
                        CommonUtils.showToast(PayAppActivity.this, "支付失败");
                    }
                    break;
            }
        }
    };

    //调起支付宝支付
    private void startAlipay(final String payInfo) {

        // payV2 blocks until the Alipay flow returns, so it runs on a new plain thread and only
        // the result is handed back through payHandler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PayAppActivity.this);
                Map<String, String> result = alipay.payV2(payInfo, true);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Order code read from the launching Intent. The N0043, N0058 and N0047 requests and
     * PayConfirmActivity use it, while the payment requests use order.getCode() from the server
     * reply.
     */
    private String orderCode;

    /**
     * Stays null until a flag 0 or flag 5 reply succeeds. A failed reply keeps the previous
     * object, and the confirm button checks for null before it reads the object.
     */
    private Orders order;

    private TextView orderNameView, orderPriceView, orderNeedPayView, orderCodeView;

    private TextView confirmButton;

    private LinearLayout aliPayLayout, wxPayLayout,cmbPayLayout;

    /**
     * Selection marks in fixed order: index 0 is Alipay, 1 is WeChat and 2 is the bank web
     * payment. This must match the indexes used in onClick and selectPayWay.
     */
    private List<ImageView> payImageViews;

    /**
     * Index into payImageViews. At 0 the Alipay mark is selected in initView, so Alipay is the
     * method used if the user taps nothing.
     */
    private int selectedPayIndex = 0; //选择的支付方式

    /**
     * Read from the Intent with default 0. It picks the branch in gotoOrderResult and is forwarded
     * unchanged to PayConfirmActivity.
     */
    private int pageFlag;

    private IWXAPI wxApi;

    private RelativeLayout voucherLayout;

    private TextView voucherNameView;

    /**
     * Set to an empty list in initView so getVoucherName can loop over it before any voucher reply
     * arrives. Replies with flags 3, 4 and 7 replace it with a new list.
     */
    private List<Voucher> vouchers; //用户拥有的优惠券

    /**
     * Rebuilt on each showVoucherList call. The first entry is always the id 0 "no voucher"
     * choice, followed by the vouchers the order total qualifies for.
     */
    private List<ListSelect> voucherSelectList; //优惠券选择列表

    //进入确认支付界面
    private void gotoPayConfirm() {
        // Hands the unconfirmed order to PayConfirmActivity with the same ordercode and pageFlag,
        // then closes this screen so Back does not return to a stale payment page.
        Intent intent = new Intent(PayAppActivity.this, PayConfirmActivity.class);
        intent.putExtra("pageFlag", pageFlag);
        intent.putExtra("ordercode", orderCode);
        startActivity(intent);
        finish();
    }

    //选择支付方式
    private void selectPayWay(int index) {
        // Only acts when the index changes, clearing the old mark before setting the new one, so
        // exactly one ImageView stays selected. Selecting the current index does nothing.
        if (selectedPayIndex != index) {
            payImageViews.get(selectedPayIndex).setSelected(false);
            payImageViews.get(index).setSelected(true);
            selectedPayIndex = index;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Intent extras must be read before initView and requestPayStep(0), because the first
        // request sends orderCode.
        orderCode = getIntent().getStringExtra("ordercode");
        pageFlag = getIntent().getIntExtra("pageFlag", 0);
        initView(R.layout.activity_apppay);
        // Starts the load of the order. Its flag 0 reply fills the screen or goes straight to the
        // result if the order is already paid.
        requestPayStep(0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //微信支付结果校对和提示
        if (PreferenceUtil.getBooleanPreference(PayAppActivity.this, "wx_result")) {
            // Clears the flag before checking, so a single WeChat return triggers only one payment
            // check even if onResume runs again.
            PreferenceUtil.setBooleanPreference(PayAppActivity.this, "wx_result", false);
            Handler handler = new Handler();
            // Posted to a new main-thread Handler after 100 ms instead of running inline. It shows
            // the "confirming payment result" dialog and asks the server for the order state.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.show(PayAppActivity.this, "支付结果确认中");
                    requestPayStep(1);
                }
            }, 100);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void initView(int layoutResID) {
        // Binds the views and sets this activity as the click listener for the three method rows,
        // the confirm button and the voucher name. onClick dispatches on the view id.
        super.initView(layoutResID);
        setHeadBack(true);
        ((TextView) findViewById(R.id.head_title)).setText("订单支付");
        orderNameView = (TextView) findViewById(R.id.pay_ordername);
        orderPriceView = (TextView) findViewById(R.id.pay_orderprice);
        orderNeedPayView = (TextView) findViewById(R.id.pay_orderneedpay);
        // The view is cast to Button but kept in a TextView field, which is valid because Button
        // extends TextView. Only setOnClickListener is used on it.
        confirmButton = (Button) findViewById(R.id.pay_btn_confirm);
        orderCodeView = (TextView) findViewById(R.id.pay_ordercode);
        confirmButton.setOnClickListener(this);
        aliPayLayout = (LinearLayout) findViewById(R.id.pay_layout_ali);
        aliPayLayout.setOnClickListener(this);
        wxPayLayout = (LinearLayout) findViewById(R.id.pay_layout_wx);
        wxPayLayout.setOnClickListener(this);
        cmbPayLayout=(LinearLayout)findViewById(R.id.pay_layout_cmb);
        cmbPayLayout.setOnClickListener(this);
        payImageViews = new ArrayList<>();
        ImageView aliImage = (ImageView) findViewById(R.id.pay_img_select1);
        payImageViews.add(aliImage);
        ImageView wxImage = (ImageView) findViewById(R.id.pay_img_select2);
        payImageViews.add(wxImage);
        ImageView cmbImage=(ImageView)findViewById(R.id.pay_img_select3);
        payImageViews.add(cmbImage);  //智慧e付
        // Marks the initial selection (index 0, Alipay) so the UI matches selectedPayIndex before
        // any tap.
        payImageViews.get(selectedPayIndex).setSelected(true);
        voucherLayout = (RelativeLayout) findViewById(R.id.layout_orderconfirm_voucher);
        voucherNameView = (TextView) findViewById(R.id.orderconfirm_vouchername);
        voucherNameView.setOnClickListener(this);

        // Starts empty, so before a voucher reply getVoucherName returns its default label.
        vouchers = new ArrayList<>();
    }

    @Override
    protected void volleyResult(ResultBean resultBean) {
        super.volleyResult(resultBean);
        // Flags 6, 8 and 9 keep the loading dialog open because their success path continues into
        // a payment step. Each of those branches dismisses the dialog itself when it fails, and
        // the WeChat branch also dismisses it before launching the app.
        if (resultBean.getFlag() != 6 && resultBean.getFlag() != 8 && resultBean.getFlag() != 9)
            LoadingDialog.dismiss();

        // On a transport failure no branch runs. The dialog for flags 6, 8 and 9 was not dismissed
        // above, so it stays open.
        if (!resultBean.isSucceed()) {
            CommonUtils.showToast(this, "网络异常,请检测网络链接");
            return;
        }
        CommonUtils.debugLog("服务器返回的数据:" + resultBean.getStr_result());
        // Each case handles the reply to the requestVolley call made with the same flag value, the
        // second argument at the call sites in this class.
        switch (resultBean.getFlag()) {
            case 0: //获取订单信息
                try {
                    JSONObject orderObject = new JSONObject(resultBean.getStr_result());
                    String msg = orderObject.getString("msg");
                    if (msg.equals("ok")) {
                        // A new Orders object is built from scratch. Any required key that is
                        // missing (total, moneyName, payment, the three PaySelect values and so
                        // on) makes getString or getInt throw, and the catch below shows the data
                        // error toast.
                        order = new Orders();
                        order.setCode(orderObject.getString("ordercode"));
                        order.setTotalMoney(orderObject.getDouble("total"));
                        order.setName(orderObject.getString("title"));
                        order.setOrderstate(orderObject.getInt("orderstate"));
                        order.setNeedPay(orderObject.getDouble("needpay"));
                        //订单货币单位
                        order.setMoneyName(orderObject.getString("moneyName"));
                        // A payment value of 1 makes the confirm button call O0005 instead of any
                        // of the three payment methods.
                        order.setPayMent(orderObject.getInt("payment"));
                        //获取用于查看代金券的key
                        if (orderObject.has("vkey"))
                            order.setVkey(orderObject.getInt("vkey"));
                        else
                            order.setVkey(0);

                        // An order already paid skips the screen setup and goes straight to
                        // gotoOrderResult, so no views are filled in that case.
                        if (orderObject.getInt("orderstate") > 0) {
                            gotoOrderResult();
                            return;
                        }

                        //vkey大于0时显示代金券选项
                        if (order.getVkey() > 0)
                            voucherLayout.setVisibility(View.VISIBLE);

                        orderCodeView.setText(order.getCode());
                        orderNameView.setText(order.getName());
                        orderPriceView.setText(order.getTotalMoney() + order.getMoneyName());
                        orderNeedPayView.setText(order.getNeedPay() + order.getMoneyName());

                        //根据返回数据显示可用的支付方式
                        int wxPaySelect = orderObject.getInt("wxPaySelect");
                        int aliPaySelect = orderObject.getInt("aliPaySelect");
                        int cmbPaySelect=orderObject.getInt("cmbPaySelect");
                        // A negative value hides a method row and zero or more shows it. For
                        // example, wxPaySelect -1 with aliPaySelect 0 leaves only Alipay and the
                        // bank row visible, if cmbPaySelect is also zero or more.
                        if (wxPaySelect < 0)
                            wxPayLayout.setVisibility(View.GONE);
                        else
                            wxPayLayout.setVisibility(View.VISIBLE);
                        if (aliPaySelect < 0)
                            aliPayLayout.setVisibility(View.GONE);
                        else
                            aliPayLayout.setVisibility(View.VISIBLE);
                        if (cmbPaySelect < 0)
                            cmbPayLayout.setVisibility(View.GONE);
                        else
                            cmbPayLayout.setVisibility(View.VISIBLE);
                    } else {
                        CommonUtils.showNoticeDialog(this, orderObject.getString("msg"), null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.showToast(PayAppActivity.this, "数据异常,请重试或联系平台服务人员");
                }

                break;
            case 1: //通过code获取订单的支付状态,判断是否支付成功
                try {
                    JSONObject jsonObject = new JSONObject(resultBean.getStr_result());
                    // Only an ok reply with orderstate above 0 counts as paid. Every other outcome
                    // goes to PayConfirmActivity: an unpaid state, an error msg (after a toast) or
                    // a parse exception.
                    if (jsonObject.getString("msg").equals("ok")) {
                        if (jsonObject.getInt("orderstate") > 0)
                            gotoOrderResult();
                        else
                            gotoPayConfirm(); //跳转到支付验证界面
                    } else {
                        CommonUtils.showToast(this, jsonObject.getString("msg"));
                        gotoPayConfirm();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    gotoPayConfirm();
                }
                break;

            case 2:
                try {
                    JSONObject json = new JSONObject(resultBean.getStr_result());
                    String msg = json.getString("msg");

                    if (msg.equals("ok")) {
                        // The activity closes with RESULT_OK only when the user dismisses the
                        // notice dialog, not when the reply arrives.
                        CommonUtils.showNoticeDialog(PayAppActivity.this, "下单成功,我们会尽快为您派单", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    } else
                        CommonUtils.showToast(this, msg);
                } catch (Exception e) {
                    CommonUtils.showToast(this, e.getMessage());
                }
                break;
            case 3: //获取代金券列表
                try {
                    JSONObject vouchObject = new JSONObject(resultBean.getStr_result());
                    String msg = vouchObject.getString("msg");
                    if (msg.equals("ok")) {
                        // The data field is read as a string and parsed again as a JSONArray.
                        // Every voucher element must have all five keys or the whole list is
                        // dropped and the exception message is toasted.
                        JSONArray array = new JSONArray(vouchObject.getString("data"));
                        vouchers = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            Voucher voucher = new Voucher();
                            voucher.setId(array.getJSONObject(i).getInt("id"));
                            voucher.setName(array.getJSONObject(i).getString("name"));
                            voucher.setPrice(array.getJSONObject(i).getDouble("price"));
                            voucher.setQuota(array.getJSONObject(i).getDouble("quota"));
                            voucher.setNotic(array.getJSONObject(i).getString("notic"));
                            vouchers.add(voucher);
                        }

                        // showVoucherList decides whether to show a "no vouchers" notice or open
                        // the selection screen. Flags 3, 4 and 7 all parse the same way and all
                        // end here.
                        showVoucherList();

                    } else {
                        CommonUtils.showToast(this, msg);
                    }
                } catch (Exception e) {
                    CommonUtils.showToast(this, e.getMessage());
                }
                break;
            case 4: //获取代金券列表,用于展示列表
                try {
                    JSONObject vouchObject = new JSONObject(resultBean.getStr_result());
                    String msg = vouchObject.getString("msg");
                    if (msg.equals("ok")) {
                        JSONArray array = new JSONArray(vouchObject.getString("data"));

                        vouchers = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            Voucher voucher = new Voucher();
                            voucher.setId(array.getJSONObject(i).getInt("id"));
                            voucher.setName(array.getJSONObject(i).getString("name"));
                            voucher.setPrice(array.getJSONObject(i).getDouble("price"));
                            voucher.setQuota(array.getJSONObject(i).getDouble("quota"));
                            voucher.setNotic(array.getJSONObject(i).getString("notic"));
                            vouchers.add(voucher);
                        }

                        showVoucherList();

                    } else {
                        CommonUtils.showToast(this, msg);
                    }
                } catch (Exception e) {
                    CommonUtils.showToast(this, e.getMessage());
                }
                break;

            case 5: //代金券使用后返回的数据,刷新界面
                try {
                    JSONObject orderObject = new JSONObject(resultBean.getStr_result());
                    String msg = orderObject.getString("msg");
                    if (msg.equals("ok")) {
                        // Rebuilds the order with the discounted amounts from the N0047 voucher
                        // request sent in onActivityResult. Unlike flag 0, this branch does not
                        // re-check orderstate or change which voucher and payment rows are
                        // visible.
                        Orders order = new Orders();
                        order.setCode(orderObject.getString("ordercode"));
                        order.setTotalMoney(orderObject.getDouble("total"));
                        order.setName(orderObject.getString("title"));
                        order.setOrderstate(orderObject.getInt("orderstate"));
                        order.setNeedPay(orderObject.getDouble("needpay"));
                        //订单货币单位
                        order.setMoneyName(orderObject.has("moneyName") ? orderObject.getString("moneyName") : "元");
                        order.setPayMent(orderObject.has("payment") ? orderObject.getInt("payment") : 0);
                        //获取用于查看代金券的key
                        if (orderObject.has("vkey"))
                            order.setVkey(orderObject.getInt("vkey"));
                        else
                            order.setVkey(0);
                        this.order = order;

                        // Only the four text views are refreshed. The chosen voucher name was
                        // already set in onActivityResult before this request went out.
                        orderCodeView.setText(order.getCode());
                        orderNameView.setText(order.getName());
                        orderPriceView.setText(order.getTotalMoney() + order.getMoneyName());
                        orderNeedPayView.setText(order.getNeedPay() + order.getMoneyName());

                    } else {
                        CommonUtils.showToast(this, orderObject.getString("msg"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.showToast(PayAppActivity.this, "数据异常,请重试或联系平台服务人员");
                }
                break;

            case 6: //调起微信支付
                try {
                    JSONObject jsonObject = new JSONObject(resultBean.getStr_result());
                    String msg = jsonObject.getString("msg");
                    if (msg.equals("ok")) {
                        JSONArray payarray = new JSONArray(jsonObject.getString("data"));
                        // An ok reply with an empty data array only logs a message and dismisses
                        // the dialog. The user sees no error and no payment starts.
                        if (payarray.length() == 0) {
                            //支付参数有问题
                            LoadingDialog.dismiss();
                            CommonUtils.debugLog("数据异常");
                        } else {
                            LoadingDialog.dismiss();
                            // Clears the WeChat result flag before launching WeChat. onResume then
                            // triggers a server check only if the flag is set to true after this
                            // point.
                            PreferenceUtil.setBooleanPreference(this, "wx_result", false);
                            JSONObject payJsonObject = payarray.getJSONObject(0);
                            // Only the first element of data is used. The same appid creates and
                            // registers the IWXAPI and fills PayReq.appId, and the other fields
                            // are copied one to one from the reply keys.
                            wxApi = WXAPIFactory.createWXAPI(PayAppActivity.this, payJsonObject.getString("appid"));
                            wxApi.registerApp(payJsonObject.getString("appid"));
                            PayReq request = new PayReq();
                            request.appId = payJsonObject.getString("appid");
                            request.partnerId = payJsonObject.getString("partnerid");
                            request.prepayId = payJsonObject.getString("prepayid");
                            request.packageValue = payJsonObject.getString("package");
                            request.nonceStr = payJsonObject.getString("noncestr");
                            request.timeStamp = payJsonObject.getString("timestamp");
                            request.sign = payJsonObject.getString("sign");
                            // After sendReq the loading dialog is already closed. The result comes
                            // back only through the wx_result preference that onResume checks.
                            wxApi.sendReq(request);
                        }
                    } else {
                        LoadingDialog.dismiss();
                        CommonUtils.showToast(this, "支付异常,请重试");
                    }
                } catch (Exception e) {
                    LoadingDialog.dismiss();
                    e.printStackTrace();
                }
                break;
            case 7:
                //获取代金券列表,用于展示列表
                try {
                    JSONObject vouchObject = new JSONObject(resultBean.getStr_result());
                    String msg = vouchObject.getString("msg");
                    if (msg.equals("ok")) {
                        JSONArray array = new JSONArray(vouchObject.getString("data"));

                        vouchers = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            Voucher voucher = new Voucher();
                            voucher.setId(array.getJSONObject(i).getInt("id"));
                            voucher.setName(array.getJSONObject(i).getString("name"));
                            voucher.setPrice(array.getJSONObject(i).getDouble("price"));
                            voucher.setQuota(array.getJSONObject(i).getDouble("quota"));
                            voucher.setNotic(array.getJSONObject(i).getString("notic"));
                            vouchers.add(voucher);
                        }

                        showVoucherList();

                    } else {
                        CommonUtils.showToast(this, msg);
                    }
                } catch (Exception e) {
                    CommonUtils.showToast(this, e.getMessage());
                }
                break;
            case 8:
                try {
                    JSONObject obj = new JSONObject(resultBean.getStr_result());
                    if (obj.getString("msg").equals("ok")) {
                        final String orderInfo = obj.getString("payInfo");
                        // The server-signed payInfo string goes unchanged to payV2. The loading
                        // dialog stays open until payHandler dismisses it.
                        startAlipay(orderInfo);
                    } else {
                        LoadingDialog.dismiss();
                        CommonUtils.showToast(this, "支付异常,请重试");
                    }
                } catch (Exception e) {
                    LoadingDialog.dismiss();
                    e.printStackTrace();
                }
                break;
            case 9:
                try {
                    JSONObject obj = new JSONObject(resultBean.getStr_result());
                    if (obj.getString("msg").equals("ok")) {
                        // After an ok reply for a payment value of 1, the order state is checked
                        // with N0058 just like after the other payment methods. requestPayStep
                        // shows the loading dialog again.
                        requestPayStep(1);

                    } else {
                        LoadingDialog.dismiss();
                        CommonUtils.showToast(this, obj.getString("msg"));
                    }
                } catch (Exception e) {
                    LoadingDialog.dismiss();
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Linear search by id that returns the name of the first match. The label "未使用" is returned
     * when nothing matches, which for example covers the id 0 "no voucher" choice whenever no
     * fetched voucher has id 0.
     */
    private String getVoucherName(int id) {
        String result = "未使用";
        for (Voucher voucher : vouchers) {
            if (voucher.getId() == id) {
                result = voucher.getName();
                break;
            }
        }
        return result;
    }

    //显示代金券选择列表
    private void showVoucherList() {
        // An empty reply shows the notice without building a list. The same notice shows further
        // down when every voucher is filtered out.
        if (vouchers.size() == 0) {
            CommonUtils.showNoticeDialog(PayAppActivity.this, "没有可用的代金券", null);
        } else {
            voucherSelectList = new ArrayList<>();
            // The id 0 entry is always first, so the user can pick no voucher. In onActivityResult
            // that id is still sent to N0047.
            ListSelect emptySelect = new ListSelect();
            emptySelect.setId(0);
            emptySelect.setName("不适用代金券");
            voucherSelectList.add(emptySelect);
            for (Voucher voucher : vouchers) {
                // A voucher is offered only when the order total reaches its quota. For example, a
                // total of 80 with a quota of 100 skips the voucher, while a total of 100 with a
                // quota of 100 keeps it. The check reads order, so it needs a loaded order.
                if (order.getTotalMoney() < voucher.getQuota())
                    continue;
                ListSelect listSelect = new ListSelect();
                listSelect.setId(voucher.getId());
                listSelect.setName(voucher.getName());
                listSelect.setNotic(voucher.getNotic());
                voucherSelectList.add(listSelect);
            }
            // A size of 1 means only the id 0 entry is left, so nothing usable qualified.
            if (voucherSelectList.size() == 1) {
                CommonUtils.showNoticeDialog(PayAppActivity.this, "没有可用的代金券", null);
            } else {
                Intent intent = new Intent(PayAppActivity.this, ListSelectActivity.class);
                Bundle bnd = new Bundle();
                bnd.putBoolean("single", true);
                bnd.putInt("flag", 1);
                bnd.putSerializable("pagedata", (Serializable) voucherSelectList);
                intent.putExtras(bnd);

                // Request code 1 sends the picked ids back to onActivityResult case 1. The list is
                // passed as a Serializable cast of the ArrayList built above.
                startActivityForResult(intent, 1);
            }
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns are ignored for both request codes. This includes the bank
        // page: it leads to a payment check only if CmbPayActivity finishes with RESULT_OK.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case 1: //从列表返回的数据
                // Only the first selected id is used, and an empty list leaves the voucher and the
                // amounts unchanged.
                ArrayList<Integer> selectIds = data.getIntegerArrayListExtra("selectId");
                if (selectIds.size() > 0) {
                    int voucherId = selectIds.get(0);
                    voucherNameView.setText(getVoucherName(voucherId));
                    //通过代金券ID获取代金券使用后的金额以及刷新界面
                    LoadingDialog.show(PayAppActivity.this, "");
                    // Sends the order code and the chosen voucher id. The flag 5 reply rebuilds
                    // order with the new amounts.
                    requestVolley("N0047", 5, new String[][]{
                            {"code", orderCode},
                            {"voucherId", "" + voucherId}
                    }, false);
                }
                break;
            case 2: //从网页支付返回,核验订单支付状态
                // After the bank web page closes with RESULT_OK, the order state is checked on the
                // server rather than trusted from the page.
                requestPayStep(1);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.pay_layout_ali: //支付宝支付
                selectPayWay(0);
                break;
            case R.id.pay_layout_wx: //微信
                selectPayWay(1);
                break;
            case R.id.pay_layout_cmb:  //智慧e付
                selectPayWay(2);
                break;
            case R.id.pay_btn_confirm: //确认支付
                // The guards stop a tap before the order has loaded and a second payment of an
                // order already marked paid.
                if (order == null) {
                    CommonUtils.showNoticeDialog(PayAppActivity.this, "订单获取失败", null);
                    return;
                }
                if (order.getOrderstate() > 0) {
                    CommonUtils.showNoticeDialog(PayAppActivity.this, "订单已支付,请勿重复支付", null);
                    return;
                }
                // A payment value of 1 overrides the chosen method: one O0005 call (flag 9)
                // settles the order, and a successful reply leads to the N0058 check.
                if (order.getPayMent() == 1) {
                    LoadingDialog.show(PayAppActivity.this, "支付中");
                    requestVolley("O0005", 9, new String[][]{
                            {"code", order.getCode()}
                    }, false);
                } else {
                    // Only the selected index matters here. Alipay goes through O0004 and flag 8
                    // to startAlipay, and WeChat goes through O0006 and flag 6 to sendReq.
                    if (selectedPayIndex == 0) {
                        //支付宝支付
                        LoadingDialog.show(PayAppActivity.this, "支付中");
                        requestVolley("O0004", 8, new String[][]{
                                {"ordercode", order.getCode()}
                        }, false);
                    } else if (selectedPayIndex == 1) {
                        //微信支付
                        LoadingDialog.show(PayAppActivity.this, "支付中");
                        requestVolley("O0006", 6, new String[][]{
                                {"ordercode", order.getCode()}
                        }, false);
                    } else if(selectedPayIndex == 2){
                        //智慧e付,银行网页支付
                        Intent intent=new Intent(PayAppActivity.this, CmbPayActivity.class);
                        // The bank payment opens a web page built from BaseUrls.baseUrl and the
                        // order code in the ocode query parameter, with no request made first.
                        intent.putExtra("url", BaseUrls.baseUrl+  "/CMB/Pay.aspx?ocode="+order.getCode());
                        // Request code 2 routes the return to the payment check in
                        // onActivityResult.
                        startActivityForResult(intent,2);
                    }

                }
                break;
            case R.id.orderconfirm_vouchername: //查看优惠券列表
                // Step 7 sends order.getVkey() as the voucher type. The voucher name view is
                // clickable, but the row holding it is shown only when vkey is above 0.
                requestPayStep(7);
                break;
        }
    }

    //获取数据请求步骤
    public void requestPayStep(int step) {
        // Every step shows the loading dialog first, and volleyResult dismisses it for every flag
        // except 6, 8 and 9.
        LoadingDialog.show(PayAppActivity.this, "");
        switch (step) {
            case 0: //获取订单信息
                requestVolley("N0043", 0, new String[][]{
                        {"code", orderCode}
                }, false);
                break;
            case 1: //核验订单是否支付完毕

                // This is the single payment check that the Alipay, WeChat, bank page and O0005
                // paths all end in. Its flag 1 reply sends the user to the result screen or to
                // PayConfirmActivity.
                requestVolley("N0058", 1, new String[][]{
                        {"code", orderCode}
                }, false);
                break;
            case 2: //获取代金券
                // Steps 2 and 3 send no parameters and reply on flags 3 and 4, which parse
                // vouchers the same way as flag 7.
                requestVolley("N0045", 3, new String[][]{
                }, false);
                break;
            case 3: //获取代金券
                requestVolley("N0046", 4, new String[][]{
                }, false);
                break;
            case 4:
                break;
            case 5:
                break;
            case 7: //获取代金券列表
                // sellerId is always "0". Reading order here needs a loaded order.
                requestVolley("N0071", 7, new String[][]{
                        {"sellerId", "0"},
                        {"type", "" + order.getVkey()}
                }, false);
                break;
        }
    }

    //跳转订单结果界面
    public void gotoOrderResult() {
        // Picks the after-payment screen by pageFlag. Values 2 and 4 stay on this screen and show
        // a dialog that closes it, and 4 also returns RESULT_OK. Values 1, 3 and any other value
        // open ShopOrderConfirmAcitivity and close this screen.
        Intent intent;
        View.OnClickListener listener;
        String msg;
        switch (pageFlag) {
            case 1:
                intent = new Intent(PayAppActivity.this, ShopOrderConfirmAcitivity.class);
                break;
            case 2:
                msg = "缴费完毕!";
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                };
                // Returns right away so the dialog branches never reach the intent code below,
                // where intent would be unassigned.
                CommonUtils.showNoticeDialog(PayAppActivity.this, msg, listener);
                return;
            case 3:
                intent = new Intent(PayAppActivity.this, ShopOrderConfirmAcitivity.class);
                break;
            case 4:
                msg = "支付成功!";
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_OK);
                        finish();
                    }
                };
                CommonUtils.showNoticeDialog(PayAppActivity.this, msg, listener);
                return;
            default:
                intent = new Intent(PayAppActivity.this, ShopOrderConfirmAcitivity.class);
                break;
        }
        // Uses the code from the loaded order rather than orderCode from the Intent, so order must
        // have been set by a flag 0 or flag 5 reply first.
        intent.putExtra("ordercode", order.getCode());
        startActivity(intent);
        finish();
    }
}
