/*
 * Shows one product page and keeps a per-seller shopping cart for it. onCreate asks for the item
 * details with flag 0. volleyResult then fills seller, item and the spec list, loads the item's
 * url into the WebView, and binds cartMap to this seller's entry in the global
 * AppValue.map_lifeServiceCart. Two bottom popups change that shared map: the spec and quantity
 * picker adds entries, and the cart popup raises, lowers or clears them. After each change,
 * refreshCartState redraws the page footer and refreshBuyConfirm redraws the popup footer.
 * Checkout sends the cart with flag 1; on success the cart is cleared and the order confirmation
 * screen opens.
 */
package com.galbedor.managepro.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.BindingListAdapter;
import com.galbedor.managepro.adapter.CommonViewHolder;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.LifeServiceCart;
import com.galbedor.managepro.data.LifeServiceItem;
import com.galbedor.managepro.data.LifeServiceSeller;
import com.galbedor.managepro.data.LifeServiceSpec;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.BigDecimalUtil;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.view.FlowLayout;
import com.galbedor.managepro.view.ConfirmDialog;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新版 商品页面
 */
public class LifeServiceItemNewActivity extends BaseActivity {

    /**
     * Read from the "id" intent extra, defaulting to 0, and sent as the only parameter of the
     * detail request.
     */
    private int itemId;
    private WebView webView;
    private ProgressBar loadingBar;
    /**
     * Taken from the first item's "url" field and loaded into webView once the detail reply is
     * parsed.
     */
    private String url = "";
    /**
     * Stays null until a detail reply is parsed with at least one seller and one item; the
     * add-to-cart button checks this before opening the spec popup.
     */
    private LifeServiceItem item;
    /**
     * Most cart code reads seller.getId() and the delivery rules from this field, so it must be
     * set before any cart popup or checkout action runs.
     */
    private LifeServiceSeller seller;

    //购物车相关
    private PopupWindow cartPopup;
    private TextView cartNumText;
    private TextView cartTotalText;
    private TextView cartEmptyText;
    private RelativeLayout cartLayout;
    private Button confirmButton;
    private Button addCartButton;
    /**
     * Points at the inner map held in AppValue for the current seller, keyed by spec id. Changes
     * through it change the global cart, and the code re-reads it from AppValue after each change.
     */
    private LinkedHashMap<Integer,LifeServiceCart> cartMap;
    private BindingListAdapter<LifeServiceCart> cartAdapter;
    /**
     * A flat copy of cartMap's values for the list adapter; its elements are the same objects
     * stored in the map.
     */
    private List<LifeServiceCart> cartList;

    //加入购物车相关
    private PopupWindow buyConfirmPopup;
    private FlowLayout specLayout;
    /**
     * Set to the first spec when the buy popup opens and replaced when a spec button is tapped;
     * submit refuses to add while it is null.
     */
    private LifeServiceSpec selectedSpec;
    private TextView priceText;
    /**
     * Holds the chosen quantity as text; the plus, minus and submit handlers parse it back with
     * Integer.parseInt.
     */
    private TextView numText;
    private TextView specShowText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The outer map is created lazily so that later lookups by seller id never run against a
        // null map.
        if(AppValue.map_lifeServiceCart == null){
            AppValue.map_lifeServiceCart = new LinkedHashMap<>();
        }

        itemId = getIntent().getIntExtra("id",0);

