/*
 * Shows one second-hand item received as the serializable selectGoods extra: name and seller
 * contact, a picture pager with one indicator dot per picture, and a list of label|value info
 * rows. onCreate must set goods before initView, which reads it throughout. selectPage moves the
 * highlighted dot. The dial button and the phone text start the dialer, and buy goes to login or
 * to order confirmation depending on DataCache.loggedIn.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.adapter.AutoScrollAdapter;
import com.galbedor.powerhelp.base.BaseActivity;
import com.galbedor.powerhelp.model.DetailInfo;
import com.galbedor.powerhelp.model.ShareInfo;
import com.galbedor.powerhelp.util.DataCache;
import com.galbedor.powerhelp.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 二手商品详情
 */
public class ShopOldDetailActivity extends BaseActivity {

	/**
	 * Index of the highlighted dot; it starts at 0 to match the first dot, which initView draws as
	 * current.
	 */
	private int currentPoint = 0;
	private DetailInfo goods;

	Handler pageHandler = new DetailPageHandler(this);

	private List<String> buildInfoList() {
		List<String> infoList = new ArrayList<String>();
		// Getter names differ from the stored fields (see DetailInfo): getName is the category,
		// getSubtitle the brand, getPhone the model, getAddress the maker, getRegion the price and
		// getCity the location.
		String[][] rows = { { "分类", goods.getName() }, { "品牌", goods.getSubtitle() }, { "型号", goods.getPhone() },
				{ "厂家", goods.getAddress() }, { "价格", goods.getRegion() }, { "所在地", goods.getCity() },
				{ "简介", goods.getDetail() }, { "二手说明", goods.getOldNotice() },
				{ "认证", goods.getLevel() > 0 ? "已认证" : "未认证" } };
		for (String[] row : rows) {
			// Rows with a null or empty value are dropped; the certification row always has a
			// value, so it always appears. Each row is kept as "label|value", e.g. "价格|1200".
			if (row[1] != null && row[1].length() > 0) {
				infoList.add(row[0] + "|" + row[1]);
			}
		}
		return infoList;
	}

	public void selectPage(int selected) {
		LinearLayout pointLayout = (LinearLayout) findViewById(R.id.gallery_point_linear);
		View v1 = pointLayout.getChildAt(currentPoint);
		View v2 = pointLayout.getChildAt(selected);
		// Both dots must exist; an index outside the dot row leaves the highlight and currentPoint
		// unchanged.
		if (v1 != null && v2 != null) {
			v1.setBackgroundResource(R.drawable.feature_point);
			v2.setBackgroundResource(R.drawable.feature_point_cur);
			currentPoint = selected;
		}
	}

	@Override
	public void initView(int idLayout) {
		super.initView(idLayout);
		setHeadBack("二手商品详情");
		setHeadRImgBtn(R.drawable.head_right_3);

		((TextView) findViewById(R.id.shopolddetail_name)).setText(goods.getTitle());
		((TextView) findViewById(R.id.shopolddetail_shopinfo_name)).setText(goods.getRemark());
		((TextView) findViewById(R.id.shopolddetail_shopinfo_address)).setText(goods.getPhoto());
		TextView telText = (TextView) findViewById(R.id.shopolddetail_shopinfo_tel);
		telText.setText(goods.getExtra());
		setListener(telText, findViewById(R.id.shopolddetail_dail), findViewById(R.id.shopolddetail_buy));

		ViewPager picPager = (ViewPager) findViewById(R.id.shopolddetail_page);
		ViewGroup.LayoutParams params = picPager.getLayoutParams();
		// The pager spans the screen width at a 2:1 ratio, e.g. 720 px wide gives 360 px high.
		params.width = BaseUi.screen.width;
		params.height = BaseUi.screen.width / 2;
		List<ShareInfo> pics = new ArrayList<ShareInfo>();
		LinearLayout pointLayout = (LinearLayout) findViewById(R.id.gallery_point_linear);
		for (String pic : goods.getTags()) {
			ShareInfo share = new ShareInfo();
			// AutoScrollAdapter loads only the text after the first comma, so a "0," prefix is
			// added to fit its "type,url" form.
			share.setImage("0," + pic);
			share.setUrl("");
			pics.add(share);
			ImageView point = new ImageView(this);
			// Only the first dot, added when pics has size 1, starts highlighted.
			point.setBackgroundResource(pics.size() == 1 ? R.drawable.feature_point_cur : R.drawable.feature_point);
			pointLayout.addView(point);
		}
		picPager.setAdapter(new AutoScrollAdapter(this, pics, 1));
		picPager.setOnPageChangeListener(new DetailPageChangeListener(this));

		ListView infoView = (ListView) findViewById(R.id.shopolddetail_goodsinfo);
		infoView.setAdapter(new OldGoodsInfoAdapter(this, this, buildInfoList(), R.layout.item_shopdetail_goodsinfo));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.shopolddetail_dail:
		case R.id.shopolddetail_shopinfo_tel:
			// getExtra holds the seller phone; an empty value gets a toast instead of a bare tel:
			// link.
			if (goods.getExtra().length() == 0) {
				ToastUtil.show(this, "联系电话为空");
			} else {
				Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + goods.getExtra()));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
			break;
		case R.id.shopolddetail_buy:
			// Buying needs a login; the whole goods object goes on to OrderConfirmActivity as
			// currentGoods.
			if (!DataCache.loggedIn) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				Intent intent = new Intent(this, OrderConfirmActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("currentGoods", goods);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.id.head_ibtn_right:
			ShowTopMenu(new String[] { "二手交易订单" }, new OpenOrderFromDetailListener(this));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		goods = (DetailInfo) getIntent().getSerializableExtra("selectGoods");
		initView(R.layout.activity_shopolddetail);
	}

}
