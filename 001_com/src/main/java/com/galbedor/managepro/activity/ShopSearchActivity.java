/*
 * Searches goods by keyword, shows the results, lets the user choose a spec and quantity to add to
 * the cart, and submits that cart as an order. A search from the keyboard or the button sends
 * request flag 0, and volleyResult refills goodsList and binds it to the list view. The row cart
 * icon stores curOpenGoods and opens the spec popup, whose submit merges a Cart into
 * AppValue.map_shopcart keyed by spec id and then redraws the bottom bar. The bottom bar opens a
 * cart popup that mirrors the map into cartList for editing; confirming calls submitOrder (flag
 * 2), and its response clears the map and opens the order confirm screen. The cart map is static
 * in AppValue, so every summary is recomputed from it rather than kept locally.
 */
package com.galbedor.managepro.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galbedor.managepro.MyApplication;
import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.BindingListAdapter;
import com.galbedor.managepro.adapter.CommonViewHolder;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.Cart;
import com.galbedor.managepro.data.Goods;
import com.galbedor.managepro.data.GoodsSpec;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.BigDecimalUtil;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.ImageOptions;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.view.FlowLayout;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家搜索界面
 */
public class ShopSearchActivity extends BaseActivity {
    private EditText searchEdit;
    private Button searchButton;
    private ListView resultListView;
    /**
     * Holds the search results; the goods adapter keeps this same instance, so volleyResult clears
     * and refills it in place and row clicks index into it by position.
     */
    private List<Goods> goodsList;
    private BindingListAdapter<Goods> goodsAdapter;                 //商品列表适配器
    private RelativeLayout cartLayout;                               //购物车布局
    private Button cartConfirmButton;                                //确认按钮
    private TextView cartTitleText;                                  //起送金额提示
    private TextView cartTotalText;                                  //购物车总价
    private TextView cartNumText;                                    //购物车中数量
    private TextView bottomLeftLabel;                                //购物车左边标签
    /**
     * The default 20 is replaced in onCreate by AppValue.shopMinMoney; every total is compared
     * against this value to choose between the confirm button and the minimum-amount label.
     */
    private double minDeliveryMoney = 20;                            //最小配送金额

    /**
     * A snapshot of the cart map's values rebuilt by syncCartList; the cart adapter and
     * CartItemClickListener index into it by position, so it must stay in step with the map.
     */
    private List<Cart> cartList;                //购物车集合
    /**
     * Non-null only while the cart popup is showing; onDismiss sets it back to null, and
     * refreshConfirmPopup and the popup click cases read through it.
     */
    private PopupWindow buyConfirmWindow;             //购物车确认窗体
    /**
     * Reset to null each time the cart popup opens, so a new adapter is attached to the newly
     * inflated list view.
     */
    private BindingListAdapter<Cart> cartAdapter;