        initView(R.layout.activity_lifeserviceitemnew);
        LoadingDialog.show(this,"");
        // Flag 0 routes the reply to the detail-parsing branch of volleyResult; the loading dialog
        // opened above is dismissed there.
        requestVolley("L0004",0,new String[][]{{"id",itemId+""}},false); //1、请求商品详情数据
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the footer from the shared map on each return to this screen; before the first
        // detail reply seller is null and the call returns at once.
        refreshCartState(); //刷新购物车显示状态
    }

    @Override
    protected void volleyResult(ResultBean rb) {
        super.volleyResult(rb);
        LoadingDialog.dismiss();
        ResponseParser parser = new ResponseParser();
        parser.handleResult(this,rb);
        // Any state other than 1 from ResponseParser shows its action dialog and stops, for both
        // the detail and the order replies.
        if(parser.getState() != 1) {
            IntentNavigator.showActionDialog(this,parser);
            return;
        }

        switch (rb.getFlag()){
            case 0: //获取商品详情数据
                try{
                    // Expected reply: a "msg" string and a "data" string holding a JSON array
                    // whose first element is the seller with a nested "items" array. Only the
                    // first item is used.
                    JSONObject obj = new JSONObject(rb.getStr_result());
                    String msg = obj.getString("msg");
                    if(msg.equals("ok")){
                        JSONArray arr_data = new JSONArray(obj.getString("data"));
                        // An empty data array returns silently, leaving item null, so the
                        // add-to-cart button later shows the data-error notice.
                        if(arr_data.length() == 0)
                            return;

                        JSONObject obj_data = arr_data.getJSONObject(0);
                        seller = new LifeServiceSeller();
                        seller.setId(obj_data.getInt("id"));
                        seller.setName(CommonUtils.decodeUrl(obj_data.getString("name")));
                        seller.setPic(obj_data.getString("headImg"));
                        seller.setIntro(CommonUtils.decodeUrl(obj_data.getString("intro")));
                        seller.setDeliverType(obj_data.getInt("delivertype"));
                        seller.setDeliverNum(obj_data.getInt("delivernum"));
                        seller.setDeliverFee(obj_data.getInt("deliverfee"));
                        seller.setDeliverTime(obj_data.getString("delivertime"));

                        JSONArray arr_items = obj_data.getJSONArray("items");
                        if(arr_items.length() == 0)
                            return;

                        JSONObject obj_item = arr_items.getJSONObject(0);
                        item = new LifeServiceItem();
                        item.setId(obj_item.getInt("id"));
                        item.setName(CommonUtils.decodeUrl(obj_item.getString("name")));
                        item.setPic(obj_item.getString("headImg"));
                        item.setSoldNum(obj_item.getInt("soldnum"));
                        url = obj_item.getString("url");
                        // Specs are kept in reply order; the spec buttons are later built in the
                        // same order, so a button's index equals its spec's list index.
                        List<LifeServiceSpec> specList = new ArrayList<>();
                        JSONArray arr_specs = obj_item.getJSONArray("specs");
                        for(int i=0;i<arr_specs.length();i++){
                            JSONObject obj_spec = arr_specs.getJSONObject(i);
                            LifeServiceSpec spec = new LifeServiceSpec();
                            spec.setId(obj_spec.getInt("id"));
                            spec.setName(CommonUtils.decodeUrl(obj_spec.getString("name")));
                            spec.setPrice(obj_spec.getDouble("price"));
                            specList.add(spec);
                        }
                        item.setSpec(specList);

                        //创建购物车
                        if(!AppValue.map_lifeServiceCart.containsKey(seller.getId())){
                            LinkedHashMap<Integer,LifeServiceCart> cartMap = new LinkedHashMap<>();
                            AppValue.map_lifeServiceCart.put(seller.getId(),cartMap);
                        }

                        webView.loadUrl(url); //加载url
                        setHeadTitle(item.getName());
                        // cartMap must be bound before refreshCartState, which iterates it to draw
                        // the footer.
                        cartMap = AppValue.map_lifeServiceCart.get(seller.getId());
                        refreshCartState(); //刷新购物车显示状态
                    }else{
                        CommonUtils.showToast(this,msg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    CommonUtils.showToast(this,"数据异常");
                }
                break;
            case 1: //创建订单
                try{
                    JSONObject obj = new JSONObject(rb.getStr_result());
                    String msg = obj.getString("msg");
                    if(msg.equals("ok")){
                        // A successful order empties this seller's cart in the global map, so
                        // every screen that reads the map sees it empty.
                        AppValue.map_lifeServiceCart.get(seller.getId()).clear();
                        cartMap = AppValue.map_lifeServiceCart.get(seller.getId());
                        refreshCartState();
                        if(cartPopup != null)
                            cartPopup.dismiss();
                        Intent intent = new Intent(this, ShopOrderConfirmAcitivity.class);
                        // The server's "ordercode" is the only data handed to the confirmation
                        // screen.
                        intent.putExtra("ordercode",obj.getString("ordercode"));
                        startActivity(intent);
                    }else{
                        CommonUtils.showToast(this,msg);
                    }
                }catch (Exception e){
                    //解析失败时不做处理
                }
                break;
        }
    }

    /**
     * Shared by the cart rows and the spec buttons. position is an index into cartList for the
     * plus and minus buttons, but an index into item's spec list for spec buttons.
     */
    private class ItemClickListener implements View.OnClickListener{
        private int position;

        public ItemClickListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.imgbtn_shopcart_jia:
                    try{
                        LifeServiceCart item = cartList.get(position);
                        int num = item.getNum() + 1;
                        // cartList holds the same objects as the map, so this call and the map
                        // lookup on the next line write the same entry.
                        cartList.get(position).setNum(num);
                        AppValue.map_lifeServiceCart.get(seller.getId()).get(item.getId()).setNum(num);
                        cartAdapter.notifyDataSetChanged();
                        cartMap = AppValue.map_lifeServiceCart.get(seller.getId());
                        // Both footers are redrawn: refreshBuyConfirm for the open cart popup,
                        // refreshCartState for the page below it.
                        refreshBuyConfirm();
                        refreshCartState();
                    }catch (Exception e){

                    }
                    break;

                case R.id.button_spec:
                    // Only the tapped button stays selected; every other child is cleared.
                    for(int i=0;i<specLayout.getChildCount();i++){
                        if(position == i)
                            specLayout.getChildAt(i).setSelected(true);
                        else
                            specLayout.getChildAt(i).setSelected(false);
                    }
                    // Uses the activity's item field, not the cart entry named item in the other
                    // cases, and reads the spec at the button's index.
                    selectedSpec = item.getSpec().get(position);
                    priceText.setText("￥"+selectedSpec.getPrice());
                    specShowText.setText("已选:\""+selectedSpec.getName()+"\"");
                    break;

                case R.id.imgbtn_shopcart_jian:
                    try{
                        LifeServiceCart item = cartList.get(position);
                        int num = item.getNum() - 1;
                        // When the count drops to zero, the row leaves both the list and the map.
                        // For example, a row with num 1 is removed on minus, while num 3 becomes
                        // 2.
                        if(num <= 0){
                            cartList.remove(position);
                            AppValue.map_lifeServiceCart.get(seller.getId()).remove(item.getId());
                        }else{
                            cartList.get(position).setNum(num);
                            AppValue.map_lifeServiceCart.get(seller.getId()).get(item.getId()).setNum(num);
                        }
                        cartMap = AppValue.map_lifeServiceCart.get(seller.getId());
                        cartAdapter.notifyDataSetChanged();
                        // When the cart is now empty the popup is closed; its dismiss listener
                        // restores the window alpha and nulls cartPopup. Otherwise only the popup
                        // footer is redrawn.
                        if(AppValue.map_lifeServiceCart.get(seller.getId()).size() == 0)
                            cartPopup.dismiss();
                        else
                            refreshBuyConfirm();
                        refreshCartState();
                    }catch (Exception e){

                    }
                    break;
            }
        }
    }

    /**
     * 显示购物车
     */
    public void showCartPopup(){
        // Builds a fresh cart popup each time it is opened, with a new ListView bound to the
        // current cart contents.
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_lifeservice_cartconfirm, null);
        Button clearBtn = (Button) popupView.findViewById(R.id.lifeservice_buyconfirm_clear);
        clearBtn.setOnClickListener(this);
        ListView itemList = (ListView)popupView.findViewById(R.id.lifeservice_buyconfirm_list);
        // Cleared so that setupCartList creates a new adapter for this popup's new ListView
        // instead of notifying the one bound to an earlier popup's list.
        cartAdapter = null;
        setupCartList(itemList);
        Button btn_confirm = (Button) popupView.findViewById(R.id.lifeservice_buyconfirmbtn_confirm);
        btn_confirm.setOnClickListener(this);
        RelativeLayout layout_cart = (RelativeLayout) popupView.findViewById(R.id.lifeservice_buyconfirmcart);
        layout_cart.setOnClickListener(this);
        TextView text_total = (TextView) popupView.findViewById(R.id.lifeservice_buyconfirm_total);
        text_total.setOnClickListener(this);

        cartPopup = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        cartPopup.setFocusable(true);
        cartPopup.setOutsideTouchable(true);
        cartPopup.setBackgroundDrawable(new BitmapDrawable());
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The activity window is dimmed to 0.3 alpha while the popup is shown; the dismiss
        // listener below restores it to 1.0.
        layoutParams.alpha = 0.3f;
        getWindow().setAttributes(layoutParams);
        //在底部居中显示
        cartPopup.showAtLocation((View) findViewById(R.id.lifeservice_baselayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        cartPopup.update();
        //添加pop窗口关闭事件
        cartPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.alpha = 1.0f;
                getWindow().setAttributes(layoutParams);
                // Nulled on dismiss so that each opening builds a new popup.
                cartPopup = null;
            }
        });

        // refreshBuyConfirm reads its views from cartPopup, so it can only run after the popup has
        // been assigned above.
        refreshBuyConfirm();
    }

    /**
     * 创建购物车列表
     */
    private void setupCartList(ListView listView){
        // Rebuilds cartList from cartMap first, so a new adapter and a notify call both see the
        // current cart.
        rebuildCartList();
        if(cartAdapter == null){
            cartAdapter = new BindingListAdapter<LifeServiceCart>(this,cartList,R.layout.list_item_shopcart) {
                @Override
                public void bindView(CommonViewHolder viewHolder, LifeServiceCart itemEntity, int position) {
                    TextView textview_shopcart_name = (TextView)viewHolder.findView(R.id.textview_shopcart_name);
                    TextView textview_shopcart_subtotal = (TextView)viewHolder.findView(R.id.textview_shopcart_subtotal);
                    ImageButton imgbtn_shopcart_jia = (ImageButton)viewHolder.findView(R.id.imgbtn_shopcart_jia);
                    ImageButton imgbtn_shopcart_jian = (ImageButton)viewHolder.findView(R.id.imgbtn_shopcart_jian);
                    TextView textview_shopcart_num = (TextView)viewHolder.findView(R.id.textview_shopcart_num);

                    // A new listener is created on every bind, so it always carries the row's
                    // current position.
                    imgbtn_shopcart_jia.setOnClickListener(new ItemClickListener(position));
                    imgbtn_shopcart_jian.setOnClickListener(new ItemClickListener(position));

                    textview_shopcart_name.setText(itemEntity.getName()+"("+itemEntity.getSpec()+")");
                    // The row subtotal is price times num, computed through BigDecimalUtil.
                    textview_shopcart_subtotal.setText("￥"+BigDecimalUtil.multiplyPrecise(itemEntity.getPrice(),itemEntity.getNum()));
                    textview_shopcart_num.setText(itemEntity.getNum()+"");
                }
            };

            listView.setAdapter(cartAdapter);
        }else{
            cartAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新购物车状态
     */
    private void refreshCartState(){
        // Returns early before the first detail reply, since the delivery rules and the cart key
        // come from seller.
        if(seller == null)
            return;

        if(AppValue.map_lifeServiceCart == null)
            return;

        // Recreates this seller's inner map if it is missing, so the iteration below always has a
        // map to read.
        if(!AppValue.map_lifeServiceCart.containsKey(seller.getId())){
            LinkedHashMap<Integer,LifeServiceCart> cartMap = new LinkedHashMap<>();
            AppValue.map_lifeServiceCart.put(seller.getId(),cartMap);
        }
        cartMap = AppValue.map_lifeServiceCart.get(seller.getId());
        int cartNum = 0;
        double cartTotal = 0;
        // cartNum is the sum of all entry counts; cartTotal adds num times price for each entry
        // through BigDecimalUtil.
        for(Map.Entry<Integer,LifeServiceCart> map:cartMap.entrySet()){
            cartNum += map.getValue().getNum();
            cartTotal = BigDecimalUtil.addPrecise(cartTotal,BigDecimalUtil.multiplyPrecise(map.getValue().getNum(),map.getValue().getPrice()));
        }

        if(cartNum > 0){
            cartEmptyText.setVisibility(View.GONE);
            cartLayout.setVisibility(View.VISIBLE);
            // The badge is capped: a count of 12 shows "9+", a count of 7 shows "7".
            cartNumText.setText(cartNum>9?"9+":cartNum+"");
            cartTotalText.setText("共计: "+cartTotal+" 元");
            cartTotalText.setVisibility(View.VISIBLE);
        }else{
            cartLayout.setVisibility(View.GONE);
            cartEmptyText.setVisibility(View.VISIBLE);
            cartTotalText.setVisibility(View.GONE);
        }

        // The checkout button state depends on both the count and the total, so it is recomputed
        // on every footer refresh.
        refreshDeliverButton(cartNum,cartTotal); //刷新结算按钮
    }

    /**
     * 刷新结算按钮
     */
    private void refreshDeliverButton(int cartNum,double cartTotal){
        // For deliverType 0, deliverNum is a minimum item count; for any other type it is a
        // minimum amount compared with cartTotal. For example, type 0 with deliverNum 3 and 2
        // items disables the button with a "3件起送" label, while another type with deliverNum 20 and
        // a total of 18.5 shows "20元起送".
        if(seller.getDeliverType() == 0){
            if(cartNum < seller.getDeliverNum()){
                confirmButton.setEnabled(false);
                confirmButton.setText(seller.getDeliverNum()+"件起送");
            }else{
                confirmButton.setEnabled(true);
                confirmButton.setText("立即结算");
            }
        }else{
            if(cartTotal < seller.getDeliverNum()){
                confirmButton.setEnabled(false);
                confirmButton.setText(seller.getDeliverNum()+"元起送");
            }else{
                confirmButton.setEnabled(true);
                confirmButton.setText("立即结算");
            }
        }
    }

    /**
     * 刷新结算信息
     */
    private void refreshBuyConfirm(){
        // Repeats the page-footer logic for the cart popup's own footer and checkout button,
        // reading their views from the popup's content view.
        View popupView = cartPopup.getContentView();
        TextView text_emptyleft = (TextView)popupView.findViewById(R.id.lifeservice_buyconfirm_leftlabel);
        RelativeLayout layout_cart = (RelativeLayout)popupView.findViewById(R.id.lifeservice_buyconfirmcart);
        TextView text_cartnum = (TextView) popupView.findViewById(R.id.lifeservice_buyconfirmcart_num);
        TextView text_total = (TextView) popupView.findViewById(R.id.lifeservice_buyconfirm_total);
        Button btn_confirm = (Button)popupView.findViewById(R.id.lifeservice_buyconfirmbtn_confirm);
        int cartNum = 0;
        double cartTotal = 0;
        for(Map.Entry<Integer,LifeServiceCart> map:cartMap.entrySet()){
            cartNum += map.getValue().getNum();
            cartTotal = BigDecimalUtil.addPrecise(cartTotal,BigDecimalUtil.multiplyPrecise(map.getValue().getNum(),map.getValue().getPrice()));
        }

        if(cartNum > 0){
            text_emptyleft.setVisibility(View.GONE);
            layout_cart.setVisibility(View.VISIBLE);
            text_cartnum.setText(cartNum>9?"9+":cartNum+"");
            text_total.setText("共计: "+cartTotal+" 元");
            text_total.setVisibility(View.VISIBLE);
        }else{
            layout_cart.setVisibility(View.GONE);
            text_emptyleft.setVisibility(View.VISIBLE);
            text_total.setVisibility(View.GONE);
        }

        // Uses the same minimum-order rule as refreshDeliverButton, applied to the popup's
        // checkout button.
        if(seller.getDeliverType() == 0){
            if(cartNum < seller.getDeliverNum()){
                btn_confirm.setEnabled(false);
                btn_confirm.setText(seller.getDeliverNum()+"件起送");
            }else{
                btn_confirm.setEnabled(true);
                btn_confirm.setText("立即结算");
            }
        }else{
            if(cartTotal < seller.getDeliverNum()){
                btn_confirm.setEnabled(false);
                btn_confirm.setText(seller.getDeliverNum()+"元起送");
            }else{
                btn_confirm.setEnabled(true);
                btn_confirm.setText("立即结算");
            }
        }
    }

    //刷新购物车数据
    private void rebuildCartList(){
        // The same list instance is reused, so an adapter already holding it sees the new contents
        // after notifyDataSetChanged.
        if(cartList == null)
            cartList = new ArrayList<>();
        else
            cartList.clear();

        // Rows follow the LinkedHashMap's insertion order, which is the order in which specs were
        // first added.
        for(Map.Entry<Integer,LifeServiceCart> map:cartMap.entrySet()){
            cartList.add(map.getValue());
        }
    }

    /*选择规格加入购物车*/
    public void showBuyPopup() {
        // Builds the spec and quantity picker anew each time add-to-cart is tapped, so the spec
        // buttons are never added twice to one layout.
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_lifeservice_buyconfirm, null);

        ImageButton btn_close = (ImageButton) popupView.findViewById(R.id.popup_lifeservice_buyconfirm_close);
        btn_close.setOnClickListener(this);
        TextView text_title = (TextView) popupView.findViewById(R.id.popup_lifeservice_buyconfirm_title);
        text_title.setText(item.getName());

        priceText = (TextView) popupView.findViewById(R.id.popup_lifeservice_buyconfirm_price);
        specShowText = (TextView) popupView.findViewById(R.id.popup_lifeservice_buyconfirm_specshow);

        specLayout = (FlowLayout) popupView.findViewById(R.id.popup_lifeservice_buyconfirm_speclist);
        LayoutInflater buttonInflater = LayoutInflater.from(this);
        // With no specs, nothing is preselected here, and the submit handler's null check on
        // selectedSpec decides whether adding is allowed.
        if(item.getSpec().size() > 0){
            for(int i=0;i<item.getSpec().size();i++){
                View view = buttonInflater.inflate(R.layout.button_spec,null);
                Button button = (Button)view;
                button.setText(item.getSpec().get(i).getName());
                // The loop index i is both the spec's list index and the child index in
                // specLayout, which the button_spec handler relies on.
                button.setOnClickListener(new ItemClickListener(i));
                specLayout.addView(view);
            }
            selectedSpec = item.getSpec().get(0);
            // The first spec starts selected, matching the selectedSpec set on the line above.
            specLayout.getChildAt(0).setSelected(true);
            priceText.setText("￥"+selectedSpec.getPrice());
            specShowText.setText("已选:\""+selectedSpec.getName()+"\"");
        }

        ImageButton btn_jian = (ImageButton)popupView.findViewById(R.id.popup_lifeservice_buyconfirm_jian);
        ImageButton btn_jia = (ImageButton)popupView.findViewById(R.id.popup_lifeservice_buyconfirm_jia);
        numText = (TextView)popupView.findViewById(R.id.popup_lifeservice_buyconfirm_num);
        // The quantity restarts at 1 every time the picker opens.
        numText.setText("1");
        btn_jian.setOnClickListener(this);
        btn_jia.setOnClickListener(this);

        Button btn_submit = (Button) popupView.findViewById(R.id.popup_lifeservice_buyconfirm_submit);
        btn_submit.setOnClickListener(this);

        buyConfirmPopup = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        buyConfirmPopup.setFocusable(true);
        buyConfirmPopup.setOutsideTouchable(true);
        // A background drawable is set together with focusable and outside-touchable, so a tap
        // outside the popup dismisses it.
        buyConfirmPopup.setBackgroundDrawable(new BitmapDrawable());
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 0.3f;
        getWindow().setAttributes(layoutParams);
        //在底部居中显示
        buyConfirmPopup.showAtLocation((View) findViewById(R.id.lifeservice_baselayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        buyConfirmPopup.update();
        //添加pop窗口关闭事件
        buyConfirmPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.alpha = 1.0f;
                getWindow().setAttributes(layoutParams);
                buyConfirmPopup = null;
            }
        });
    }

    @Override
    public void initView(int resourceId) {
        super.initView(resourceId);
        setHeadBack(true);

        loadingBar = (ProgressBar) findViewById(R.id.lifeservicenew_load);
        // The item's url, once known, is loaded into this WebView; the progress bar above tracks
        // the load.
        webView = (WebView) findViewById(R.id.lifeservicenew_show);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 and is shown again with the current value for any other
                // progress.
                if (newProgress == 100) {
                    loadingBar.setVisibility(View.GONE);
                } else {
                    if (loadingBar.getVisibility() != View.VISIBLE)
                        loadingBar.setVisibility(View.VISIBLE);
                    loadingBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                CommonUtils.debugLog("url:" + url);
                // http and https links return false and stay in the WebView. Other schemes are
                // handed to the system as an ACTION_VIEW intent; if no app can open one, the
                // exception is printed and the navigation is still consumed by returning true.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        // Registers this activity as a JavaScript object named "app" for the loaded page.
        webView.addJavascriptInterface(this, "app");

        //底部购物车相关
        cartLayout = (RelativeLayout) findViewById(R.id.lifeserviceseller_layoutcart);
        // Tapping the footer cart area or its total text opens the cart popup through onClick.
        cartLayout.setOnClickListener(this);
        cartNumText = (TextView) findViewById(R.id.lifeserviceseller_layoutcart_num);
        cartTotalText = (TextView) findViewById(R.id.lifeserviceseller_layoutcart_total);
        cartEmptyText = (TextView) findViewById(R.id.lifeserviceseller_layoutbottom_leftlabel);
        confirmButton = (Button)findViewById(R.id.lifeserviceseller_layoutcartbtn_confirm);
        confirmButton.setOnClickListener(this);
        cartTotalText.setOnClickListener(this);
        // The add-to-cart button opens the spec picker only after item has been parsed.
        addCartButton = (Button)findViewById(R.id.lifeserviceseller_layoutcartbtn_addcart);
        addCartButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Default quantity; the picker cases overwrite it by parsing numText.
        int num = 1;
        switch (v.getId()){
            case R.id.lifeserviceseller_layoutcart:
            case R.id.lifeserviceseller_layoutcart_total:
                showCartPopup(); //查看购物车
                break;
            case R.id.lifeservice_buyconfirm_total:
            case R.id.lifeservice_buyconfirmcart:
                // Tapping the cart area or the total inside the popup closes it again.
                cartPopup.dismiss();
                break;
            case R.id.lifeserviceseller_layoutcartbtn_confirm:
            case R.id.lifeservice_buyconfirmbtn_confirm: //立即结算

                try{
                    // The order detail is a JSON array of {"id", "num"} pairs, one per cart entry,
                    // where id is the spec id used as the map key.
                    JSONArray arr_data = new JSONArray();
                    int cartNum = 0;
                    double cartTotal = 0;
                    for(Map.Entry<Integer,LifeServiceCart> map:cartMap.entrySet()){
                        JSONObject obj = new JSONObject();
                        obj.put("id",map.getValue().getId());
                        obj.put("num",map.getValue().getNum());
                        arr_data.put(obj);
                        cartNum += map.getValue().getNum();
                        cartTotal = BigDecimalUtil.addPrecise(cartTotal,BigDecimalUtil.multiplyPrecise(map.getValue().getNum(),map.getValue().getPrice()));
                    }

                    // The same minimum-order rule as the footer decides whether a notice dialog
                    // with the minimum is shown.
                    if(seller.getDeliverType() == 0){
                        if(cartNum < seller.getDeliverNum()){
                            CommonUtils.showNoticeDialog(this,seller.getDeliverNum()+"件起送",null);
                        }
                    }else{
                        if(cartTotal < seller.getDeliverNum()){
                            CommonUtils.showNoticeDialog(this,seller.getDeliverNum()+"元起送",null);
                        }
                    }

                    LoadingDialog.show(this,"正在提交订单");
                    // Flag 1 routes the reply to the order branch of volleyResult, which clears
                    // the cart and opens the confirmation screen on success.
                    requestVolley("L0005",1,new String[][]{{"detail",arr_data.toString()}},false);
                }catch (Exception e){
                    CommonUtils.showNoticeDialog(this,"结算异常,请重试",null);
                }
                break;

            case R.id.lifeserviceseller_layoutcartbtn_addcart: //加入购物车
                // item is still null if the detail reply failed or was empty.
                if(item == null){
                    CommonUtils.showNoticeDialog(this,"数据异常",null);
                    break;
                }
                showBuyPopup();
                break;

            case R.id.lifeservice_buyconfirm_clear: //清空购物车
                // The cart is cleared only when the dialog's confirm button, dialog_notic_1, is
                // tapped; any other button just closes the dialog.
                ConfirmDialog.show(this, "一旦清空不可恢复,是否立即清空购物车?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog.dismiss();
                        switch (v.getId()){
                            case R.id.dialog_notic_1: //确定
                                // The popup is dismissed before clearing; its dismiss listener
                                // nulls cartPopup and restores the window alpha.
                                cartPopup.dismiss();
                                AppValue.map_lifeServiceCart.get(seller.getId()).clear();
                                cartMap = AppValue.map_lifeServiceCart.get(seller.getId());
                                refreshCartState();
                                break;
                        }
                    }
                }, "确定", "取消");
                break;

            case R.id.popup_lifeservice_buyconfirm_close:
                buyConfirmPopup.dismiss();
                break;

            case R.id.popup_lifeservice_buyconfirm_jia:
                num = Integer.parseInt(numText.getText().toString());
                num += 1;
                // The quantity never goes below 1.
                if(num <= 0)
                    num = 1;
                numText.setText(num+"");
                break;

            case R.id.popup_lifeservice_buyconfirm_jian:
                num = Integer.parseInt(numText.getText().toString());
                num -= 1;
                // A quantity of 1 minus 1 gives 0, which is reset to 1, so the minimum shown is
                // always 1.
                if(num <= 0)
                    num = 1;
                numText.setText(num+"");
                break;

            case R.id.popup_lifeservice_buyconfirm_submit:
                num = Integer.parseInt(numText.getText().toString());
                // Adding requires a chosen spec, because the cart key, price and spec name all
                // come from it.
                if(selectedSpec == null){
                    CommonUtils.showNoticeDialog(this,"请选择规格",null);
                    break;
                }
                if(num > 0){

                    if(!AppValue.map_lifeServiceCart.containsKey(seller.getId())){
                        LinkedHashMap<Integer,LifeServiceCart> cartMap = new LinkedHashMap<>();
                        AppValue.map_lifeServiceCart.put(seller.getId(),cartMap);
                    }

                    LifeServiceCart cartItem = null;
                    // Entries are keyed by spec id, so adding the same spec again raises its
                    // count: a cart entry with num 2 plus a new quantity of 3 becomes 5, while
                    // another spec of the same item gets its own row.
                    if(AppValue.map_lifeServiceCart.get(seller.getId()).containsKey(selectedSpec.getId())){
                        cartItem = AppValue.map_lifeServiceCart.get(seller.getId()).get(selectedSpec.getId());
                    }else{
                        cartItem = new LifeServiceCart();
                        cartItem.setId(selectedSpec.getId());
                        cartItem.setItemId(item.getId());
                        cartItem.setName(item.getName());
                        // A new entry starts at 0 so that the shared line below adds the chosen
                        // quantity the same way for new and existing entries.
                        cartItem.setNum(0);
                        cartItem.setPrice(selectedSpec.getPrice());
                        cartItem.setSpec(selectedSpec.getName());
                    }

                    cartItem.setNum(cartItem.getNum()+num);
                    // Putting an existing key back into a LinkedHashMap keeps its original
                    // position, so the cart order does not change when a count grows.
                    AppValue.map_lifeServiceCart.get(seller.getId()).put(cartItem.getId(),cartItem);

                    cartMap = AppValue.map_lifeServiceCart.get(seller.getId());
                    refreshCartState(); //刷新购物车状态
                    // The picker closes only after a successful add; the footer has already been
                    // redrawn above.
                    buyConfirmPopup.dismiss();
                }else{
                    CommonUtils.showNoticeDialog(this,"请选择产品数量",null);
                }
                break;
        }
    }
}
