package com.galbedor.managepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.galbedor.managepro.activity.FriendActivity;
import com.galbedor.managepro.activity.ImagePreviewActivity;
import com.galbedor.managepro.activity.IntegralActivity;
import com.galbedor.managepro.activity.MobileActivity;
import com.galbedor.managepro.activity.MobileNoTitleActivity;
import com.galbedor.managepro.activity.MyTabActivity;
import com.galbedor.managepro.activity.NewsActivity;
import com.galbedor.managepro.activity.NewsDetailActivity;
import com.galbedor.managepro.activity.PicBrowserActivity;
import com.galbedor.managepro.activity.RepairNewActivity;
import com.galbedor.managepro.config.BaseUrls;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Home tab, news and web pages, neighbourhood circle, daily sign-in, points. */
@RunWith(RobolectricTestRunner.class)
public class HomeNewsPointsTest {
	private AppHost host;

	@Before
	public void launch() throws Exception {
		host = new AppHost();
		host.start(StartLoginTest.launcher());
	}

	private Activity login(String phone) throws Exception {
		host.screen().findViewById(R.id.dialog_notic_1).performClick();
		Activity login = host.settle();
		((EditText) login.findViewById(R.id.main_username)).setText(phone);
		((EditText) login.findViewById(R.id.main_pass)).setText("123456");
		login.findViewById(R.id.main_login).performClick();
		return host.settle();
	}