    /**
     * On message what == 2 it redraws the goods rows and the bottom cart bar; other message codes
     * are ignored.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    //更新商品列表数据
                    goodsAdapter.notifyDataSetChanged();
                    //刷新购物车显示
                    refreshCartSummary();
                    break;
            }
        }
    };

    //做有规格处理
    private Goods curOpenGoods = null;               //当前选择的商品
    /**
     * These views are rebound each time showSpecPopup inflates a new layout, so they always point
     * at the popup currently open.
     */
    private TextView tv_price = null;                //展示的商品价格
    private TextView tv_specshow = null;             //展示的已选规格名称
    private FlowLayout flowlayout = null;            //包含规格按钮的流布局
    /**
     * Set to the first spec when the popup opens, replaced by SpecClickListener, and read by the
     * popup submit to build the Cart.
     */
    private GoodsSpec curOpenSpec = null;            //购买的商品规格
    private TextView tv_buynum = null;               //加减的数量
    /**
     * The spec popup; onDismiss nulls it, and the submit case dismisses it only when it is still
     * non-null.
     */
    private PopupWindow mPopupWindow = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The minimum amount must be loaded before initViews runs, because initViews writes it
        // into the "元起送" label.
        super.onCreate(savedInstanceState);
        //设置配送金额
        minDeliveryMoney = AppValue.shopMinMoney;
        //加载布局
        setContentView(R.layout.activity_shopsearch);
        //初始化UI
        initViews();
    }

    /**
     * The cart lives in the static AppValue map rather than in this activity, so rows and the
     * bottom bar are redrawn whenever the screen comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The goods adapter exists only after the first search result arrives, so it is null until
        // then.
        if (goodsAdapter != null)
            goodsAdapter.notifyDataSetChanged();
        refreshCartSummary();

    }

    /**
     * 初始化组件
     */
    private void initViews() {
        //返回事件
        findViewById(R.id.head_back).setOnClickListener(this);

        //商品搜索组件
        searchButton = (Button) findViewById(R.id.shopsearch_search);
        searchEdit = (EditText) findViewById(R.id.shopsearch_content);
        // Makes the keyboard show a search action, which the listener below treats like a click on
        // the search button.
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) searchEdit.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hiding the keyboard uses the window token of whichever view has focus at
                    // that moment.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    String value = searchEdit.getText().toString().trim();
                    // A query that is empty after trimming is ignored but still returns true, so
                    // the action is consumed and no request is sent.
                    if (value.length() == 0) return true;
                    //显示等待提示框
                    LoadingDialog.show(ShopSearchActivity.this, "加载中");
                    //发送搜索请求
                    requestVolley("N0072", 0, new String[][]{{"key", value}}, false);
                    return true;
                }
                // Actions other than search are left to the default editor handling.
                return false;
            }
        });
        // The button goes through onClick case shopsearch_search, which sends the same flag 0
        // request.
        searchButton.setOnClickListener(this);

        //商品列表组件
        resultListView = (ListView) findViewById(R.id.shopserarch_result);

        //底部购物车组件
        cartLayout = (RelativeLayout) findViewById(R.id.shop_layoutcart);
        bottomLeftLabel = (TextView) findViewById(R.id.shop_layoutbottom_leftlabel);
        cartNumText = (TextView) findViewById(R.id.shop_layoutcart_num);
        cartTotalText = (TextView) findViewById(R.id.shop_layoutcart_total);
        cartConfirmButton = (Button) findViewById(R.id.shop_layoutcartbtn_confirm);
        cartConfirmButton.setOnClickListener(this);
        cartTitleText = (TextView) findViewById(R.id.shop_layoutcartbtn_title);
        // A double concatenates with one decimal, so a minimum of 20 shows as "20.0元起送".
        cartTitleText.setText(minDeliveryMoney + "元起送");
        //设置点击事件
        cartTotalText.setOnClickListener(this);
        cartLayout.setOnClickListener(this);

        //搜索结果点击事件
        resultListView = (ListView) findViewById(R.id.shopserarch_result);
        // Starts empty; the goods adapter is created lazily by initGoodsAdapter once results
        // arrive.
        goodsList = new ArrayList<>();
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到商品详情页面
                Intent intent = new Intent(ShopSearchActivity.this, ShopDetailActivity.class);
                // The clicked row position indexes goodsList directly, and the goods id is passed
                // to the detail screen as the "gid" extra.
                intent.putExtra("gid", goodsList.get(position).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * 商品数据绑定列表
     */
    private void initGoodsAdapter() {
        // Builds the adapter once around goodsList; later calls only notify it, because the list
        // instance never changes.
        if (goodsAdapter == null) {
            goodsAdapter = new BindingListAdapter<Goods>(this, goodsList, R.layout.list_item_menu) {
                @Override
                public void bindView(CommonViewHolder holder, Goods goods, final int i) {
                    //获取项显示组件
                    TextView tv_title = (TextView) holder.findView(R.id.textview_title);
                    ImageView iv_thumb = (ImageView) holder.findView(R.id.imgview_icon);
                    TextView tv_buynum = (TextView) holder.findView(R.id.textview_buynum);
                    TextView tv_price = (TextView) holder.findView(R.id.textview_price);
                    //购物车图标事件
                    ImageButton btn_cartadd = (ImageButton) holder.findView(R.id.listitem_menu_cartadd);
                    // Each bind attaches a new listener that resolves the goods for this row
                    // position when it is constructed.
                    btn_cartadd.setOnClickListener(new CartAddClickListener(i, 0));

                    //设置图标大小
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_thumb.getLayoutParams();
                    // Thumbnail width is one third of the screen width less 20dp; e.g. a 1080px
                    // screen where 20dp is 60px gives (1080−60)/3 = 340px wide and 340·2/3 = 226px
                    // high.
                    layoutParams.width = (((BaseActivity) MyApplication.getInstance().topActivity()).BaseUi.screenSize.width
                            - CommonUtils.dp2px(ShopSearchActivity.this, 20)) / 3;
                    layoutParams.height = (layoutParams.width * 2) / 3;
                    //购买量数据
                    tv_buynum.setText("已售 " + goods.getSoldNum() + " " + (goods.getDw().equals("null") ? "" : goods.getDw()));
                    tv_price.setText("￥" + goods.getPrice());
                    tv_title.setText(goods.getName() + "");
                    //显示图片
                    ImageLoader.getInstance().displayImage(goods.getPic() + "", iv_thumb, ImageOptions.createOptionsWithResId(false, R.drawable.shop_load));

                }
            };
            resultListView.setAdapter(goodsAdapter);
        } else {
            goodsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 购物车提交订单
     */
    private void submitOrder() {
        // Builds the order payload from the shared cart map and sums its value before anything is
        // sent.
        double total = 0;
        try {
            //构建订单商品集合
            JSONArray o1 = new JSONArray();
            for (Map.Entry<Integer, Cart> entry : AppValue.map_shopcart.entrySet()) {
                // Entries whose quantity is zero or below are left out of both the payload and the
                // total.
                if (entry.getValue().getNum() <= 0) continue;
                JSONObject o2 = new JSONObject();
                // The id sent is the cart entry's id, which is the spec id used as the map key, so
                // one goods item with two specs becomes two lines.
                o2.put("id", entry.getValue().getId());
                o2.put("num", entry.getValue().getNum());
                o1.put(o2);
                //计算总价格
                total += BigDecimalUtil.multiplyPrecise(entry.getValue().getPrice(), entry.getValue().getNum());
            }
            // Rechecked here even though the confirm button is hidden below the minimum; under the
            // minimum a notice is shown and nothing is sent.
            if (total < minDeliveryMoney) {
                //构建提示框
                CommonUtils.showNoticeDialog(this, "当前订单金额小于最小配送金额", (View.OnClickListener) null);
                return;
            }
            //显示等待提示框
            LoadingDialog.show(this, "订单提交中");
            //请求参数
            requestVolley("N0073", 2, new String[][]{{"detail", o1.toString()}}, false);
        } catch (Exception e) {
            // Any exception while building the JSON ends in a retry notice, and no request is
            // sent.
            CommonUtils.showNoticeDialog(this, "下单失败,请重试", null);
        }
    }

    /**
     * 刷新购物车显示
     */
    private void refreshCartSummary() {
        //计算总价
        double total = 0;
        // Quantity and total are summed across every map entry; e.g. entries (2 × 12.5) and (1 ×
        // 3) give num 3 and total 28.
        int num = 0;
        for (Map.Entry<Integer, Cart> entry : AppValue.map_shopcart.entrySet()) {
            num += entry.getValue().getNum();
            total = BigDecimalUtil.addPrecise(total,
                    BigDecimalUtil.multiplyPrecise(entry.getValue().getNum(), entry.getValue().getPrice()));
        }
        if (num > 0) {
            bottomLeftLabel.setVisibility(View.GONE);
            cartLayout.setVisibility(View.VISIBLE);
            // The badge caps at "9+"; a quantity of 10 or more is never shown in full.
            cartNumText.setText(num > 9 ? "9+" : "" + num);
            cartTotalText.setText("共计: " + total + " 元");
            cartTotalText.setVisibility(View.VISIBLE);
        } else {
            cartLayout.setVisibility(View.GONE);
            bottomLeftLabel.setVisibility(View.VISIBLE);
            cartTotalText.setVisibility(View.GONE);
        }
        //刷新提示框
        if (total >= minDeliveryMoney) {
            cartConfirmButton.setVisibility(View.VISIBLE);
            cartTitleText.setVisibility(View.GONE);
        } else {
            cartConfirmButton.setVisibility(View.GONE);
            cartTitleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新购物车确认窗口显示
     */
    private void refreshConfirmPopup() {
        // Repeats the bottom-bar calculation on the cart popup's own views; it requires
        // buyConfirmWindow to be showing, since it reads that window's content view.
        TextView leftLabel = (TextView) buyConfirmWindow.getContentView().findViewById(R.id.shop_buyconfirm_leftlabel);
        RelativeLayout cartLayout = (RelativeLayout) buyConfirmWindow.getContentView().findViewById(R.id.shop_buyconfirmcart);
        TextView cartNumText = (TextView) buyConfirmWindow.getContentView().findViewById(R.id.shop_buyconfirmcart_num);
        TextView cartTotalText = (TextView) buyConfirmWindow.getContentView().findViewById(R.id.shop_buyconfirm_total);
        Button cartConfirmButton = (Button) buyConfirmWindow.getContentView().findViewById(R.id.shop_buyconfirmbtn_confirm);
        TextView cartTitleText = (TextView) buyConfirmWindow.getContentView().findViewById(R.id.shop_buyconfirmbtn_title);
        //计算总价
        double total = 0;
        int num = 0;
        for (Map.Entry<Integer, Cart> entry : AppValue.map_shopcart.entrySet()) {
            num += entry.getValue().getNum();
            total = BigDecimalUtil.addPrecise(total,
                    BigDecimalUtil.multiplyPrecise(entry.getValue().getNum(), entry.getValue().getPrice()));
        }
        if (num > 0) {
            leftLabel.setVisibility(View.GONE);
            cartLayout.setVisibility(View.VISIBLE);
            cartNumText.setText(num > 9 ? "9+" : "" + num);
            cartTotalText.setText("共计: " + total + " 元");
            cartTotalText.setVisibility(View.VISIBLE);
        } else {
            cartLayout.setVisibility(View.GONE);
            leftLabel.setVisibility(View.VISIBLE);
            cartTotalText.setVisibility(View.GONE);
        }
        //刷新提示框
        if (total >= minDeliveryMoney) {
            cartConfirmButton.setVisibility(View.VISIBLE);
            cartTitleText.setVisibility(View.GONE);
        } else {
            cartConfirmButton.setVisibility(View.GONE);
            cartTitleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 同步集合
     * 在原来的集合上进行，适配器持有的是同一个集合
     */
    private void syncCartList() {
        // The list is cleared and refilled instead of replaced because cartAdapter holds this
        // instance; a new list would leave the adapter showing stale rows.
        if (null == cartList)
            cartList = new ArrayList<Cart>();
        else
            cartList.clear();
        // Entries are added as the same Cart objects the map holds, so setNum on a list item also
        // changes the map entry; the order follows the map's iteration order.
        for (Map.Entry<Integer, Cart> entry : AppValue.map_shopcart.entrySet())
            cartList.add(entry.getValue());
    }

    /**
     * 刷新购物车列表数据
     */
    private void refreshCartList(ListView listView) {
        // The list is synced before the adapter is created or notified, so both paths see the
        // current map contents.
        syncCartList();
        if (null == cartAdapter) {
            cartAdapter = new BindingListAdapter<Cart>(this, cartList, R.layout.list_item_cartitem) {
                @Override
                public void bindView(CommonViewHolder holder, Cart cart, int i) {
                    TextView itemName = (TextView) holder.findView(R.id.textview_shopcart_name);
                    TextView itemTotal = (TextView) holder.findView(R.id.textview_shopcart_subtotal);
                    ImageButton itemPlus = (ImageButton) holder.findView(R.id.imgbtn_shopcart_jia);
                    ImageButton itemMinus = (ImageButton) holder.findView(R.id.imgbtn_shopcart_jian);
                    TextView itemNum = (TextView) holder.findView(R.id.textview_shopcart_num);
                    TextView spec_name = (TextView) holder.findView(R.id.textview_shopcart_specname);  //规格
                    spec_name.setText("规格:" + cart.getSpecname());

                    //设置加减事件
                    itemPlus.setOnClickListener(new CartItemClickListener(ShopSearchActivity.this, i));
                    itemMinus.setOnClickListener(new CartItemClickListener(ShopSearchActivity.this, i));
                    //绑定数据
                    itemName.setText(cart.getName());
                    // Row subtotal is price times quantity, e.g. 12.5 × 2 shows "￥25.0" when the
                    // helper returns a double.
                    itemTotal.setText("￥" + BigDecimalUtil.multiplyPrecise(cart.getPrice(), cart.getNum()));
                    itemNum.setText(cart.getNum() + "");
                }
            };
            listView.setAdapter(cartAdapter);
        } else {
            cartAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置列表最大高度
     */
    private int setListHeight(ListView listView) {
        // Sizes the cart list to its first row's height times the item count, capped at 6; e.g. a
        // 150px row with 8 items gives 900px.
        int totalHeight = 0;
        if (listView.getAdapter().getCount() > 0) {
            // Only row 0 is inflated and measured, so every row is assumed to share its height.
            View listItem = listView.getAdapter().getView(0, null, listView);
            listItem.measure(0, 0);
            int itemHeight = listItem.getMeasuredHeight();
            int num = (null == cartList ? 0 : cartList.size());
            if (num > 6) {
                num = 6;
            }
            totalHeight = itemHeight * num;
            //获取布局参数
            android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams)
                    listView.getLayoutParams();
            layoutParams.height = totalHeight;
        }
        return totalHeight;
    }

    /**
     * 显示购物车确认窗口
     */
    public void showCartPopup() {
        // 利用layoutInflater获得View
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflates a fresh cart popup each time, so views from an earlier popup are never reused.
        View view = layoutInflater.inflate(
                R.layout.popup_shop_buyconfirm, null);
        //清空购物车按钮
        Button clear = (Button) view.findViewById(R.id.shop_buyconfirm_clear);
        // The clear button goes to onClick case shop_buyconfirm_clear, which empties the whole
        // cart map.
        clear.setOnClickListener(this);

        //刷新列表数据
        ListView listView = (ListView) view.findViewById(R.id.shop_buyconfirm_list);
        // Dropping the old adapter forces refreshCartList to build a new one and attach it to this
        // new list view; otherwise it would only notify an adapter bound to a discarded view.
        cartAdapter = null;
        refreshCartList(listView);
        //设置列表最高限制高度(6个)
        int tempHeight = setListHeight(listView);

        //提交事件
        Button confirm = (Button) view.findViewById(R.id.shop_buyconfirmbtn_confirm);
        // These views register the activity itself, so onClick handles them together with the
        // bottom-bar views.
        confirm.setOnClickListener(this);
        //购物车事件
        RelativeLayout cartLayout = (RelativeLayout) view.findViewById(R.id.shop_buyconfirmcart);
        cartLayout.setOnClickListener(this);
        //总计事件
        TextView cartTotalText = (TextView) view.findViewById(R.id.shop_buyconfirm_total);
        cartTotalText.setOnClickListener(this);
        //配送金额
        TextView cartTitleText = (TextView) view.findViewById(R.id.shop_buyconfirmbtn_title);
        cartTitleText.setText(minDeliveryMoney + "元起送");

        //创建窗体
        buyConfirmWindow = new PopupWindow(view,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // 点击其他地方消失
        buyConfirmWindow.setFocusable(true);
        buyConfirmWindow.setOutsideTouchable(true);
        // The popup gets a background drawable together with focusable and outside-touchable, so a
        // touch outside dismisses it.
        buyConfirmWindow.setBackgroundDrawable(new BitmapDrawable());
        //背景变暗
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the activity window to 30% while the popup shows; onDismiss restores alpha to 1.
        params.alpha = (float) 0.3;
        getWindow().setAttributes(params);

        //显示到界面(兼容7.0)
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            // On every API level except N the popup is anchored to the bottom through gravity.
            buyConfirmWindow.showAtLocation((View) findViewById(R.id.shop_baselayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            //兼容7.0
            int clearHeight = 1;    //1像素分割线
            // On API level N the y offset is computed by hand: screen height minus list height,
            // the 1px divider and the 91dp bottom bar; e.g. 1920 − (450 + 1 + 273) = 1196 when
            // 91dp is 273px.
            int bottomHeight = 91;  //底部总计
            int winHight = BaseUi.screenSize.height - (tempHeight + clearHeight + CommonUtils.dp2px(this, bottomHeight));
            buyConfirmWindow.showAtLocation((View) findViewById(R.id.shop_baselayout), Gravity.NO_GRAVITY, 0, winHight);
        }
        // Applies the position and size just set before the dismiss listener is attached.
        buyConfirmWindow.update();
        buyConfirmWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 当popupWindow消失时，恢复其为原来的颜色
                WindowManager.LayoutParams params = getWindow()
                        .getAttributes();
                params.alpha = 1;
                getWindow().setAttributes(params);
                // Cleared so the next open inflates and builds a new window rather than touching a
                // dismissed one.
                buyConfirmWindow = null;
            }
        });
        //刷新确认窗体数据
        refreshConfirmPopup();
    }

    //规格选择窗口
    public void showSpecPopup() {
        // 利用layoutInflater获得View
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Builds the spec popup for curOpenGoods, which must already be set by
        // CartAddClickListener.
        View view = layoutInflater.inflate(
                R.layout.popup_lifeservice_buyconfirm, null);
        //关闭按钮事件
        ImageButton btn_close = (ImageButton) view.findViewById(R.id.popup_lifeservice_buyconfirm_close);
        btn_close.setOnClickListener(this);   //关闭事件
        //初始化数据
        TextView tv_title = (TextView) view.findViewById(R.id.popup_lifeservice_buyconfirm_title);
        // curOpenGoods is read with no null check, so this method relies on the cart icon listener
        // having run first.
        tv_title.setText(curOpenGoods.getName());        //商品名称
        //展示的商品的价格
        tv_price = (TextView) view.findViewById(R.id.popup_lifeservice_buyconfirm_price);
        //展示的已选规格
        tv_specshow = (TextView) view.findViewById(R.id.popup_lifeservice_buyconfirm_specshow);
        //包含规格按钮的流布局
        flowlayout = (FlowLayout) view.findViewById(R.id.popup_lifeservice_buyconfirm_speclist);
        //关闭优惠信息框
        view.findViewById(R.id.popup_lives_buyconfirm_voucherspan).setVisibility(View.GONE);

        //动态构建规格列表
        LayoutInflater specinflater = LayoutInflater.from(this);
        // One button is added per spec; when the goods has no specs, no button is built and
        // curOpenSpec stays null.
        curOpenSpec = null;
        if (curOpenGoods.getListSpecs().size() > 0) {
            for (int i = 0; i < curOpenGoods.getListSpecs().size(); i++) {
                View inflate = specinflater.inflate(R.layout.button_spec, null);
                Button button = (Button) inflate;
                button.setText(curOpenGoods.getListSpecs().get(i).getName());  //文本
                // Each button gets its own listener that holds the spec index, and that index
                // matches its child position in flowlayout.
                button.setOnClickListener(new SpecClickListener(i));       //规格点击事件
                flowlayout.addView(inflate);
            }
            //显示默认的规格
            curOpenSpec = curOpenGoods.getListSpecs().get(0);
            // The first spec is preselected, so a submit without tapping a spec buys spec 0.
            flowlayout.getChildAt(0).setSelected(true);
            tv_price.setText(curOpenSpec.getPrice() + "");
            tv_specshow.setText("已选:" + "\"" + curOpenSpec.getName() + "\"");
        }

        //加减事件
        ImageButton btn_jian = (ImageButton) view.findViewById(R.id.popup_lifeservice_buyconfirm_jian);
        ImageButton btn_jia = (ImageButton) view.findViewById(R.id.popup_lifeservice_buyconfirm_jia);
        tv_buynum = (TextView) view.findViewById(R.id.popup_lifeservice_buyconfirm_num);
        // Quantity restarts at 1 each time the popup opens.
        tv_buynum.setText("1");
        // Minus and plus are handled in onClick, which keeps the quantity at 1 or above.
        btn_jian.setOnClickListener(this);
        btn_jia.setOnClickListener(this);

        //不显示代金券选择布局
        ((LinearLayout) view.findViewById(R.id.popup_lives_buyconfirm_voucherlayout)).setVisibility(View.GONE);
        //提交事件
        Button submit = (Button) view.findViewById(R.id.popup_lifeservice_buyconfirm_submit);
        // Submit goes to onClick case popup_lifeservice_buyconfirm_submit, which merges the choice
        // into the cart map.
        submit.setOnClickListener(this);
        //创建弹出窗口
        mPopupWindow = new PopupWindow(view,

                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);


        // 点击其他地方消失
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        //背景变暗
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The same dimming and restoring as the cart popup, here restored by this popup's own
        // dismiss listener.
        params.alpha = (float) 0.3;
        getWindow().setAttributes(params);

        //显示到界面(兼容7.0)
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            // Anchored to the decor view rather than the search layout used by the cart popup.
            mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            //兼容7.0
            int winHight = BaseUi.screenSize.height - getSpecListHeight(view);
            // On API level N the y offset is the screen height minus the popup height estimated by
            // getSpecListHeight.
            mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, winHight);
        }

        mPopupWindow.update();

        // Restores full window alpha and nulls the field so submit skips dismissing a window
        // already gone.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 当popupWindow消失时，恢复其为原来的颜色
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1;
                getWindow().setAttributes(params);
                mPopupWindow = null;
            }
        });


    }

    /**
     * 获取商品规格列表的高度
     *
     * @param contentView 规格窗口的布局
     */
    private int getSpecListHeight(View contentView) {
        // Usable row width is the screen width less 20dp; the spec buttons are laid out against it
        // to estimate the popup height.
        int screenwindth = BaseUi.screenSize.width - CommonUtils.dp2px(this, 20);  //计算出来的可用宽度

        int height = 0;        //布局的实际高度

        // Running width of the current row, including a 10px gap after each button.
        int alignWidth = 0;   //是否换行,范围计算

        // Height of the tallest button in the current row.
        int rowHeight = 0;

        FlowLayout theLayout = (FlowLayout) contentView.findViewById(R.id.popup_lifeservice_buyconfirm_speclist);
        int count = theLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = theLayout.getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                // Measured with spec 0 (unspecified), so each button reports the size its content
                // needs.
                child.measure(0, 0);
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // rowHeight tracks the tallest button in the current row; when a new row starts, the
            // finished row's height is added to height.
            // Example at width 1020 with 400px-wide, 100px-tall buttons: 0+400 fits (run 410),
            // 410+400 fits (run 820), 820+400 wraps, so run becomes 400 and height 100.
            if (alignWidth + childWidth + 0 > screenwindth) {
                height = height + rowHeight;
                alignWidth = 0 + childWidth;
                rowHeight = childHeight;
            } else {
                alignWidth = alignWidth + childWidth + 10;
                rowHeight = Math.max(childHeight, rowHeight);
            }
        }

        height = height + rowHeight;


        // Adds 251dp for the rest of the popup around the spec buttons, so the result is the
        // estimated popup height used for the y offset.
        return height + CommonUtils.dp2px(this, 251); //加上当前页面的除规格按钮以外的高度
    }

    /**
     * 商品规格点击事件
     */
    private class SpecClickListener implements Button.OnClickListener {
        /**
         * Index into curOpenGoods' spec list, and also the child index of this button in
         * flowlayout.
         */
        private int specindex;

        public SpecClickListener(int i) {
            specindex = i; //选中的规格下标
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Reacts only to views with id button_spec, which the inflated spec buttons carry.
                case R.id.button_spec:
                    //改变UI
                    for (int i = 0; i < flowlayout.getChildCount(); i++) {
                        if (specindex == i) {
                            flowlayout.getChildAt(i).setSelected(true);
                        } else {
                            flowlayout.getChildAt(i).setSelected(false);
                        }
                    }
                    //将选中的规格放入到当前的商品中
                    curOpenSpec = curOpenGoods.getListSpecs().get(specindex);
                    tv_price.setText("￥" + curOpenSpec.getPrice());  //展示的商品价格
                    tv_specshow.setText("已选:" + "\"" + curOpenSpec.getName() + "\"");  //已选的商品规格
                    break;
            }
        }
    }

    /**
     * One dispatcher for the activity's views and both popups, since all of them register this
     * activity as the click listener.
     */
    @Override
    public void onClick(View view) {
        // Holds the new quantity while the plus and minus cases compute it.
        int number = 0;        //临时存放数量
        switch (view.getId()) {
            case R.id.shop_cart:
                //跳转到商家购物车界面
                if (AppValue.map_shopcart.size() > 0) {
                    Intent intent = new Intent(this, ShopCartActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.head_back:
                //返回
                finish();
                break;
            case R.id.shopsearch_search:
                //发起搜索
                String value = searchEdit.getText().toString().trim();
                if (value.length() == 0) return;
                //显示加载框
                LoadingDialog.show(this, "加载中");
                //发送搜索请求
                requestVolley("N0072", 0, new String[][]{{"key", value}}, false);
                break;
            // The bottom-bar total and cart icon both open the cart popup.
            case R.id.shop_layoutcart_total:
            case R.id.shop_layoutcart:
                //显示购物车窗口
                showCartPopup();
                break;
            case R.id.shop_layoutcartbtn_confirm:
                //提交订单
                submitOrder();
                break;
            // Falls through on purpose: the popup's cart icon and its total both just close the
            // popup.
            case R.id.shop_buyconfirmcart:
                //购物车事件
            case R.id.shop_buyconfirm_total:
                //关闭窗口
                buyConfirmWindow.dismiss();
                break;
            // The popup is closed first, then submitOrder rechecks the minimum and sends flag 2.
            case R.id.shop_buyconfirmbtn_confirm:
                //关闭窗口
                buyConfirmWindow.dismiss();
                //提交订单
                submitOrder();
                break;
            case R.id.shop_buyconfirm_clear:
                //清除购物车
                AppValue.map_shopcart.clear();
                if (goodsAdapter != null)
                    goodsAdapter.notifyDataSetChanged();
                buyConfirmWindow.dismiss();
                refreshCartSummary();
                break;
            case R.id.popup_lifeservice_buyconfirm_jia:
            case R.id.popup_lifeservice_buyconfirm_jian:
                switch (view.getId()) {
                    case R.id.popup_lifeservice_buyconfirm_jia:
                        // Plus adds 1; the floor of 1 also applies here.
                        number = Integer.parseInt(tv_buynum.getText().toString()) + 1;
                        number = number > 0 ? number : 1;
                        tv_buynum.setText(number + "");
                        break;
                    case R.id.popup_lifeservice_buyconfirm_jian:
                        // Minus never goes below 1, e.g. 1 − 1 = 0 is raised back to 1.
                        number = Integer.parseInt(tv_buynum.getText().toString()) - 1;
                        number = number > 0 ? number : 1;
                        tv_buynum.setText(number + "");
                        break;
                }
                break;
            case R.id.popup_lifeservice_buyconfirm_submit:
                //提交订单到购物车(商家)
                //调用校验
                if (curOpenSpec == null || curOpenGoods == null) {
                    CommonUtils.showNoticeDialog(this, "数据异常,请重试", null);
                    return;
                }
                final Cart cart = new Cart();
                // The cart id is the spec id, so different specs of one goods item are separate
                // entries and the same spec merges.
                cart.setId(curOpenSpec.getId());              //商品的规格id
                cart.setName(curOpenGoods.getName());       //商品的名称
                cart.setSpecname(curOpenSpec.getName());              //规格的名称
                // Quantity is parsed from the popup text, which the plus and minus handlers keep
                // as a whole number of at least 1.
                cart.setNum(Integer.parseInt(tv_buynum.getText().toString()));  //购买的数量
                cart.setPrice(curOpenSpec.getPrice());

                //初始化购物车
                if (AppValue.map_shopcart == null)
                    AppValue.map_shopcart = new LinkedHashMap<Integer, Cart>();
                // A spec already in the cart gets its quantity increased, e.g. 2 + 3 = 5, and the
                // new Cart object is dropped; otherwise it is inserted in order.
                if (AppValue.map_shopcart.containsKey(cart.getId())) {
                    AppValue.map_shopcart.get(cart.getId()).setNum(AppValue.map_shopcart.get(cart.getId()).getNum() + cart.getNum());
                } else {
                    AppValue.map_shopcart.put(cart.getId(), cart);
                }
                // The bottom bar is redrawn before the popup closes, so the badge and total
                // already include the new item.
                refreshCartSummary();                //刷新底部购物车条数

                // Guarded because onDismiss can already have nulled the field.
                if (mPopupWindow != null)
                    mPopupWindow.dismiss();


                break;
        }
    }

    /**
     * 购物车单项条目点击事件
     */
    private class CartItemClickListener implements Button.OnClickListener {
        private Context context;
        /**
         * Row index into cartList, fixed when the row was bound.
         */
        private int position;

        public CartItemClickListener(Context context, int position) {
            this.context = context;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // The cart is fetched by the bound position, so cartList must still match the rows the
            // adapter showed.
            Cart cart = cartList.get(position);
            int num = cart.getNum();
            try {
                ListView listView;
                int tempHeight;
                switch (view.getId()) {
                    case R.id.imgbtn_shopcart_jia:
                        num = num + 1;
                        //修改购物车保存的集合中商品数量
                        cartList.get(position).setNum(num);
                        // Updates the map entry by spec id as well; it is the same object
                        // syncCartList copied, so both views of the cart agree.
                        AppValue.map_shopcart.get(cart.getId()).setNum(num);
                        //刷新购物车页面数据
                        cartAdapter.notifyDataSetChanged();
                        //刷新弹出窗口中的购物车汇总
                        refreshConfirmPopup();
                        //刷新底部购物车
                        refreshCartSummary();
                        break;
                    case R.id.imgbtn_shopcart_jian:
                        num = num - 1;
                        // At zero the entry is removed from both cartList and the map rather than
                        // kept with quantity 0.
                        if (num <= 0) {
                            cartList.remove(position);
                            AppValue.map_shopcart.remove(cart.getId());
                        } else {
                            cartList.get(position).setNum(num);
                            AppValue.map_shopcart.get(cart.getId()).setNum(num);
                        }
                        //刷新购物车页面数据
                        cartAdapter.notifyDataSetChanged();
                        //购物车为空时关闭窗口，否则刷新窗口汇总
                        if (AppValue.map_shopcart.size() == 0) {
                            // An emptied cart closes the popup; otherwise the popup's badge and
                            // total are recomputed.
                            buyConfirmWindow.dismiss();
                        } else {
                            refreshConfirmPopup();
                        }
                        //刷新底部购物车
                        refreshCartSummary();
                        //兼容7.0尺寸更新
                        if (buyConfirmWindow == null) break;
                        listView = (ListView) buyConfirmWindow.getContentView().findViewById(R.id.shop_buyconfirm_list);
                        // The list is resized after a removal so its height follows the new count,
                        // up to 6 rows.
                        tempHeight = setListHeight(listView);           //设置列表最大高度
                        // On API level N the popup is moved to the screen height minus the new
                        // list height, the 1px divider and the 91dp bottom bar, since gravity is
                        // not used there.
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                            buyConfirmWindow.update(0, BaseUi.screenSize.height - (tempHeight + 1 + CommonUtils.dp2px(ShopSearchActivity.this, 91)),
                                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        }
                        break;
                }
            } catch (Exception e) {
                //暂时无异常处理
                e.printStackTrace();
            }
        }
    }

    /**
     * 数据主体请求结果
     */
    @Override
    protected void volleyResult(ResultBean bean) {
        // The loading dialog is dismissed first, so it closes on every result, including errors.
        super.volleyResult(bean);
        LoadingDialog.dismiss();
        ResponseParser parser = new ResponseParser();
        parser.handleResult(this, bean);
        // Any state other than 1 shows the parser's action dialog and stops before the response
        // body is read.
        if (parser.getState() != 1) {
            //弹出常规提示框
            IntentNavigator.showActionDialog(this, parser);
            return;
        }
        CommonUtils.debugLog(bean.getStr_result());
        // The flag given to requestVolley picks the branch: 0 for search results, 2 for placing an
        // order.
        switch (bean.getFlag()) {
            case 0:
                //搜索商品结果
                CommonUtils.debugLog("data:" + bean.getStr_result());
                try {
                    // The body must hold "msg"; when msg is not "ok" its text is shown as a toast
                    // and the list is left as it was.
                    JSONObject o1 = new JSONObject(bean.getStr_result());
                    //获取说明
                    String msg = o1.getString("msg");
                    //结果集校验
                    if (!msg.equals("ok")) {
                        CommonUtils.showToast(this, msg);
                        return;
                    }
                    // "data" is read as a string and parsed again as an array.
                    JSONArray array = new JSONArray(o1.getString("data"));
                    //初始化数据
                    if (goodsList == null)
                        goodsList = new ArrayList<Goods>();
                    else
                        goodsList.clear();
                    initGoodsAdapter();

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        Goods goods = new Goods();
                        // The goods id comes as text and is parsed to int; a value that is not a
                        // number throws and ends parsing.
                        goods.setId(Integer.parseInt(o.getString("id")));
                        goods.setSortId(o.getInt("sortid"));
                        goods.setName(o.getString("name"));
                        goods.setSpec(o.getString("spec"));
                        goods.setPic(o.getString("pic"));
                        goods.setPrice(o.getString("price"));
                        goods.setNotes(o.getString("notes"));
                        goods.setSoldNum(o.getInt("soldnum"));
                        goods.setType(Goods.GoodsType.SHOP);
                        //解析规格
                        JSONArray specarr = o.getJSONArray("specs");

                        List<GoodsSpec> listSpecs = new ArrayList<GoodsSpec>();
                        for (int j = 0; j < specarr.length(); j++) {
                            GoodsSpec goodsSpec = new GoodsSpec();
                            goodsSpec.setId(specarr.getJSONObject(j).getInt("id"));
                            goodsSpec.setName(specarr.getJSONObject(j).getString("name"));
                            goodsSpec.setPrice(specarr.getJSONObject(j).getDouble("price"));
                            listSpecs.add(goodsSpec);
                        }
                        goods.setListSpecs(listSpecs);

                        // After each goods is appended, initGoodsAdapter runs: the first call
                        // creates and attaches the adapter, later calls only notify it.
                        goodsList.add(goods);
                        //重新绘制
                        initGoodsAdapter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                //下单业务结果
                try {
                    JSONObject data = new JSONObject(bean.getStr_result());
                    //判断是否业务执行成功
                    String msg = data.getString("msg");
                    if (msg.equals("ok")) {
                        //清空购物车
                        AppValue.map_shopcart.clear();
                        //跳转到订单确认界面
                        Intent intent = new Intent(this, ShopOrderConfirmAcitivity.class);
                        // The order code from the response is passed to the confirm screen as the
                        // "ordercode" extra.
                        intent.putExtra("ordercode", data.getString("ordercode"));
                        startActivity(intent);
                    } else {
                        CommonUtils.showToast(this, msg);
                    }
                } catch (Exception e) {
                    CommonUtils.showNoticeDialog(this, "下单失败,请重试", null);
                }
                break;
        }
    }


    /**
     * 规格选择加号点击事件
     */
    private class CartAddClickListener implements Button.OnClickListener {
        /**
         * The goods item is captured from goodsList when the row is bound, not when the icon is
         * clicked.
         */
        private Goods goods;

        public CartAddClickListener(int position, int flag) {
            goods = goodsList.get(position); //获取商品
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.listitem_menu_cartadd:
                    //打开规格选择窗口
                    curOpenGoods = goods;
                    showSpecPopup();
                    break;
            }
        }
    }
}
