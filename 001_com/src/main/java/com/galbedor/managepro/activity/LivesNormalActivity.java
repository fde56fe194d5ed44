/*
 * Runs a service-shopping screen: a WebView shows a remote page, and its JavaScript calls
 * app.appCartClick(id) to start a purchase. That id is sent to the backend, and the reply opens a
 * bottom popup where the user picks a spec, a quantity and an optional voucher. Each cart change
 * sends the whole cart to the backend, and the reply replaces the shared static
 * AppValue.listCarts. The bottom cart bar, the cart popup and the adapter's copy `carts` are then
 * redrawn from that list. Every request goes through requestVolley with a flag (0 item, 1 cart, 2
 * order, 3 vouchers) that volleyResult uses to pick the handler.
 */
package com.galbedor.managepro.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.callback.WebViewInterface;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.ListSelect;
import com.galbedor.managepro.data.LivesCart;
import com.galbedor.managepro.data.LivesItem;
import com.galbedor.managepro.data.LivesItemSpec;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.data.Voucher;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.BigDecimalUtil;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.JsonUtil;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.view.ConfirmDialog;
import com.galbedor.managepro.view.FlowLayout;
import com.galbedor.managepro.view.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LivesNormalActivity extends BaseActivity {

    /**
     * Relative page address taken from the "url" intent extra in onCreate and passed through
     * CommonUtils.buildApiUrl when initView loads it.
     */
    private String url = "";

    private WebView webView;

    private RelativeLayout cartLayout;

    private TextView cartNumText, cartTotalText, bottomLeftLabel;

    private Button confirmButton, addCartButton;

    /**
     * Product returned by the last L0010 reply; rebuilt on every reply with flag 0 and read by the
     * buy popup, the voucher request and submit.
     */
    private LivesItem item = null;

    /**
     * Both popups set their own field back to null when dismissed, so a non-null value means the
     * popup is on screen right now.
     */
    private PopupWindow buyConfirmPopup, cartPopup;

    private TextView numText, priceText, specShowText;

    /**
     * Spec chosen in the buy popup; null when the product has no specs, and then submit sends
     * specId 0.
     */
    private LivesItemSpec selectedSpec;

    private FlowLayout specList;

    private BindingListAdapter<LivesCart> cartAdapter;

    /**
     * Copy of AppValue.listCarts that backs cartAdapter; it is refilled from the shared list
     * before each adapter refresh rather than used as a separate source of truth.
     */
    private List<LivesCart> carts;

    /**
     * Vouchers from the last N0071 reply; getVoucherName and showVoucherSelector read this list,
     * so it is filled before either is used.
     */
    private List<Voucher> vouchers;

    private TextView voucherNameText;


    /**
     * Shows and enables the bottom confirm button only while the cart holds at least one unit, and
     * hides it completely for an empty cart.
     */
    private void updateCartButton(int num, double total) {
        if (num > 0) {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setEnabled(true);
            confirmButton.setText("提交订单");
        } else {
            confirmButton.setVisibility(View.GONE);
        }
    }

    /**
     * One click listener serves two kinds of button: spec buttons in the buy popup, where position
     * is the spec index, and plus and minus buttons in cart rows, where position is the row index.
     * The clicked view's id decides which meaning applies.
     */
    private class ItemClickListener implements View.OnClickListener {

        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_spec:
                    // Selects only the clicked spec button and clears every other one, so exactly
                    // one spec looks chosen.
                    for (int i = 0; i < specList.getChildCount(); i++) {
                        if (position == i) {
                            specList.getChildAt(i).setSelected(true);
                        } else {
                            specList.getChildAt(i).setSelected(false);
                        }
                    }
                    selectedSpec = item.getListSpecs().get(position);
                    // Products with proType 1 show the product's own price whatever spec is
                    // picked; other products show the price of the chosen spec.
                    if (item.getProType() == 1) {
                        priceText.setText("￥" + item.getPrice());
                    } else {
                        priceText.setText("￥" + selectedSpec.getPrice());
                    }
                    specShowText.setText("已选:\"" + selectedSpec.getName() + "\"");
                    // The voucher list is filtered by the chosen spec's price, so a voucher picked
                    // under the old spec is reset to 0 ("no voucher") and its label is refreshed.
                    if (item.getVoucherId() > 0) {
                        item.setVoucherId(0);
                        voucherNameText.setText(getVoucherName(item.getVoucherId()));
                    }
                    break;
                case R.id.imgbtn_shopcart_jia:
                    try {
                        JSONArray array = new JSONArray();
                        try {
                            // Sends the whole cart with only the tapped row increased by one; for
                            // example nums [2, 1] with position 1 go out as [2, 2]. All values are
                            // sent as strings.
                            for (int i = 0; i < carts.size(); i++) {
                                JSONObject jb = new JSONObject();
                                jb.put("id", carts.get(i).id + "");
                                jb.put("specId", carts.get(i).specId + "");
                                int no = carts.get(i).getNum();
                                if (i == position)
                                    no = no + 1;
                                jb.put("num", no + "");
                                jb.put("voucherId", carts.get(i).getVoucherId() + "");
                                array.put(jb);
                            }
                        } catch (Exception e) {
                        }
                        LoadingDialog.show(LivesNormalActivity.this, "加载中");
                        // Flag 1 routes the reply to the handler that rebuilds AppValue.listCarts
                        // from the server's cart.
                        requestVolley("L0011", 1, new String[][]{{"carts", array.toString()}}, false);
                    } catch (Exception e) {
                    }
                    break;
                case R.id.imgbtn_shopcart_jian:
                    try {
                        JSONArray array = new JSONArray();
                        // Sends the whole cart with the tapped row decreased by one, and drops any
                        // row whose count reaches zero, so a row at 1 is removed instead of sent
                        // as 0.
                        for (int i = 0; i < carts.size(); i++) {
                            JSONObject jb = new JSONObject();
                            jb.put("id", carts.get(i).id + "");
                            jb.put("specId", carts.get(i).specId + "");
                            int no = carts.get(i).getNum();
                            if (i == position)
                                no = no - 1;
                            jb.put("voucherId", carts.get(i).getVoucherId() + "");
                            if (no > 0) {
                                jb.put("num", no + "");
                                array.put(jb);
                            }
                        }
                        // When the only row went from 1 to 0 nothing is left to send, so the cart
                        // is cleared locally, the cart popup closed and the bar redrawn without a
                        // server call.
                        if (array.length() == 0) {
                            AppValue.listCarts.clear();
                            cartPopup.dismiss();
                            refreshCartBar();
                        } else {
                            LoadingDialog.show(LivesNormalActivity.this, "加载中");
                            requestVolley("L0011", 1, new String[][]{{"carts", array.toString()}}, false);
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
        }

    }


    /**
     * Copies the shared cart into `carts` and either builds the adapter for the given ListView or,
     * if one exists, only tells it the data changed. showCartPopup nulls cartAdapter first, so
     * each new popup's ListView gets its own adapter.
     */
    private void refreshCartList(ListView listView) {
        if (carts == null)
            carts = new ArrayList<>();
        else
            carts.clear();
        carts.addAll(AppValue.listCarts);
        if (cartAdapter == null) {
            cartAdapter = new BindingListAdapter<LivesCart>(LivesNormalActivity.this, carts,
                    R.layout.list_item_shopcart) {
                @Override
                public void bindView(CommonViewHolder holder, LivesCart item, int position) {
                    TextView nameView = (TextView) holder.findView(R.id.textview_shopcart_name);
                    TextView subTotalView = (TextView) holder.findView(R.id.textview_shopcart_subtotal);
                    ImageButton jiaBtn = (ImageButton) holder.findView(R.id.imgbtn_shopcart_jia);
                    ImageButton jianBtn = (ImageButton) holder.findView(R.id.imgbtn_shopcart_jian);
                    TextView numView = (TextView) holder.findView(R.id.textview_shopcart_num);
                    // New listeners carry this row's position, so each plus or minus tap is tied
                    // to the row being bound.
                    jiaBtn.setOnClickListener(new ItemClickListener(position));
                    jianBtn.setOnClickListener(new ItemClickListener(position));
                    nameView.setText(item.getName());
                    subTotalView.setText("\uFFE5" + item.getSubtotal());
                    numView.setText(item.getNum() + "");
                }
            };
            listView.setAdapter(cartAdapter);
        } else {
            cartAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the name of the voucher with this id, or the "no voucher" label when nothing
     * matches, which is the case for id 0.
     */
    private String getVoucherName(int id) {
        String vn = "不使用抵用券";
        for (Voucher v : vouchers) {
            if (v.getId() == id) {
                vn = v.getName();
                break;
            }
        }
        return vn;
    }

    /**
     * Recomputes the bottom cart bar from AppValue.listCarts: the unit count is the sum of row
     * nums and the total is the sum of row subtotals, added through BigDecimalUtil.addPrecise. It
     * then sets the confirm button from the same count.
     */
    private void refreshCartBar() {
        // 更新购物车状态
        if (AppValue.listCarts == null)
            AppValue.listCarts = new ArrayList<>();

        int num = 0;
        double total = 0;
        for (LivesCart it : AppValue.listCarts) {
            num += it.getNum();
            total = BigDecimalUtil.addPrecise(total, it.getSubtotal());
        }
        if (num > 0) {
            bottomLeftLabel.setVisibility(View.GONE);
            cartLayout.setVisibility(View.VISIBLE);
            // The badge caps at two characters: a count of 12 shows "9+", while 3 shows "3".
            cartNumText.setText(num > 9 ? "9+" : num + "");
            cartTotalText.setText("共计: " + total + " 元");
            cartTotalText.setVisibility(View.VISIBLE);

        } else {
            cartLayout.setVisibility(View.GONE);
            bottomLeftLabel.setVisibility(View.VISIBLE);
            cartTotalText.setVisibility(View.GONE);
        }
        updateCartButton(num, total);
    }

    /**
     * Does the same count and total as refreshCartBar, but on the views inside the cart popup. It
     * reads cartPopup, so it is called only while that popup exists.
     */
    private void refreshCartPopup() {
        View view = cartPopup.getContentView();
        TextView leftLabelView = (TextView) view.findViewById(R.id.lifeservice_buyconfirm_leftlabel);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.lifeservice_buyconfirmcart);
        TextView numView = (TextView) view.findViewById(R.id.lifeservice_buyconfirmcart_num);
        TextView totalView = (TextView) view.findViewById(R.id.lifeservice_buyconfirm_total);
        Button confirmBtn = (Button) view.findViewById(R.id.lifeservice_buyconfirmbtn_confirm);

        int num = 0;
        double total = 0;
        for (LivesCart it : AppValue.listCarts) {
            num += it.getNum();
            total = BigDecimalUtil.addPrecise(total, it.getSubtotal());
        }
        if (num > 0) {
            leftLabelView.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
            numView.setText(num > 9 ? "9+" : num + "");
            totalView.setText("共计: " + total + " 元");
            totalView.setVisibility(View.VISIBLE);

        } else {
            layout.setVisibility(View.GONE);
            leftLabelView.setVisibility(View.VISIBLE);
            totalView.setVisibility(View.GONE);
        }
        confirmBtn.setEnabled(true);
        confirmBtn.setText("提交订单");
    }

    /**
     * Builds the voucher choices for the product in the buy popup and opens ListSelectActivity for
     * a single pick. Its result comes back in onActivityResult with request code 1, and
     * selectedSpec has to be set before this is called.
     */
    private void showVoucherSelector() {
        if (vouchers.size() == 0) {
            CommonUtils.showNoticeDialog(this, "没有可用的抵用券", null);
        } else {
            // Ids of vouchers already attached to cart rows, so one voucher cannot be used on two
            // rows.
            List<Integer> idList = new ArrayList<Integer>();
            if (AppValue.listCarts != null) {
                for (LivesCart it : AppValue.listCarts) {
                    if (it.voucherId > 0)
                        idList.add(it.voucherId);
                }
            }
            // Choice id 0 means "no voucher" and is always listed first.
            List<ListSelect> list = new ArrayList<>();
            ListSelect ls = new ListSelect();
            ls.setId(0);
            ls.setName("不适用抵用券");
            list.add(ls);
            for (Voucher it : vouchers) {
                // Keeps a voucher only if its price is not below the spec price and no cart row
                // uses it. With a spec price of 30, a voucher priced 20 is dropped and one priced
                // 30 is kept.
                if (!(selectedSpec.price > it.getPrice()) && !idList.contains(it.getId())) {
                    ls = new ListSelect();
                    ls.setId(it.getId());
                    ls.setName(it.getName());
                    ls.setNotic(it.getNotic());
                    list.add(ls);
                }
            }
            // A list holding only the "no voucher" choice means nothing is usable, so a notice is
            // shown instead of the picker.
            if (list.size() == 1) {
                CommonUtils.showNoticeDialog(this, "没有可用的抵用券", null);
            } else {
                Intent intent = new Intent(this, ListSelectActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("single", true);
                bundle.putInt("flag", 1);
                bundle.putSerializable("pagedata", (Serializable) list);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * Builds a fresh buy popup for `item` each time it opens. It adds one button per spec with the
     * first selected, resets the quantity to 1, and shows the voucher row only for proType 0
     * products that have vouchers. The window is dimmed until the popup is dismissed.
     */
    public void showBuyPopup() {
        View v = LayoutInflater.from(this).inflate(R.layout.popup_lifeservice_buyconfirm, null);
        ImageButton btn_close = (ImageButton) v.findViewById(R.id.popup_lifeservice_buyconfirm_close);
        TextView titleView = (TextView) v.findViewById(R.id.popup_lifeservice_buyconfirm_title);
        titleView.setText(item.getName());
        priceText = (TextView) v.findViewById(R.id.popup_lifeservice_buyconfirm_price);
        specShowText = (TextView) v.findViewById(R.id.popup_lifeservice_buyconfirm_specshow);
        specList = (FlowLayout) v.findViewById(R.id.popup_lifeservice_buyconfirm_speclist);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Cleared before the specs are rebuilt, so a spec from an earlier product is never sent
        // with this one.
        selectedSpec = null;
        if (item.getListSpecs().size() > 0) {
            for (int i = 0; i < item.getListSpecs().size(); i++) {
                View lmItem = inflater.inflate(R.layout.button_spec, null);
                Button btst = (Button) lmItem;
                btst.setText(item.getListSpecs().get(i).getName());
                btst.setOnClickListener(new ItemClickListener(i));
                specList.addView(lmItem);
            }
            selectedSpec = item.getListSpecs().get(0);
            specList.getChildAt(0).setSelected(true);
            if (item.getProType() == 1) {
                priceText.setText("￥" + item.getPrice());
            } else
                priceText.setText("￥" + selectedSpec.getPrice());
            specShowText.setText("已选:\"" + selectedSpec.getName() + "\"");
        }

        ImageButton jianBtn = (ImageButton) v.findViewById(R.id.popup_lifeservice_buyconfirm_jian);
        ImageButton jiaBtn = (ImageButton) v.findViewById(R.id.popup_lifeservice_buyconfirm_jia);
        numText = (TextView) v.findViewById(R.id.popup_lifeservice_buyconfirm_num);
        numText.setText("1");

        LinearLayout voucherLayout = (LinearLayout) v.findViewById(R.id.popup_lives_buyconfirm_voucherlayout);
        TextView voucherSpan = (TextView) v.findViewById(R.id.popup_lives_buyconfirm_voucherspan);
        voucherNameText = (TextView) v.findViewById(R.id.popup_lives_buyconfirm_vouchername);
        // Only this branch makes the voucher row clickable, which starts the N0071 voucher request
        // in onClick.
        if (item.getProType() == 0 && item.getVoucherNum() > 0)
            voucherLayout.setOnClickListener(this);
        else {
            voucherLayout.setVisibility(View.GONE);
            voucherSpan.setVisibility(View.GONE);
        }

        Button submitBtn = (Button) v.findViewById(R.id.popup_lifeservice_buyconfirm_submit);

        jianBtn.setOnClickListener(this);
        jiaBtn.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        buyConfirmPopup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buyConfirmPopup.setFocusable(true);
        buyConfirmPopup.setOutsideTouchable(true);
        //点击外部popuWindow消失
        buyConfirmPopup.setBackgroundDrawable(new BitmapDrawable());
        // Dims the activity window to 30% opacity while the popup is up; the dismiss listener
        // restores it to full.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        //当弹出Popupwindow时，背景变半透明
        params.alpha = 0.3f;
        getWindow().setAttributes(params);
        buyConfirmPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        buyConfirmPopup.update();
        buyConfirmPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                //关闭Popupwindow时，背景恢复
                params.alpha = 1f;
                getWindow().setAttributes(params);
                // Clearing the field lets volleyResult's `buyConfirmPopup != null` check skip
                // dismissing a popup that is already gone.
                buyConfirmPopup = null;
            }
        });
    }

    /**
     * Requests one product by id; flag 0 makes volleyResult parse it and open the buy popup.
     */
    public void loadItem(int id) {
        LoadingDialog.show(LivesNormalActivity.this, "加载中");
        requestVolley("L0010", 0, new String[][]{{"id", id + ""}}, false);
    }

    /**
     * Opens the cart popup over a new ListView filled from the shared cart. The plus and minus
     * buttons inside it go through ItemClickListener and change the cart on the server.
     */
    public void showCartPopup() {
        View v = LayoutInflater.from(this).inflate(R.layout.popup_lifeservice_cartconfirm, null);
        Button btn_clear = (Button) v.findViewById(R.id.lifeservice_buyconfirm_clear);
        ListView listView = (ListView) v.findViewById(R.id.lifeservice_buyconfirm_list);
        // Forces refreshCartList to create an adapter for this popup's new ListView instead of
        // notifying one bound to a dismissed list.
        cartAdapter = null;
        refreshCartList(listView);
        Button confirmBtn = (Button) v.findViewById(R.id.lifeservice_buyconfirmbtn_confirm);
        btn_clear.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        RelativeLayout cartLayout = (RelativeLayout) v.findViewById(R.id.lifeservice_buyconfirmcart);
        TextView totalView = (TextView) v.findViewById(R.id.lifeservice_buyconfirm_total);
        cartLayout.setOnClickListener(this);
        totalView.setOnClickListener(this);

        cartPopup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cartPopup.setFocusable(true);
        cartPopup.setOutsideTouchable(true);
        //点击外部popuWindow消失
        cartPopup.setBackgroundDrawable(new BitmapDrawable());
        WindowManager.LayoutParams params = getWindow().getAttributes();
        //当弹出Popupwindow时，背景变半透明
        params.alpha = 0.3f;
        getWindow().setAttributes(params);
        cartPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        cartPopup.update();
        cartPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                //关闭Popupwindow时，背景恢复
                params.alpha = 1f;
                getWindow().setAttributes(params);
                cartPopup = null;
            }
        });
        // Runs after cartPopup is assigned, because refreshCartPopup finds its views through
        // cartPopup.getContentView().
        refreshCartPopup();
    }

    /**
     * Sets up the WebView and its JavaScript bridge, loads the page, then binds the bottom cart
     * bar views. Those views must be bound before onResume calls refreshCartBar.
     */
    @Override
    public void initView(int id) {
        super.initView(id);
        setHeadBack(true);
        setHeadTitle("生活服务");
        webView = (WebView) this.findViewById(R.id.webview_show);
        WebSettings webSettings = webView.getSettings();
        // 设置与Js交互的权限
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // The mixed-content setting exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                CommonUtils.showNoticeDialog(LivesNormalActivity.this, message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog.dismiss();
                        result.confirm();
                    }
                });
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                CommonUtils.debugLog("title:" + title);
                setHeadTitle(title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setHeadTitle(view.getTitle());
                // Page loads open the loading dialog when they start and close it when they
                // finish; the isShowing checks stop a second dialog being stacked.
                if (LoadingDialog.isShowing()) {
                    LoadingDialog.dismiss();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (!LoadingDialog.isShowing()) {
                    LoadingDialog.show(LivesNormalActivity.this, "加载中");
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of continuing.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                CommonUtils.debugLog("url:" + url);
                // http and https links stay in the WebView (false lets it load them). Any other
                // scheme goes to the system as ACTION_VIEW, and with no app to handle it the link
                // is silently ignored.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                // Otherwise allow the OS to handle it
                else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                    return true;
                }
            }
        });
        WebViewInterface wvi = new WebViewInterface() {
            @Override
            @JavascriptInterface
            public void appCartClick(final int id) {
                super.appCartClick(id);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadItem(id);
                    }
                });
            }

        };
        // Page scripts reach this bridge as `app`, for example app.appCartClick(id).
        webView.addJavascriptInterface(wvi, "app");
        webView.loadUrl(CommonUtils.buildApiUrl(url));
        // 获取购物车控件
        cartLayout = (RelativeLayout) this.findViewById(R.id.lifeserviceseller_layoutcart);
        cartLayout.setOnClickListener(this);
        cartNumText = (TextView) this.findViewById(R.id.lifeserviceseller_layoutcart_num);
        cartTotalText = (TextView) this.findViewById(R.id.lifeserviceseller_layoutcart_total);
        bottomLeftLabel = (TextView) this.findViewById(R.id.lifeserviceseller_layoutbottom_leftlabel);
        confirmButton = (Button) this.findViewById(R.id.lifeserviceseller_layoutcartbtn_confirm);
        confirmButton.setOnClickListener(this);
        cartTotalText.setOnClickListener(this);

        addCartButton = (Button) this.findViewById(R.id.lifeserviceseller_layoutcartbtn_addcart);
        addCartButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Takes the first selected id from the picker opened by showVoucherSelector;
                    // id 0 is the "no voucher" choice and is stored the same way, then shown with
                    // getVoucherName's default label.
                    ArrayList<Integer> aids = data.getIntegerArrayListExtra("selectId");
                    if (aids.size() > 0) {
                        int id = aids.get(0);
                        item.setVoucherId(id);
                        voucherNameText.setText(getVoucherName(item.getVoucherId()));
                    }
                    break;
            }
        }
    }


    /**
     * Handles clicks from the buy popup, the cart bar, the cart popup and the voucher row, all of
     * which register this activity as their listener; the superclass gets the click first.
     */
    @Override
    public void onClick(View v) {
        // 回调事件优先
        super.onClick(v);
        switch (v.getId()) {
            case R.id.popup_lifeservice_buyconfirm_jian:
                // The quantity is read back from the on-screen text and never goes below 1: at "1"
                // a minus tap computes 0 and resets to 1.
                int num = Integer.parseInt(numText.getText().toString());
                num = num - 1;
                if (num <= 0) num = 1;
                numText.setText(num + "");
                break;
            case R.id.popup_lifeservice_buyconfirm_jia:
                num = Integer.parseInt(numText.getText().toString());
                num = num + 1;
                if (num <= 0) num = 1;
                numText.setText(num + "");
                break;
            case R.id.popup_lifeservice_buyconfirm_close:
                buyConfirmPopup.dismiss();
                break;
            case R.id.popup_lifeservice_buyconfirm_submit:
                num = Integer.parseInt(numText.getText().toString());
                if (num <= 0) {
                    CommonUtils.showNoticeDialog(this, "请选择产品数量", null);
                } else {
                    // Sends every existing cart row plus the new product as one extra row; the
                    // server's reply (flag 1) then becomes the whole cart. Unlike the other rows,
                    // num, specId and voucherId of the new row are put as numbers, not strings.
                    JSONArray array = new JSONArray();
                    try {
                        for (LivesCart it : AppValue.listCarts) {
                            JSONObject jb = new JSONObject();
                            jb.put("id", it.id + "");
                            jb.put("num", it.getNum() + "");
                            jb.put("specId", it.specId + "");
                            jb.put("voucherId", it.getVoucherId() + "");
                            array.put(jb);
                        }
                        JSONObject jb = new JSONObject();
                        jb.put("id", item.getId() + "");
                        jb.put("num", num);
                        // Products without specs never set selectedSpec, so 0 is sent as the spec
                        // id.
                        jb.put("specId", selectedSpec != null ? selectedSpec.id : 0);
                        jb.put("voucherId", item.getVoucherId());
                        array.put(jb);
                    } catch (Exception e) {
                    }

                    LoadingDialog.show(LivesNormalActivity.this, "加载中");
                    requestVolley("L0011", 1, new String[][]{{"carts", array.toString()}}, false);
                }
                break;
            case R.id.lifeserviceseller_layoutcart:
            case R.id.lifeserviceseller_layoutcart_total:
                showCartPopup();
                break;
            case R.id.lifeserviceseller_layoutcartbtn_confirm:
            case R.id.lifeservice_buyconfirmbtn_confirm:
                // Placing the order sends the whole cart as L0012 with flag 2; an empty cart shows
                // a notice and sends nothing.
                JSONArray array = new JSONArray();
                try {
                    for (LivesCart it : AppValue.listCarts) {
                        JSONObject jb = new JSONObject();
                        jb.put("id", it.id + "");
                        jb.put("num", it.getNum() + "");
                        jb.put("specId", it.specId + "");
                        jb.put("voucherId", it.getVoucherId() + "");
                        array.put(jb);
                    }
                } catch (Exception e) {

                }
                if (array.length() == 0) {
                    CommonUtils.showNoticeDialog(this, "购物车为空", null);
                } else {
                    LoadingDialog.show(LivesNormalActivity.this, "加载中");
                    requestVolley("L0012", 2, new String[][]{{"carts", array.toString()}}, false);
                }
                break;
            case R.id.lifeservice_buyconfirm_clear:
                // Only the dialog button with id dialog_notic_1 clears the cart, and the clearing
                // is local only, with no server request; any other button just closes the dialog.
                ConfirmDialog.show(this, "一旦清空不可恢复,是否立即清空购物车?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog.dismiss();
                        switch (v.getId()) {
                            case R.id.dialog_notic_1:
                                cartPopup.dismiss();
                                AppValue.listCarts.clear();
                                refreshCartBar();
                                break;
                        }
                    }
                }, "确定", "取消");
                break;
            // Tapping the popup's own total or cart icon closes the cart popup.
            case R.id.lifeservice_buyconfirm_total:
            case R.id.lifeservice_buyconfirmcart:
                cartPopup.dismiss();
                break;
            case R.id.popup_lives_buyconfirm_voucherlayout:
                if (item == null) return;
                LoadingDialog.show(LivesNormalActivity.this, "加载中");
                // Fetches the vouchers for this product's seller with type "11"; flag 3 makes
                // volleyResult store them and open the voucher picker.
                requestVolley("N0071", 3, new String[][]{{"sellerId", item.getSellerId() + ""}, {"type", "11"}}, false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared cart list is created here if missing, because refreshCartBar and the cart
        // handlers iterate it without their own null check.
        if (AppValue.listCarts == null)
            AppValue.listCarts = new ArrayList<>();
        // The url has to be read before initView, since initView loads it straight into the
        // WebView.
        url = getIntent().getStringExtra("url");
        initView(R.layout.activity_lives_index);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AppValue.listCarts is static and other screens can change it, so the bar is recomputed
        // whenever this activity comes back to the front.
        refreshCartBar();
    }

    @Override
    protected void volleyResult(ResultBean result) {
        super.volleyResult(result);
        LoadingDialog.dismiss();
        ResponseParser parser = new ResponseParser();
        parser.handleResult(LivesNormalActivity.this, result);
        if (parser.getState() != 1) {
            IntentNavigator.showActionDialog(LivesNormalActivity.this, parser);
        } else {
            switch (result.getFlag()) {
                case 0:
                    try {
                        JSONObject dataJson = new JSONObject(result.getStr_result());
                        String msg = dataJson.getString("msg");
                        // The old product is replaced before msg is checked, so a non-"ok" reply
                        // leaves a new, unfilled LivesItem in `item`.
                        item = new LivesItem();
                        if (msg.equals("ok")) {
                            // Only the first entry of the data array is used; an empty array shows
                            // a "product not found" notice.
                            JSONArray array = new JSONArray(dataJson.getString("data"));
                            if (array.length() > 0) {
                                JSONObject jb = array.getJSONObject(0);
                                item.setId(Integer.parseInt(JsonUtil.safeGetString(jb, "id")));
                                item.setAreaId(JsonUtil.safeGetString(jb, "areaId"));
                                item.setSortId(Integer.parseInt(JsonUtil.safeGetString(jb, "sortId")));
                                item.setSortName(JsonUtil.safeGetString(jb, "sortName"));
                                item.setSellerId(Integer.parseInt(JsonUtil.safeGetString(jb, "sellerId")));
                                item.setShopId(Integer.parseInt(JsonUtil.safeGetString(jb, "shopId")));
                                item.setShopName(JsonUtil.safeGetString(jb, "shopName"));
                                item.setName(JsonUtil.safeGetString(jb, "name"));
                                item.setHeadImg(JsonUtil.safeGetString(jb, "headImg"));
                                item.setPrice(JsonUtil.safeGetString(jb, "price"));
                                // Numeric fields are read as strings and parsed, so a missing or
                                // non-numeric value throws and ends in the "数据异常" toast instead of
                                // opening the popup.
                                item.setMaxPrice(Double.parseDouble(JsonUtil.safeGetString(jb, "maxPrice")));
                                item.setMinPrice(Double.parseDouble(JsonUtil.safeGetString(jb, "minPrice")));
                                item.setSoldNum(Integer.parseInt(JsonUtil.safeGetString(jb, "soldNum")));
                                item.setProType(Integer.parseInt(JsonUtil.safeGetString(jb, "proType")));
                                JSONArray array2 = new JSONArray(JsonUtil.safeGetString(jb, "specs"));
                                List<LivesItemSpec> list = new ArrayList<>();
                                if (array2.length() > 0) {
                                    for (int c = 0; c < array2.length(); c++) {
                                        JSONObject jbs = array2.getJSONObject(c);
                                        LivesItemSpec li = new LivesItemSpec();
                                        li.id = Integer.parseInt(JsonUtil.safeGetString(jbs, "id"));
                                        li.itemId = Integer.parseInt(JsonUtil.safeGetString(jbs, "itemId"));
                                        li.name = JsonUtil.safeGetString(jbs, "name");
                                        li.price = Double.parseDouble(JsonUtil.safeGetString(jbs, "price"));
                                        li.isok = Integer.parseInt(JsonUtil.safeGetString(jbs, "isok"));
                                        list.add(li);
                                    }
                                }
                                item.setListSpecs(list);
                                item.setVoucherNum(Integer.parseInt(JsonUtil.safeGetString(jb, "vnum")));
                                showBuyPopup();
                            } else {
                                CommonUtils.showNoticeDialog(LivesNormalActivity.this, "商品数据不存在", null);
                            }
                        } else {
                            CommonUtils.showToast(LivesNormalActivity.this, msg);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        CommonUtils.showToast(LivesNormalActivity.this, "数据异常");
                    }
                    break;
                case 1:
                    try {
                        JSONObject dataJson = new JSONObject(result.getStr_result());
                        String msg = dataJson.getString("msg");
                        if (msg.equals("ok")) {
                            JSONArray array = new JSONArray(dataJson.getString("data"));

                            // The server's cart is the source of truth: the shared list is emptied
                            // and rebuilt from the reply rather than merged with local changes.
                            if (AppValue.listCarts == null)
                                AppValue.listCarts = new ArrayList<>();
                            else
                                AppValue.listCarts.clear();
                            LivesCart vc;
                            if (array.length() > 0) {
                                JSONObject jb;
                                for (int i = 0; i < array.length(); i++) {
                                    vc = new LivesCart();
                                    jb = array.getJSONObject(i);
                                    vc.id = Integer.parseInt(JsonUtil.safeGetString(jb, "id"));
                                    vc.specId = Integer.parseInt(JsonUtil.safeGetString(jb, "specId"));
                                    vc.name = JsonUtil.safeGetString(jb, "name");
                                    vc.num = Integer.parseInt(JsonUtil.safeGetString(jb, "num"));
                                    vc.productImg = JsonUtil.safeGetString(jb, "productImg");
                                    vc.subtotal = Double.parseDouble(JsonUtil.safeGetString(jb, "subtotal"));
                                    vc.voucherId = Integer.parseInt(JsonUtil.safeGetString(jb, "voucherId"));
                                    AppValue.listCarts.add(vc);
                                }
                            }
                            // An add from the buy popup ends here, so the popup is closed once the
                            // cart is accepted.
                            if (buyConfirmPopup != null)
                                buyConfirmPopup.dismiss();
                            refreshCartBar();
                            // When the cart popup is open, its copy and adapter are refreshed in
                            // place so plus and minus taps show at once.
                            if (cartPopup != null) {
                                if (carts == null)
                                    carts = new ArrayList<>();
                                else
                                    carts.clear();
                                carts.addAll(AppValue.listCarts);
                                cartAdapter.notifyDataSetChanged();
                                refreshCartPopup();
                            }
                        } else {
                            CommonUtils.showToast(LivesNormalActivity.this, msg);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        CommonUtils.showToast(LivesNormalActivity.this, "数据异常");
                    }
                    break;
                case 2:
                    try {
                        JSONObject dataJson = new JSONObject(result.getStr_result());
                        String msg = dataJson.getString("msg");
                        if (msg.equals("ok")) {
                            // Once the order is created the local cart is emptied and both bars
                            // closed before ShopOrderConfirmAcitivity opens with the server's
                            // ordercode.
                            AppValue.listCarts.clear();
                            refreshCartBar();
                            if (cartPopup != null)
                                cartPopup.dismiss();
                            Intent intent = new Intent(this, ShopOrderConfirmAcitivity.class);
                            intent.putExtra("ordercode", dataJson.getString("ordercode"));
                            startActivity(intent);
                        } else {
                            CommonUtils.showToast(LivesNormalActivity.this, msg);
                        }
                    } catch (Exception e2) {
                    }
                    break;
                case 3:
                    try {
                        JSONObject dataJson = new JSONObject(result.getStr_result());
                        String msg = dataJson.getString("msg");
                        if (msg.equals("ok")) {
                            JSONArray array = new JSONArray(dataJson.getString("data"));
                            // The voucher list is replaced on every reply, so vouchers from
                            // another seller's product never carry over.
                            vouchers = new ArrayList<Voucher>();
                            Voucher voucher;
                            for (int i = 0; i < array.length(); i++) {
                                voucher = new Voucher();
                                voucher.setId(array.getJSONObject(i).getInt("id"));
                                voucher.setName(array.getJSONObject(i).getString("name"));
                                voucher.setPrice(array.getJSONObject(i).getDouble("price"));
                                voucher.setQuota(array.getJSONObject(i).getDouble("quota"));
                                voucher.setNotic(array.getJSONObject(i).getString("notic"));
                                vouchers.add(voucher);
                            }
                            showVoucherSelector();
                        } else {
                            CommonUtils.showToast(LivesNormalActivity.this, msg);
                        }
                    } catch (Exception e2) {
                        CommonUtils.showToast(LivesNormalActivity.this, e2.getMessage());
                    }
                    break;
            }
        }
    }


}