	/** Taps the text on screen as a user does: its clickable view, or its row of a list. */
	private Activity tap(String text) throws Exception {
		View view = find(host.screen(), text);
		assertTrue(text + " not on screen:\n" + host.describe(), view != null);
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return host.settle();
			}
			if (v.isClickable()) {
				v.performClick();
				return host.settle();
			}
		}
		throw new AssertionError(text + " can't be tapped");
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps a link, button or picture of the web page on screen. */
	private Activity tapPage(String label) throws Exception {
		page().tap(label);
		return host.settle();
	}

	private PageWebView page() {
		return PageWebView.in(host.screen());
	}

	private void shows(String... texts) {
		String screen = host.describe();
		for (String text : texts) {
			assertTrue(text + " not on screen:\n" + screen, screen.contains(text));
		}
	}

	/** A picture in the app's files, as the system picker returns it. */
	private Intent picked(String name) throws Exception {
		File photo = new File(host.top().getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return new Intent().setData(Uri.fromFile(photo));
	}

	private static void allowPhotos() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** The home page of the user's area, the area's contact settings (W0002) and its popup, which opens its target. */
	@Test
	public void homeTabShowsTheAreasPageAndItsPopup() throws Exception {
		login("13800000121");
		assertTrue(host.describe(), host.screen().findViewById(R.id.indexgift_img) != null);
		host.screen().findViewById(R.id.indexgift_close).performClick();
		host.settle();
		shows("page: 阳光花园", "page: 服务热线:0571-88001234", "page: 端午节活动报名", "page: 每日签到");
		tap("我的");
		shows("0571-88001235");
		tap("首页");
		tapPage("端午节活动报名");
		shows("page: 端午节包粽子亲子活动开始报名,名额有限,报满即止。");
	}

	/** The news popup opens the paged notices and news; an item shows its page, shares to WeChat, shows its pictures. */
	@Test
	public void newsListsPageAndAnItemSharesAndShowsItsPictures() throws Exception {
		login("13800000121");
		host.screen().findViewById(R.id.indexgift_img).performClick();
		assertEquals(NewsActivity.class, host.settle().getClass());
		shows("端午节活动报名", "儿童游乐区维护");
		RecyclerView list = (RecyclerView) find(host.screen(), "端午节活动报名").getParent().getParent().getParent().getParent();
		assertEquals(10 + 1, list.getAdapter().getItemCount());
		list.scrollToPosition(10);
		host.settle();
		list.scrollToPosition(11);
		host.settle();
		shows("春节期间物业值班安排", "没有更多数据");
		ViewPager tabs = host.top().findViewById(R.id.news_pager);
		tabs.setCurrentItem(1);
		host.settle();
		shows("夏季用电安全提示", "社区新开便民菜店");
		tabs.setCurrentItem(0);
		host.settle();

		assertEquals(NewsDetailActivity.class, tap("春节期间物业值班安排").getClass());
		shows("TextView: 春节期间物业值班安排", "page: 春节期间物业服务中心每日9:00-17:00值班,紧急报修请拨打值班电话。");
		tap("分享");
		tap("微信好友");
		// no WeChat app here: the request for it goes nowhere and the page stays
		Intent wechat = host.outside();
		assertEquals("com.tencent.mm", wechat.getComponent().getPackageName());
		assertEquals("春节期间物业值班安排", wechat.getStringExtra("_wxobject_title"));
		assertEquals(BaseUrls.serverUrl + "api/newsDetail.aspx?id=1", wechat.getStringExtra("_wxwebpageobject_webpageUrl"));
		assertEquals(NewsDetailActivity.class, host.top().getClass());

		assertEquals(ImagePreviewActivity.class, tapPage("图片2").getClass());
		shows("TextView: 2/2");
		// the page on screen shows the tapped picture (splash.png, 90x160), not the square placeholder
		ViewPager pictures = host.top().findViewById(R.id.image_preview_pager);
		Drawable shown = null;
		for (int i = 0; i < pictures.getChildCount(); i++) {
			if (pictures.getChildAt(i).getLeft() == pictures.getScrollX()) {
				shown = ((ImageView) pictures.getChildAt(i)).getDrawable();
			}
		}
		assertEquals(160f / 90, (float) shown.getIntrinsicHeight() / shown.getIntrinsicWidth(), 0.01f);
	}

	/** A page without a title bar asks the app for an address and gets the picked one back. */
	@Test
	public void pageWithoutTitleGetsAnAddressPickedInTheApp() throws Exception {
		login("13800000123");
		host.screen().findViewById(R.id.indexgift_img).performClick();
		assertEquals(MobileNoTitleActivity.class, host.settle().getClass());
		shows("page: 吴敏,请选择服务地址");
		tapPage("选择地址");
		tap("阳光花园1号楼1单元302");
		assertEquals(MobileNoTitleActivity.class, host.top().getClass());
		assertEquals("onAddressSelectCallBack(1,121,'吴敏','13800000123','阳光花园1号楼1单元302')",
				page().scripts().get(page().scripts().size() - 1));
	}

	/** The pictures picked for a repair show in the picture browser; a tap closes it. */
	@Test
	public void pictureBrowserShowsTheRepairsPictures() throws Exception {
		login("13800000126");
		host.screen().findViewById(R.id.indexgift_img).performClick();
		host.settle();
		allowPhotos();
		AdapterView<?> grid = host.top().findViewById(R.id.submit_pic);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		host.settle();
		host.answer(Activity.RESULT_OK, picked("leak.png"));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		host.settle();
		assertEquals(PicBrowserActivity.class, tap("查看大图").getClass());
		assertEquals(1, ((ViewGroup) host.top().findViewById(R.id.picbrowser_points)).getChildCount());
		host.top().findViewById(R.id.item_picbrownser_pic).performClick();
		assertEquals(RepairNewActivity.class, host.settle().getClass());
	}

	/** The circle of the user's area posts text with a photo chosen in the picker; the photo reaches the backend. */
	@Test
	public void circlePostsTextWithAPhoto() throws Exception {
		login("13800000122");
		assertTrue(PageWebView.in(host.top().getWindow().getDecorView()).text().contains("翠湖小区"));
		host.screen().findViewById(R.id.indexgift_img).performClick();
		assertEquals(FriendActivity.class, host.settle().getClass());
		page().fill("content", "楼下花开了");
		page().chooseFile("pic");
		host.settle();
		shows("last toast: 您拒绝了权限,需开启权限后重试");
		allowPhotos();
		page().chooseFile("pic");
		host.settle();
		host.answer(Activity.RESULT_OK, picked("flower.png"));
		tapPage("发布");
		shows("page: 发布成功", "page: 周强", "page: 楼下花开了", "page: [照片]");
		String pic = new JsonParser().parse(AppHost.backend().row("managepro", "posts", "content", "楼下花开了"))
				.getAsJsonObject().get("pic").getAsString();
		InputStream uploaded = new URL(pic).openStream();
		byte[] bytes = new byte[100000];
		int length = 0;
		for (int n; (n = uploaded.read(bytes, length, bytes.length - length)) > 0;) {
			length += n;
		}
		uploaded.close();
		assertEquals(new File(host.top().getFilesDir(), "flower.png").length(), length);

		tapPage("发布");
		shows("page: 请输入内容或选择图片");

		// the area's popup is a one-time one: the next start shows none
		host.start(StartLoginTest.launcher());
		assertEquals(MyTabActivity.class, host.top().getClass());
		assertTrue(host.describe(), host.screen() == host.top().getWindow().getDecorView());
	}

	/** A sign-in once a day earns points; a second one the same day is refused by the page. */
	@Test
	public void signInOnceADayEarnsPoints() throws Exception {
		login("13800000124");
		host.screen().findViewById(R.id.indexgift_img).performClick();
		assertEquals(MobileActivity.class, host.settle().getClass());
		shows("TextView: 每日签到", "page: 我的积分:0", "page: 已连续签到0天");
		tapPage("签到");
		shows("page: 签到成功,获得5积分", "page: 我的积分:5", "page: 已连续签到1天");
		tapPage("签到");
		shows("page: 今天已经签到过了,明天再来吧", "page: 我的积分:5");
		host.top().onBackPressed();
		host.settle();
		tapPage("每日签到");
		shows("page: 今日已签到", "page: 我的积分:5");
		assertTrue(AppHost.backend().row("managepro", "users", "phone", "13800000124").contains("\"score\":5"));
	}

	/** Points buy gifts; too few points or a gift gone is refused; the exchanges are listed. */
	@Test
	public void pointsExchangeGiftsAndListThem() throws Exception {
		login("13800000125");
		tap("我的");
		host.top().findViewById(R.id.mine_jifen).performClick();
		assertEquals(IntegralActivity.class, host.settle().getClass());
		shows("100积分", "生活用品", "食品饮料", "环保购物袋(剩余20份)", "不锈钢保温杯(剩余5份)");
		tap("30");
		shows("是否确定消耗30积分来兑换该物品?");
		tap("立即兑换");
		shows("兑换成功");
		tap("确定");
		shows("70积分");
		tap("500");
		tap("立即兑换");
		shows("积分不足,还差430积分");
		tap("确定");
		tap("食品饮料");
		shows("有机大米5斤(剩余1份)");
		tap("60");
		tap("立即兑换");
		tap("确定");
		tap("60");
		tap("立即兑换");
		shows("该礼品已兑完");
		tap("确定");
		shows("10积分");
		assertTrue(AppHost.backend().row("managepro", "users", "phone", "13800000125").contains("\"score\":10"));

		tap("兑换记录");
		shows("有机大米5斤(消耗60积分)", "环保购物袋(消耗30积分)", "提交兑换");
		assertTrue(host.describe().indexOf("有机大米") < host.describe().indexOf("环保购物袋"));
		tap("环保购物袋(消耗30积分)");
		shows("TextView: 环保购物袋", "page: 兑换所需积分:30", "page: 剩余19份,截至2099-12-31");
	}
}
