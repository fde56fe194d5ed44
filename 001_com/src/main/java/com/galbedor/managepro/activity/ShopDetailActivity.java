/*
 * Shows one shop item, fetched by the id passed in the "gid" extra, and lets the user put specs of
 * it into a shared cart, review that cart and place an order. onCreate builds the views and sends
 * the detail request with flag 0. volleyResult parses the response into goods, fills the text,
 * main image and detail-image list, and later handles the flag 2 order response. The buy button
 * opens the spec popup, whose submit merges a Cart line into AppValue.map_shopcart. The bottom bar
 * and the cart popup both recompute count and total from that map, and their confirm buttons lead
 * to submitOrder. Every click, including those inside popups, is routed through onClick on this
 * activity.
 */
package com.galbedor.managepro.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.BindingListAdapter;
import com.galbedor.managepro.adapter.CommonViewHolder;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.Cart;
import com.galbedor.managepro.data.Goods;
import com.galbedor.managepro.data.GoodsSpec;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.BigDecimalUtil;
import com.galbedor.managepro.util.ImageOptions;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.view.FlowLayout;
import com.galbedor.managepro.view.ListViewOnScroll;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopDetailActivity extends BaseActivity {

    private TextView titleView;
    private ImageButton backButton;
    private ImageView logoView;
    private TextView priceView;
    private TextView descView;
    private TextView nameView;

    private Button buyButton;

    private ListViewOnScroll imageList;
    private List<String> detailImages;
    private BindingListAdapter<String> detailAdapter;

    private TextView brandView;
    private TextView lifeView;
    private ScrollView scrollView;

    private Goods goods;
    private TextView bottomLabel;
    private RelativeLayout cartLayout;
    private TextView cartNumView;
    private TextView cartTotalView;
    private Button cartConfirmButton;
    private TextView cartTitleView;

    private PopupWindow cartPopup;
    private BindingListAdapter<Cart> cartAdapter;
    private List<Cart> cartList;

    /**
     * Minimum order amount in yuan. The default of 20 is replaced in onCreate by
     * AppValue.shopMinMoney. Totals are compared with >= to show the confirm button and with < to
     * refuse an order, so a total exactly equal to it passes both checks.
     */
    private double minMoney = 20;
    /**
     * Goods id read from the "gid" intent extra, or 0 when the extra is absent. It is sent as the
     * "id" parameter of the detail request.
     */
    private int goodsId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initView, because initView writes minMoney into the "元起送" label.
        minMoney = AppValue.shopMinMoney;

        initView(R.layout.activity_shop_detail);

        // Flag 0 is echoed back in resultBean.getFlag(), so the response is handled by case 0 of
        // volleyResult.
        loadGoodsDetail(0);
    }

    @Override
    public void initView(int layout) {
        super.initView(layout);

        goodsId = getIntent().getIntExtra("gid", 0);

        titleView = (TextView) findViewById(R.id.head_title);
        titleView.setText("商品详情");
        backButton = (ImageButton) findViewById(R.id.head_back);
        backButton.setOnClickListener(this);

        logoView = (ImageView) findViewById(R.id.goods_logo);
        ViewGroup.LayoutParams logoParams = logoView.getLayoutParams();
        // The logo spans the screen width at a 3:2 ratio. The multiply happens before the integer
        // divide, so a width of 1080 gives a height of 1080*2/3 = 720.
        logoParams.width = BaseUi.screenSize.width;
        logoParams.height = BaseUi.screenSize.width * 2 / 3;

        priceView = (TextView) findViewById(R.id.shop_detail_price);
        descView = (TextView) findViewById(R.id.goods_content);
        nameView = (TextView) findViewById(R.id.shop_detail_name);
        logoView = (ImageView) findViewById(R.id.goods_logo);
        buyButton = (Button) findViewById(R.id.shop_detail_buy);
        buyButton.setOnClickListener(this);

        detailImages = new ArrayList<>();
        imageList = (ListViewOnScroll) findViewById(R.id.shopdetail_imglist);
        brandView = (TextView) findViewById(R.id.shop_detail_brand);
        lifeView = (TextView) findViewById(R.id.shop_detail_life);
        scrollView = (ScrollView) findViewById(R.id.shopdetail_scrollcontent);

        cartLayout = (RelativeLayout) findViewById(R.id.shop_layoutcart);
        bottomLabel = (TextView) findViewById(R.id.shop_layoutbottom_leftlabel);
        cartNumView = (TextView) findViewById(R.id.shop_layoutcart_num);
        cartTotalView = (TextView) findViewById(R.id.shop_layoutcart_total);
        cartConfirmButton = (Button) findViewById(R.id.shop_layoutcartbtn_confirm);
        cartConfirmButton.setOnClickListener(this);
        cartTitleView = (TextView) findViewById(R.id.shop_layoutcartbtn_title);
        // Until the cart reaches minMoney, this label stands in place of the confirm button;
        // refreshCartSummary swaps the two.
        cartTitleView.setText(minMoney + "元起送");

        // The total text and the cart icon area both open the cart popup in onClick.
        cartTotalView.setOnClickListener(this);
        cartLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.head_back: {
                finish();
            }
            break;
            // 显示购物车
            case R.id.shop_layoutcart_total:
            case R.id.shop_layoutcart: {
                showCartPopup();
            }
            break;
            // 关闭购物车
            case R.id.shop_buyconfirm_total:
            case R.id.shop_buyconfirmcart: {
                cartPopup.dismiss();
            }
            break;
            // 清空购物车
            case R.id.shop_buyconfirm_clear: {
                // Clearing the shared map empties the cart for every screen that reads
                // AppValue.map_shopcart. The summary then sees num 0 and total 0, so it shows the
                // empty label and hides the totals.
                AppValue.map_shopcart.clear();
                cartPopup.dismiss();

                refreshCartSummary();
            }
            break;
            // 立即下单
            case R.id.shop_layoutcartbtn_confirm:
            case R.id.shop_buyconfirmbtn_confirm: {
                // Confirm can come from the bottom bar or from inside the cart popup. The popup is
                // dismissed only in the second case, and submitOrder checks the minimum amount
                // again either way.
                if (v.getId() == R.id.shop_buyconfirmbtn_confirm)
                    cartPopup.dismiss();
                submitOrder();
            }
            break;
            // 立即购买显示数量选择弹窗
            case R.id.shop_detail_buy: {
                // showSpecPopup reads its name and specs from selectedGoods. goods is only
                // assigned after the detail response has been parsed in volleyResult.
                if (null == goods) return;
                selectedGoods = goods;
                showSpecPopup();
            }
            break;
            // 规格选择弹窗部分事件
            case R.id.popup_lifeservice_buyconfirm_close: {
                if (null != specPopup)
                    specPopup.dismiss();
            }
            break;
            case R.id.popup_lifeservice_buyconfirm_jian: {
                // Minus clamps at 1: "1" becomes 0, which is reset to 1.
                int buyCount = Integer.parseInt(specNumView.getText().toString()) - 1;
                if (buyCount <= 0) buyCount = 1;
                specNumView.setText(buyCount + "");
            }
            break;
            case R.id.popup_lifeservice_buyconfirm_jia: {
                // Plus has no upper bound here; the text is parsed back to an int each time.
                int buyCount = Integer.parseInt(specNumView.getText().toString()) + 1;
                if (buyCount <= 0) buyCount = 1;
                specNumView.setText(buyCount + "");
            }
            break;
            case R.id.popup_lifeservice_buyconfirm_submit: {
                // selectedSpec is only assigned when the goods has at least one spec (in
                // showSpecPopup) or when a spec button is tapped.
                if (selectedSpec == null || selectedGoods == null) {
                    CommonUtils.showNoticeDialog(this,"数据异常,请重试", null);
                    return;
                }
                Cart newCart = new Cart();
                // The cart key is the spec id, not the goods id. Each spec of one item is
                // therefore its own cart line, priced at that spec's price.
                newCart.setId(selectedSpec.getId());
                newCart.setName(selectedGoods.getName());
                newCart.setSpecname(selectedSpec.getName());
                newCart.setNum(Integer.parseInt(specNumView.getText().toString()));
                newCart.setPrice(selectedSpec.getPrice());

                // A LinkedHashMap keeps insertion order, so the cart list shows lines in the order
                // they were first added.
                if (null == AppValue.map_shopcart)
                    AppValue.map_shopcart = new LinkedHashMap<>();
                // Adding a spec already in the cart merges the quantities: 2 in the cart plus 3
                // chosen gives 5 on the stored Cart.
                if (AppValue.map_shopcart.containsKey(newCart.getId())) {
                    Cart saveCart = AppValue.map_shopcart.get(newCart.getId());
                    saveCart.setNum(saveCart.getNum() + newCart.getNum());
                } else {
                    AppValue.map_shopcart.put(newCart.getId(), newCart);
                }
                refreshCartSummary();
                if (null != specPopup)
                    specPopup.dismiss();
            }
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The summary is recomputed on every resume, because the shared map can change while this
        // screen is not in front, for example when it is cleared after an order.
        refreshCartSummary();
    }

    /**
     * 刷新购物车列表
     * @param listView 购物车列表视图ListView
     */
    private void refreshCartAdapter(ListView listView) {
        // cartList is rebuilt from the map first, so the adapter binds the current cart contents.
        syncCartList();
        // The adapter is created only when null. showCartPopup nulls it so that each newly
        // inflated ListView gets its own adapter; later calls only notify.
        if (null == cartAdapter) {
            cartAdapter = new BindingListAdapter<Cart>(this, cartList, R.layout.list_item_cartitem) {
                @Override
                public void bindView(CommonViewHolder viewHolder, Cart item, int position) {

                    TextView name = (TextView) viewHolder.findView(R.id.textview_shopcart_name);
                    TextView subTotal = (TextView) viewHolder.findView(R.id.textview_shopcart_subtotal);
                    ImageButton addBtn = (ImageButton) viewHolder.findView(R.id.imgbtn_shopcart_jia);
                    ImageButton subductionBtn = (ImageButton) viewHolder.findView(R.id.imgbtn_shopcart_jian);
                    TextView numTextView = (TextView) viewHolder.findView(R.id.textview_shopcart_num);
                    TextView specTextView = (TextView) viewHolder.findView(R.id.textview_shopcart_specname);

                    specTextView.setText("规格:" + item.getSpecname());
                    // Both buttons get a listener that carries this row position;
                    // CartItemClickListener tells plus from minus by view id.
                    addBtn.setOnClickListener(new CartItemClickListener(ShopDetailActivity.this, position));
                    subductionBtn.setOnClickListener(new CartItemClickListener(ShopDetailActivity.this, position));

                    name.setText(item.getName());
                    // The line subtotal is price times quantity through BigDecimalUtil, e.g. 12.5
                    // × 3 gives 37.5.
                    subTotal.setText("￥" + BigDecimalUtil.multiplyPrecise(item.getPrice(), item.getNum()));
                    numTextView.setText(item.getNum() + "");
                }
            };

            listView.setAdapter(cartAdapter);
        } else
            cartAdapter.notifyDataSetChanged();
    }

    /**
     * 调整cartListView高度,最大显示6个子item
     *
     * @param listView ListView控件
     * @return 返回调整后的ListView高度px
     */
    private int adjustCartListHeight(ListView listView) {
        // Returns 0 and leaves the layout height untouched when the adapter has no rows.
        int listHeight = 0;
        int listCount = listView.getAdapter().getCount();
        if (listCount > 0) {
            // Only the first row is measured, with measure(0, 0), and every row is assumed to have
            // that height.
            View listItem = listView.getAdapter().getView(0, null, listView);
            listItem.measure(0, 0);
            int listItemH = listItem.getMeasuredHeight();
            int needShowNum = null == cartList ? 0 : cartList.size();
            // At most 6 rows are shown: with a 120 px row and 8 cart lines, the height is 6 × 120
            // = 720 px. The ListView must sit in a LinearLayout because of the params cast.
            needShowNum = (needShowNum > 6) ? 6 : needShowNum;
            listHeight = needShowNum * listItemH;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
            layoutParams.height = listHeight;
        }
        return listHeight;
    }

    /**
     * 弹显示购物车弹窗
     */
    public void showCartPopup() {
        // 初始化弹窗布局
        LayoutInflater mInflater = LayoutInflater.from(this);
        View popView = mInflater.inflate(R.layout.popup_shop_buyconfirm, null);

        Button btnClear = (Button) popView.findViewById(R.id.shop_buyconfirm_clear);
        btnClear.setOnClickListener(this);

        // 填充购物车列表
        ListView listView = (ListView) popView.findViewById(R.id.shop_buyconfirm_list);
        // Forces refreshCartAdapter to build a fresh adapter for this newly inflated ListView
        // instead of notifying one attached to a previous popup's list.
        cartAdapter = null;
        refreshCartAdapter(listView);
        // The measured list height is needed only for the API 24 placement below.
        int listViewH = adjustCartListHeight(listView);

        ((Button) popView.findViewById(R.id.shop_buyconfirmbtn_confirm)).setOnClickListener(this);
        ((RelativeLayout) popView.findViewById(R.id.shop_buyconfirmcart)).setOnClickListener(this);
        ((TextView) popView.findViewById(R.id.shop_buyconfirm_total)).setOnClickListener(this);
        ((TextView) popView.findViewById(R.id.shop_buyconfirmbtn_title)).setText(minMoney + "元起送");

        cartPopup = new PopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        cartPopup.setFocusable(true);
        cartPopup.setOutsideTouchable(true);
        // A non-null background is what lets setOutsideTouchable dismiss the popup on older
        // platform versions.
        cartPopup.setBackgroundDrawable(new BitmapDrawable());
        // Dims the activity to 30% alpha while the popup is open; the dismiss listener sets it
        // back to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);

        View parentView = findViewById(R.id.shop_baselayout);
        // On API level 24 the popup is placed with an explicit y offset instead of bottom gravity.
        // The offset is the screen height minus (91 dp + 1 px + list height). For example, 1920 −
        // (273 + 1 + 360) gives y = 1286 at 3x density.
        if (Build.VERSION.SDK_INT != 24)
            cartPopup.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        else {
            int menuHeight = CommonUtils.dp2px(this, 91) + 1;
             {
                menuHeight += listViewH;
            }
            cartPopup.showAtLocation(parentView,
                    Gravity.NO_GRAVITY, 0, BaseUi.screenSize.height - menuHeight
            );
        }
        cartPopup.update();

        // 弹窗关闭时恢复背景透明度
        cartPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);

                // Clearing the reference marks the popup as closed; onClick checks and uses this
                // field for later close and confirm taps.
                cartPopup = null;
            }
        });

        // Must run after cartPopup is assigned, because it reads the popup's content view.
        refreshCartPopup();
    }

    /**
     * 刷新购物车弹窗底部的数量与合计
     */
    private void refreshCartPopup() {
        // Same computation as refreshCartSummary, applied to the popup's footer views instead of
        // the activity's bottom bar.
        View rootView = cartPopup.getContentView();

        TextView label = (TextView) rootView.findViewById(R.id.shop_buyconfirm_leftlabel);
        RelativeLayout cart = (RelativeLayout) rootView.findViewById(R.id.shop_buyconfirmcart);
        TextView cartNum = (TextView) rootView.findViewById(R.id.shop_buyconfirmcart_num);
        TextView cartTotal = (TextView) rootView.findViewById(R.id.shop_buyconfirm_total);
        Button cartBtn = (Button) rootView.findViewById(R.id.shop_buyconfirmbtn_confirm);
        TextView cartBtnTitle = (TextView) rootView.findViewById(R.id.shop_buyconfirmbtn_title);

        double total = 0;
        int num = 0;
        for (Map.Entry<Integer, Cart> entry : AppValue.map_shopcart.entrySet()) {
            num += entry.getValue().getNum();
            total = BigDecimalUtil.addPrecise(
                    total, BigDecimalUtil.multiplyPrecise(entry.getValue().getNum(), entry.getValue().getPrice())
            );
        }

        if (num > 0) {
            label.setVisibility(View.GONE);
            cart.setVisibility(View.VISIBLE);

            // Counts above 9 show as "9+", so 12 items display "9+".
            cartNum.setText(num > 9 ? "9+" : num + "");

            cartTotal.setText("共计: " + total + " 元");
            cartTotal.setVisibility(View.VISIBLE);
        } else {
            cart.setVisibility(View.GONE);
            label.setVisibility(View.VISIBLE);
            cartTotal.setVisibility(View.GONE);
        }

        // Confirm appears only once the total reaches minMoney. Below it, the "元起送" title is shown
        // instead.
        if (total >= minMoney) {
            cartBtn.setVisibility(View.VISIBLE);
            cartBtnTitle.setVisibility(View.GONE);
        } else {
            cartBtn.setVisibility(View.GONE);
            cartBtnTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新底部购物车数量与合计
     */
    private void refreshCartSummary() {
        // Walks the shared map and sums quantities and precise subtotals, then toggles the bottom
        // bar the same way the popup footer is toggled.
        double total = 0;
        int num = 0;
        for (Map.Entry<Integer, Cart> entry : AppValue.map_shopcart.entrySet()) {
            num += entry.getValue().getNum();
            total = BigDecimalUtil.addPrecise(
                    total, BigDecimalUtil.multiplyPrecise(entry.getValue().getNum(), entry.getValue().getPrice())
            );
        }

        if (num > 0) {
            bottomLabel.setVisibility(View.GONE);
            cartLayout.setVisibility(View.VISIBLE);

            cartNumView.setText(num > 9 ? "9+" : num + "");

            cartTotalView.setText("共计: " + total + " 元");
            cartTotalView.setVisibility(View.VISIBLE);
        } else {
            cartLayout.setVisibility(View.GONE);
            bottomLabel.setVisibility(View.VISIBLE);
            cartTotalView.setVisibility(View.GONE);
        }

        if (total >= minMoney) {
            cartConfirmButton.setVisibility(View.VISIBLE);
            cartTitleView.setVisibility(View.GONE);
        } else {
            cartConfirmButton.setVisibility(View.GONE);
            cartTitleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 将map_shopcart数据转存到cartList中
     */
    private void syncCartList() {
        // The list is cleared in place rather than replaced, so an adapter already built over this
        // list keeps seeing the current contents.
        if (null == cartList)
            cartList = new ArrayList<>();
        else
            cartList.clear();

        // Rows hold the map's own Cart objects, not copies, so setting a quantity on a row also
        // changes the map entry.
        for (Map.Entry<Integer, Cart> entry : AppValue.map_shopcart.entrySet()) {
            cartList.add(entry.getValue());
        }
    }

    /**
     * 加载后台详情数据
     */
    public void loadGoodsDetail(int flag) {
        // 弹窗加载
        LoadingDialog.show(this, "");
        // 提交线程
        switch (flag) {
            case 0: {
                // Sends the goods id as "id"; the flag 0 passed here selects the detail branch
                // when the result comes back.
                requestVolley("N0072", 0,
                        new String[][]{{"id", goodsId + ""}},
                        false
                );
            }
            break;
        }
    }

    /**
     * 显示展示图片列表
     */
    private void showDetailImages() {
        CommonUtils.debugLog("设置详情图片显示");
        // The adapter is built once over detailImages; later calls only notify it, since the list
        // is refilled in place.
        if (null == detailAdapter) {
            detailAdapter = new BindingListAdapter<String>(this, detailImages, R.layout.listitem_shopdetail) {
                @Override
                public void bindView(CommonViewHolder viewHolder, String item, int position) {
                    final ImageView imageView = (ImageView) viewHolder.findView(R.id.listitem_shopdetail_img);
                    ImageLoader.getInstance().loadImage(item, ImageOptions.createOptions(false), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                            CommonUtils.debugLog("开始加载");
                            // The fail_load drawable serves as a placeholder while the image
                            // downloads.
                            imageView.setImageResource(R.drawable.fail_load);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            CommonUtils.debugLog("加载完毕");
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            if (null != loadedImage) {
                                int bitmapW = loadedImage.getWidth();
                                int bitmapH = loadedImage.getHeight();

                                // The view is the screen width minus 20 dp, and its height keeps
                                // the bitmap's aspect ratio. An 800×1200 bitmap in a 1000 px wide
                                // view gets a height of 1200/800 × 1000 = 1500.
                                int ivWidth = BaseUi.screenSize.width - CommonUtils.dp2px(ShopDetailActivity.this, 20);
                                int ivHeight = (int) ((float) bitmapH / bitmapW * ivWidth);
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                                params.width = ivWidth;
                                params.height = ivHeight;

                                imageView.setImageBitmap(loadedImage);
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            CommonUtils.debugLog("加载失败");
                            super.onLoadingFailed(imageUri, view, failReason);
                            // On failure a 2:1 box is reserved, e.g. 1000×500, and the placeholder
                            // drawable is shown.
                            int ivWidth = BaseUi.screenSize.width - CommonUtils.dp2px(ShopDetailActivity.this, 20);
                            int ivHeight = ivWidth / 2;
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                            params.width = ivWidth;
                            params.height = ivHeight;
                            imageView.setImageResource(R.drawable.fail_load);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            super.onLoadingCancelled(imageUri, view);
                            CommonUtils.debugLog("加载被取消");
                        }
                    });
                }
            };
            imageList.setAdapter(detailAdapter);
        } else
            detailAdapter.notifyDataSetChanged();

        // Scrolls back to the top 100 ms later, after the list has been laid out with its new
        // rows.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        }, 100);
    }

    /**
     * 提交订单
     */
    private void submitOrder() {

        try {
            // Builds the order detail as a JSON array of {id, num} pairs, where id is the spec id.
            // Lines with a quantity of 0 or less are skipped.
            double totalMoney = 0;
            JSONArray arr = new JSONArray();
            for (Map.Entry<Integer, Cart> entry : AppValue.map_shopcart.entrySet()) {
                if (entry.getValue().getNum() <= 0) continue;

                JSONObject obj = new JSONObject();
                obj.put("id", entry.getValue().getId());
                obj.put("num", entry.getValue().getNum());
                arr.put(obj);

                // Accumulates price × quantity per line; for example, 2 × 15 plus 1 × 8 gives 38.
                totalMoney += BigDecimalUtil.multiplyPrecise(entry.getValue().getPrice(), entry.getValue().getNum());
            }
            // 控制单笔订单最小金额
            if (totalMoney < minMoney) {
                CommonUtils.showNoticeDialog(
                        ShopDetailActivity.this,
                        "当前订单金额小于最小配送金额",
                        null
                );
                return;
            }
            LoadingDialog.show(ShopDetailActivity.this, "订单提交中");
            // Flag 2 routes the response to the order branch of volleyResult.
            requestVolley("N0073", 2,
                    new String[][]{{"detail", arr.toString()}},
                    false
            );
        } catch (Exception e) {
            // Any exception while building the request only shows a retry notice; no request is
            // sent.
            CommonUtils.showNoticeDialog(ShopDetailActivity.this, "下单失败,请重试", null);
        }   // try - catch
    } // submitOrder

    @Override
    protected void volleyResult(ResultBean resultBean) {
        super.volleyResult(resultBean);
        // The loading dialog is dismissed before the result is checked, so it closes for both
        // flags and on failure too.
        LoadingDialog.dismiss();

        ResponseParser parser = new ResponseParser();
        parser.handleResult(this, resultBean);
        // A parser state other than 1 ends handling here, with an action dialog built from the
        // parser.
        if (parser.getState() != 1) {
            IntentNavigator.showActionDialog(this, parser);
            return;
        }

        switch (resultBean.getFlag()) {
            case 0:
                try {
                    CommonUtils.debugLog("data:" + resultBean.getStr_result());
                    JSONObject result = new JSONObject(resultBean.getStr_result());

                    String msg = result.getString("msg");
                    // Only a msg of "ok" is treated as success; any other msg is shown as a toast.
                    if (msg.equals("ok")) {
                        // data arrives as a JSON array inside a string field, and only its first
                        // element is used.
                        JSONArray data = new JSONArray(result.getString("data"));
                        JSONObject goodsObj = data.getJSONObject(0);
                        goods = new Goods();

                        goods.setId(goodsObj.getInt("id"));
                        goods.setName(goodsObj.getString("name"));
                        goods.setPrice(goodsObj.getString("price"));
                        goods.setPic(goodsObj.getString("pic"));
                        goods.setNotes(goodsObj.getString("notes"));
                        goods.setName(goodsObj.getString("name"));
                        goods.setType(Goods.GoodsType.SHOP);
                        goods.setSpec(goodsObj.getString("spec"));
                        goods.setSoldNum(goodsObj.getInt("soldnum"));
                        goods.setBrand(goodsObj.getString("brand"));
                        goods.setLife(goodsObj.getString("life"));

                        // 处理规格
                        JSONArray specs = goodsObj.getJSONArray("specs");
                        List<GoodsSpec> listSpecs = new ArrayList<>();
                        for (int i = 0; i < specs.length(); i++) {
                            GoodsSpec spec = new GoodsSpec();
                            spec.setId(specs.getJSONObject(i).getInt("id"));
                            spec.setName(specs.getJSONObject(i).getString("name"));
                            spec.setPrice(specs.getJSONObject(i).getDouble("price"));
                            listSpecs.add(spec);
                        }
                        goods.setListSpecs(listSpecs);

                        // 普通详情信息
                        priceView.setText("￥" + goods.getPrice());
                        nameView.setText(goods.getName());
                        // The notes field is passed through CommonUtils.decodeUrl before display.
                        String notes = CommonUtils.decodeUrl(goods.getNotes());
                        descView.setText(notes);

                        brandView.setText("品    牌 : " + goods.getBrand());
                        lifeView.setText("保质期限 : " + goods.getLife());

                        // 设置主图
                        ImageLoader.getInstance().displayImage(
                                goods.getPic(),
                                logoView,
                                ImageOptions.createOptions(false)
                        );

                        // detailImages is refilled in place so that the existing detailAdapter
                        // sees the new rows.
                        if (null == detailImages)
                            detailImages = new ArrayList<>();
                        else
                            detailImages.clear();
                        // Each comma-separated entry of detailpic becomes one image row: "a,b,c"
                        // gives three rows.
                        String[] images = goodsObj.getString("detailpic").split(",");
                        if (images.length > 0) {
                            for (String str : images) {
                                detailImages.add(str);
                            }
                        }

                        showDetailImages();

                    } else
                        CommonUtils.showToast(this, msg);
                } catch (Exception e) {
                    // A malformed detail response is only printed; the views keep their previous
                    // content.
                    e.printStackTrace();
                }   // try - catch
                break;
            case 2:
                try {
                    JSONObject result = new JSONObject(resultBean.getStr_result());
                    String msg = result.getString("msg");
                    if (msg.equals("ok")) {
                        // After a successful order the shared cart is emptied, and the returned
                        // ordercode is handed to the confirmation screen.
                        AppValue.map_shopcart.clear();

                        Intent in = new Intent(this, ShopOrderConfirmAcitivity.class);
                        in.putExtra("ordercode", result.getString("ordercode"));
                        startActivity(in);

                    } else
                        CommonUtils.showToast(this, msg);
                } catch (Exception e) {
                    CommonUtils.showNoticeDialog(this, "下单失败,请重试", null);
                }
                break;
        }
    }

    // 规格选择弹窗
    private TextView specPriceView = null;
    private TextView specShowView = null;
    private FlowLayout specListLayout = null;
    private GoodsSpec selectedSpec = null;
    private TextView specNumView = null;
    private PopupWindow specPopup = null;
    private Goods selectedGoods = null;

    /**
     * Handles plus and minus on one cart row. The row position is captured when the row is bound.
     */
    private class CartItemClickListener implements View.OnClickListener {
        private Context context;
        private int position;

        public CartItemClickListener(Context context, int position) {
            this.context = context;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Cart selectedCart = cartList.get(position);
            int cartNum = selectedCart.getNum();
            switch (v.getId()) {
                // 减号点击事件处理
                case R.id.imgbtn_shopcart_jian: {
                    try {
                        // Minus lowers the quantity by one. Reaching 0 removes the line from both
                        // cartList and the map, e.g. a quantity of 1 removes it.
                        cartNum--;
                        if (cartNum <= 0) {
                            cartList.remove(position);
                            AppValue.map_shopcart.remove(selectedCart.getId());
                        } else {
                            cartList.get(position).setNum(cartNum);
                            AppValue.map_shopcart.get(selectedCart.getId()).setNum(cartNum);
                        }

                        // 刷新购物车列表
                        cartAdapter.notifyDataSetChanged();
                        // When the last line is removed the popup is dismissed; otherwise its
                        // footer is recomputed. The bottom bar is refreshed in both cases.
                        if (AppValue.map_shopcart.size() == 0)
                            cartPopup.dismiss();
                        else
                            refreshCartPopup();
                        refreshCartSummary();
                        if (cartPopup == null) break;

                        // 调整列表高度
                        ListView listView = (ListView) cartPopup.getContentView().findViewById(R.id.shop_buyconfirm_list);
                        // The list height is recomputed after the row count changes. On API 24 the
                        // popup is moved to y = screen height − (91 dp + 1 px + list height).
                        int listViewH = adjustCartListHeight(listView);
                        if (Build.VERSION.SDK_INT == 24) {
                            cartPopup.update(
                                    0, BaseUi.screenSize.height - (CommonUtils.dp2px(ShopDetailActivity.this, 91) + 1 + listViewH),
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                            );
                        }

                    } catch (Exception e) {
                    }
                }   // 减号点击事件处理
                break;
                // 加号点击事件处理
                case R.id.imgbtn_shopcart_jia: {
                    try {
                        // Plus raises the quantity by one on the row's Cart, which is the same
                        // object as the map entry. Both footers are then recomputed.
                        cartNum += 1;
                        cartList.get(position).setNum(cartNum);

                        AppValue.map_shopcart.get(selectedCart.getId()).setNum(cartNum);

                        // 刷新列表
                        cartAdapter.notifyDataSetChanged();
                        refreshCartPopup();
                        refreshCartSummary();

                    } catch (Exception e) {
                    }
                }   // 加号点击事件处理
                break;
            }   // switch
        }   // onClick
    }

    /**
     * Handles taps on the spec buttons. The position equals the spec's index in selectedGoods'
     * spec list, because showSpecPopup adds the buttons in that order.
     */
    private class SpecClickListener implements View.OnClickListener {
        private int position;

        public SpecClickListener(int position) {
            this.position = position;
        }


        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.button_spec: {
                    // Only the tapped child is marked selected, so exactly one spec button shows
                    // as selected.
                    for (int i = 0; i < specListLayout.getChildCount(); i++) {
                        if (position == i)
                            specListLayout.getChildAt(i).setSelected(true);
                        else
                            specListLayout.getChildAt(i).setSelected(false);
                    }
                    // The chosen spec becomes selectedSpec, which the popup's submit turns into a
                    // cart line.
                    selectedSpec = selectedGoods.getListSpecs().get(position);
                    specPriceView.setText("￥" + selectedSpec.getPrice());
                    specShowView.setText("已选:\"" + selectedSpec.getName() + "\"");
                }
                break;
            }
        }
    }

    /**
     * 计算规格选择弹窗高度
     *
     * @param popRootView 弹窗根视图
     * @return 弹窗高度
     */
    private int measureSpecListHeight(View popRootView) {
        // Estimates the spec popup height for API 24 placement. It wraps the spec buttons into
        // rows no wider than the screen minus 20 dp, adds a fixed 251 dp for the rest of the
        // popup, and returns the total.
        int resultH = 0;

        int maxW = BaseUi.screenSize.width - CommonUtils.dp2px(this, 20);

        FlowLayout mFlowLayout = (FlowLayout) popRootView.findViewById(R.id.popup_lifeservice_buyconfirm_speclist);
        int childrenCount = mFlowLayout.getChildCount();

        int lineWidth = 0;//the line width
        int childLineMaxH = 0;
        // Each child on a row adds its width plus 10 px. With maxW 1000 and 300 px buttons, three
        // fit (930 px), and the fourth starts a new row because 930 + 300 > 1000.
        for (int i = 0; i < childrenCount; i++) {
            View child = mFlowLayout.getChildAt(i);

            if (child.getVisibility() != View.GONE) {
                //re measure,you must do this
                child.measure(0, 0);
            }

            int childW = child.getMeasuredWidth();
            int childH = child.getMeasuredHeight();

            if (childH > childLineMaxH && lineWidth + childW <= maxW) {
                childLineMaxH = childH;
            }

            if (lineWidth + childW > maxW) {//next line
                resultH += childLineMaxH;
                childLineMaxH = childH;
                //set the line width
                lineWidth = childW;
            } else {//the same line
                int mLineW = childW + 10;

                lineWidth += mLineW;
            }

        }

        // Earlier rows were added as they wrapped; the row being filled at the end is added here.
        resultH += childLineMaxH;

        resultH += CommonUtils.dp2px(this,251);

        return resultH;
    }

    /**
     * 显示规格/数量选择弹窗
     */
    public void showSpecPopup() {

        // Inflates a fresh popup on each call. Its views are stored in fields so that onClick and
        // SpecClickListener can reach them.
        final View v = LayoutInflater.from(this).inflate(R.layout.popup_lifeservice_buyconfirm, null);
        ImageButton ibClose = (ImageButton) v.findViewById(R.id.popup_lifeservice_buyconfirm_close);
        ibClose.setOnClickListener(this);

        TextView title = (TextView) v.findViewById(R.id.popup_lifeservice_buyconfirm_title);
        title.setText(selectedGoods.getName());

        specPriceView = (TextView) v.findViewById(R.id.popup_lifeservice_buyconfirm_price);
        specShowView = (TextView) v.findViewById(R.id.popup_lifeservice_buyconfirm_specshow);
        specListLayout = (FlowLayout) v.findViewById(R.id.popup_lifeservice_buyconfirm_speclist);

        // 禁用代金券
        v.findViewById(R.id.popup_lives_buyconfirm_voucherspan).setVisibility(View.GONE);

        LayoutInflater flater = LayoutInflater.from(this);
        // 渲染规格列表
        if (selectedGoods.getListSpecs().size() > 0) {
            for (int i = 0; i < selectedGoods.getListSpecs().size(); i++) {
                Button button = (Button) flater.inflate(R.layout.button_spec, null);
                button.setText(selectedGoods.getListSpecs().get(i).getName());
                button.setOnClickListener(new SpecClickListener(i));

                specListLayout.addView(button);
            }
            // 设置需支付金额
            selectedSpec = selectedGoods.getListSpecs().get(0);
            specListLayout.getChildAt(0).setSelected(true);
            specPriceView.setText(selectedSpec.getPrice() + "");
            specShowView.setText("已选:\"" + selectedSpec.getName() + "\"");
        }

        // 设置默认数量
        ImageButton noBtn = (ImageButton) v.findViewById(R.id.popup_lifeservice_buyconfirm_jian);
        ImageButton yeahbtn = (ImageButton) v.findViewById(R.id.popup_lifeservice_buyconfirm_jia);
        specNumView = (TextView) v.findViewById(R.id.popup_lifeservice_buyconfirm_num);
        // The quantity starts at 1; the minus handler never lets it go below 1.
        specNumView.setText("1");
        noBtn.setOnClickListener(this);
        yeahbtn.setOnClickListener(this);

        LinearLayout voucherL = (LinearLayout) v.findViewById(R.id.popup_lives_buyconfirm_voucherlayout);
        voucherL.setVisibility(View.GONE);

        Button mBtnConfirm = (Button) v.findViewById(R.id.popup_lifeservice_buyconfirm_submit);
        mBtnConfirm.setOnClickListener(this);

        specPopup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        specPopup.setFocusable(true);
        specPopup.setOutsideTouchable(true);
        specPopup.setBackgroundDrawable(new BitmapDrawable());
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);

        // As with the cart popup, API level 24 uses an explicit y offset, here the screen height
        // minus measureSpecListHeight.
        if (Build.VERSION.SDK_INT != 24)
            specPopup.showAtLocation(
                    getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0
            );
        else {
            int specH = measureSpecListHeight(v);
            specPopup.showAtLocation(
                    getWindow().getDecorView(),
                    Gravity.NO_GRAVITY,
                    0, BaseUi.screenSize.height - specH
            );
        }

        specPopup.update();

        // 弹窗关闭事件
        specPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);

                // Clearing the reference lets the close and submit handlers in onClick skip the
                // dismiss when no popup is open.
                specPopup = null;
            }
        });
    }
    //\ 规格选择弹窗

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a touch-down outside the focused view, the soft keyboard is hidden. The event is
        // always passed on to the normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (CommonUtils.isTouchOutside(view, ev)) {
                CommonUtils.hideKeyboard(this, view.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
