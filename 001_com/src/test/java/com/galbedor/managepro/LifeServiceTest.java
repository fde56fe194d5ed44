/*
 * Robolectric tests that start the app from the launcher, log in through the real screens, then
 * drive the service mall and life-service screens by tapping views by id or by the exact text they
 * show. After every click `host.settle()` runs so the next screen is current before the next
 * lookup. `WebPage.open(host)` attaches to the web content on screen for taps inside pages. Each
 * test then reads rows back from the backend to check orders, stock, vouchers and time-slot
 * quotas.
 */
package com.galbedor.managepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.galbedor.managepro.activity.LifeServiceClassActivity;
import com.galbedor.managepro.activity.LifeServiceItemActivity;
import com.galbedor.managepro.activity.LifeServiceItemNewActivity;
import com.galbedor.managepro.activity.LifeServiceListActivity;
import com.galbedor.managepro.activity.LifeServiceNormalActivity;
import com.galbedor.managepro.activity.LifeServiceSellerActivity;
import com.galbedor.managepro.activity.ListSelectActivity;
import com.galbedor.managepro.activity.LivesNormalActivity;
import com.galbedor.managepro.activity.MobileActivity;
import com.galbedor.managepro.activity.MyTabActivity;
import com.galbedor.managepro.activity.OrderActivity;
import com.galbedor.managepro.activity.ServiceMallNormalActivity;
import com.galbedor.managepro.activity.ServiceOrderActivity;
import com.galbedor.managepro.activity.ShopOrderConfirmAcitivity;
import com.galbedor.managepro.data.ListSelect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Service mall, life services: from the launcher against the stand-in backend, web pages played by WebPage. */
@RunWith(RobolectricTestRunner.class)
public class LifeServiceTest {
	private static final String ME = "13800000012";
	/**
	 * Set only by `loggedIn(phone, pass)`, so every test must log in before any tap helper runs.
	 */
	private AppHost host;

	/** Logs in as 吴九 through the screens and returns the main tabs, the popup and notices over the home page closed. */
	private Activity loggedIn() throws Exception {
		// Two-step close: the home popup goes first, then any notice dialogs that were under it.
		Activity tabs = loggedIn(ME, "222222");
		tap(R.id.indexgift_close);
		// `host.screen()` is the decor view of the top activity only when no popup or dialog is
		// over it, so the loop taps notices until none is left.
		while (host.screen() != host.top().getWindow().getDecorView()) {
			tap(R.id.dialog_notic_1);
		}
		return tabs;
	}

	/** Logs in through the screens and returns the main tabs, the home page's popup shown over them. */
	private Activity loggedIn(String phone, String pass) throws Exception {
		// A fresh `AppHost` per login keeps each test starting from the launcher with nothing left
		// over from another test.
		host = new AppHost();
		host.start(StartLoginTest.launcher());
		// The launcher first shows a notice whose confirm button leads to the login screen.
		host.screen().findViewById(R.id.dialog_notic_1).performClick();
		Activity login = host.settle();
		((EditText) login.findViewById(R.id.main_username)).setText(phone);
		((EditText) login.findViewById(R.id.main_pass)).setText(pass);
		login.findViewById(R.id.main_login).performClick();
		// The activity after login settles is the main tabs; the two-argument form leaves the home
		// popup open for tests that tap it.
		return host.settle();
	}

	/**
	 * Depth-first search for the first `TextView` whose whole text equals `text`; visibility is
	 * not checked, so a hidden view with that text can match.
	 */
	private static View find(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Clicks the matched `TextView` itself, not a clickable parent, so the text view must carry
	 * its own click handler.
	 */
	private Activity tap(String text) throws Exception {
		View view = find(host.screen(), text);
		assertTrue(text + " not on screen:\n" + host.describe(), view != null);
		view.performClick();
		return host.settle();
	}

	private Activity tap(int id) throws Exception {
		View view = host.screen().findViewById(id);
		// Clicking only shown, enabled views keeps a test from reaching a button a user could not
		// press.
		assertTrue("view not shown:\n" + host.describe(), view != null && view.isShown() && view.isEnabled());
		view.performClick();
		return host.settle();
	}

	/** Taps a view of the list row that shows the text; id 0 taps the row itself. */
	private Activity tapRow(int list, String text, int id) throws Exception {
		// The list is looked up in the popup or dialog on screen when one is shown.
		AdapterView<?> rows = (AdapterView<?>) host.screen().findViewById(list);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Each row is built fresh by the adapter with no recycled view, so rows scrolled out
			// of sight are found too; the tap goes to this new row and the handlers the adapter
			// set on it.
			View row = rows.getAdapter().getView(i, null, rows);
			if (find(row, text) != null) {
				if (id == 0) {
					rows.performItemClick(row, i, rows.getAdapter().getItemId(i));
				} else {
					row.findViewById(id).performClick();
				}
				return host.settle();
			}
		}
		// Reached when no row of the adapter contains the text.
		throw new AssertionError(text + " not in the list:\n" + host.describe());
	}

	private boolean shows(String text) {
		return host.describe().contains(text);
	}

	/**
	 * Returns the backend row as a JSON string, so callers check it with `contains` on exact JSON
	 * fragments.
	 */
	private static String store(String table, String field, String value) throws Exception {
		return AppHost.backend().row("managepro", table, field, value);
	}

	/** Picks an appointment time on the page the buy window opens. */
	private void pickTime(String slot) throws Exception {
		// Tapping the time field of the buy window opens a web page; the slot is tapped on that
		// page, and the tests then expect the chosen date in the buy window.
		assertEquals(MobileActivity.class, tap(R.id.popup_lives_buyconfirm_yytime).getClass());
		WebPage.open(host).tap(slot);
	}

	/** Goes back to the main tabs and finds the order in "我的" → orders. */
	private void listedInMyOrders(String code) throws Exception {
		// Finishes activities from the top down until the main tabs are on top.
		while (!(host.top() instanceof MyTabActivity)) {
			host.top().finish();
			host.settle();
		}
		while (host.screen() != host.top().getWindow().getDecorView()) {
			tap(R.id.dialog_notic_1);
		}
		((TabHost) host.top().findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(4).performClick();
		// Tab index 4 is the fifth tab; settling lets its screen show before `mine_orders` is
		// looked up.
		host.settle();
		assertEquals(OrderActivity.class, tap(R.id.mine_orders).getClass());
		// The order must be listed under the code taken from the backend row.
		assertTrue(host.describe(), shows("订单号: " + code));
	}

	/**
	 * Worked totals: 10kg rice is 158.0, so two units make 316.0. The car wash adds 39.0 for
	 * 355.0, and one more wash makes 394.0. Stock 6 minus the 2 ordered leaves 4.
	 */
	@Test
	public void theServiceMallTabBuysGoodsAndAnAppointmentAndOrdersTheCart() throws Exception {
		Activity tabs = loggedIn();
		((TabHost) tabs.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
		Activity mall = host.settle();
		assertEquals(ServiceMallNormalActivity.class, mall.getClass());
		WebPage page = WebPage.open(host);
		// The add-to-cart bar stays hidden until a product is chosen on the page.
		assertTrue(host.describe(), shows("质享优选") && shows("分享") && !mall.findViewById(R.id.lifeserviceseller_layoutcartbtn_addcart).isShown());

		page.tap("有机大米");
		tap(R.id.lifeserviceseller_layoutcartbtn_addcart);
		assertTrue(host.describe(), shows("有机大米") && shows("￥88.0") && shows("已选:\"5kg\"  库存:20件"));
		tap("10kg");
		tap(R.id.popup_lifeservice_buyconfirm_jia);
		tap(R.id.popup_lifeservice_buyconfirm_submit);
		// One plus tap makes 2 units of 10kg at 158.0, giving 316.0.
		assertTrue(host.describe(), shows("共计: 316.0 元") && shows("提交订单"));

		page.tap("立即购买有机大米");
		tap("10kg");
		for (int i = 0; i < 4; i++) {
			tap(R.id.popup_lifeservice_buyconfirm_jia);
		}
		tap(R.id.popup_lifeservice_buyconfirm_submit);
		// Five more units on top of the 2 already in the cart exceed the 6 left, so the buy is
		// refused.
		assertTrue(host.describe(), shows("有机大米(10kg)库存不足,仅剩6件"));
		tap(R.id.dialog_notic_1);
		tap(R.id.popup_lifeservice_buyconfirm_close);

		page.tap("立即购买上门洗车");
		assertTrue(host.describe(), shows("￥39.0"));
		pickTime("08月10日 14:00-16:00");
		assertTrue(host.describe(), shows("2026-08-10 14:00-16:00"));
		tap(R.id.popup_lifeservice_buyconfirm_submit);
		assertTrue(host.describe(), shows("共计: 355.0 元"));

		tap(R.id.head_add);
		tap(R.id.popup_detail_share_haoyou);
		// Sharing to a friend closes the share popup and leaves the mall itself on screen.
		assertEquals(mall.getWindow().getDecorView(), host.screen());

		tap(R.id.lifeserviceseller_layoutcart_total);
		tapRow(R.id.lifeservice_buyconfirm_list, "上门洗车(标准洗)", R.id.imgbtn_shopcart_jia);
		assertTrue(host.describe(), shows("共计: 394.0 元"));
		assertEquals(ShopOrderConfirmAcitivity.class, tap(R.id.lifeservice_buyconfirmbtn_confirm).getClass());
		assertTrue(host.describe(), shows("订单状态: 待支付") && shows("有机大米") && shows("上门洗车") && shows("394.0"));
		String order = store("orders", "phone", ME);
		assertTrue(order, order.contains("\"ordertype\":\"1\"") && order.contains("\"total\":394.0")
				&& order.contains("\"yytime\":\"预约时间:2026-08-10 14:00-16:00\""));
		// Booking slot 12 uses up its quota, and the ordered 10kg spec drops from 6 to 4.
		assertTrue(store("yytimes", "id", "12").contains("\"quota\":0"));
		assertTrue(store("products", "id", "101").contains("\"id\":1012,\"name\":\"10kg\",\"price\":158.0,\"isok\":1,\"stoke\":4"));
	}

	@Test
	public void lifeServicesBookATimeWithAVoucherAndTheOrderIsListed() throws Exception {
		// 吴九's home popup opens the life-service shop
		loggedIn(ME, "222222");
		Activity life = tap(R.id.indexgift_img);
		assertEquals(LifeServiceNormalActivity.class, life.getClass());
		WebPage page = WebPage.open(host);
		assertTrue(host.describe(), shows("到家服务") && !shows("购物车是空的"));
		page.tap("日常保洁");
		tap(R.id.lifeserviceseller_layoutcartbtn_addcart);
		assertTrue(host.describe(), shows("日常保洁") && shows("￥60.0"));

		tap(R.id.popup_lifeservice_buyconfirm_submit);
		// A service that needs an appointment can't be submitted without a time.
		assertTrue(host.describe(), shows("请选择预约时间"));
		tap(R.id.dialog_notic_1);
		pickTime("08月11日 09:00-11:00");
		tap(R.id.popup_lifeservice_buyconfirm_submit);
		// The 08-11 slot is full, so a second slot is picked.
		assertTrue(host.describe(), shows("2026-08-11 09:00-11:00已约满,请另选时间"));
		tap(R.id.dialog_notic_1);
		pickTime("08月10日 09:00-11:00");

		assertEquals(ListSelectActivity.class, tap(R.id.popup_lives_buyconfirm_voucherlayout).getClass());
		assertTrue(host.describe(), shows("不适用抵用券") && shows("保洁免单券(100元内)"));
		tapRow(R.id.listselect_detail, "保洁免单券(100元内)", 0);
		assertTrue(host.describe(), shows("保洁免单券(100元内)") && shows("2026-08-10 09:00-11:00"));
		tap(R.id.popup_lifeservice_buyconfirm_jia);
		tap(R.id.popup_lifeservice_buyconfirm_submit);
		assertTrue(host.describe(), shows("共计: 60.0 元"));
		page.tap("预约家电检测");
		// The appliance check needs no appointment, so no time row is shown; its 20.0 brings 60.0
		// to 80.0.
		assertTrue(host.describe(), shows("￥20.0") && !shows("预约时间"));
		tap(R.id.popup_lifeservice_buyconfirm_submit);
		assertTrue(host.describe(), shows("共计: 80.0 元"));
		tap(R.id.head_add);
		tap(R.id.popup_detail_share_pengyouquan);
		assertEquals(life.getWindow().getDecorView(), host.screen());

		assertEquals(ServiceOrderActivity.class, tap(R.id.lifeserviceseller_layoutcartbtn_confirm).getClass());
		assertTrue(host.describe(), shows("日常保洁") && shows("家电检测") && shows("2026-08-10 09:00-11:00"));
		String order = store("orders", "phone", ME);
		assertTrue(order, order.contains("\"ordertype\":\"4\"") && order.contains("\"total\":80.0") && order.contains("\"voucherId\":21"));
		// Using the voucher sets its state to 1, and the booked slot 11 keeps 1 place.
		assertTrue(store("vouchers", "id", "21").contains("\"state\":1"));
		assertTrue(store("yytimes", "id", "11").contains("\"quota\":1"));
		// The regex keeps only the digits of the order's `code` field.
		listedInMyOrders(order.replaceAll(".*\"code\":\"(\\d+)\".*", "$1"));
	}

	@Test
	public void theOlderLifeServicesPageBuysWithAVoucherAndChangesTheCart() throws Exception {
		// 周八's home popup opens the older life services page
		loggedIn("13800000011", "111111");
		Activity lives = tap(R.id.indexgift_img);
		assertEquals(LivesNormalActivity.class, lives.getClass());
		WebPage page = WebPage.open(host);
		assertTrue(host.describe(), shows("购物车是空的") && !lives.findViewById(R.id.lifeserviceseller_layoutcartbtn_addcart).isShown());

		page.tap("购买桶装水");
		tap("矿物质水");
		tap(R.id.popup_lifeservice_buyconfirm_submit);
		// An off-shelf spec is refused at submit, and the popup stays open for another choice.
		assertTrue(host.describe(), shows("桶装水(矿物质水)已下架"));
		tap(R.id.dialog_notic_1);
		tap("1桶");
		tap(R.id.popup_lifeservice_buyconfirm_jia);
		tap(R.id.popup_lifeservice_buyconfirm_jia);
		tap(R.id.popup_lifeservice_buyconfirm_submit);
		// Three buckets (one plus two plus taps) cost 54.0, so 18.0 each.
		assertTrue(host.describe(), shows("共计: 54.0 元"));

		page.tap("购买鲜花");
		tap(R.id.popup_lives_buyconfirm_voucherlayout);
		tapRow(R.id.listselect_detail, "鲜花免单券(100元内)", 0);
		tap(R.id.popup_lifeservice_buyconfirm_submit);
		// The flower voucher keeps the total at 54.0, and one more bucket in the cart later makes
		// 4 × 18.0 = 72.0.
		assertTrue(host.describe(), shows("共计: 54.0 元"));

		tap(R.id.lifeserviceseller_layoutcart_total);
		tapRow(R.id.lifeservice_buyconfirm_list, "桶装水(1桶)", R.id.imgbtn_shopcart_jia);
		assertTrue(host.describe(), shows("共计: 72.0 元"));
		assertEquals(ServiceOrderActivity.class, tap(R.id.lifeservice_buyconfirmbtn_confirm).getClass());
		assertTrue(host.describe(), shows("桶装水") && shows("鲜花"));
		String order = store("orders", "phone", "13800000011");
		assertTrue(order, order.contains("\"total\":72.0") && order.contains("\"num\":4"));
		assertTrue(store("vouchers", "id", "23").contains("\"state\":1"));
	}

	@Test
	public void aSellersServicesGoToTheCartUpToItsMinimumAndAreOrdered() throws Exception {
		Activity tabs = loggedIn();
		// For sort 2 the class screen lands on the seller screen, as the next assertion requires.
		tabs.startActivity(new Intent(tabs, LifeServiceClassActivity.class).putExtra("sortId", 2).putExtra("sortname", "搬家"));
		assertEquals(LifeServiceSellerActivity.class, host.settle().getClass());
		assertTrue(host.describe(), shows("顺心搬家") && shows("1件起送 | 配送￥0.0 | 提前一天预约") && shows("小面包车"));
		host.top().finish();
		host.settle();

		tabs.startActivity(new Intent(tabs, LifeServiceClassActivity.class).putExtra("sortId", 1).putExtra("sortname", "家政服务"));
		host.settle();
		assertTrue(host.describe(), shows("安心家政") && shows("日常保洁") && shows("￥ 60.0 - 85.0") && shows("快修师傅"));
		Activity seller = tapRow(R.id.lifeserviceseller_list, "快修师傅", 0);
		assertEquals(LifeServiceSellerActivity.class, seller.getClass());
		assertTrue(host.describe(), shows("2件起送 | 配送￥10.0 | 当天上门") && shows("￥ 20.0 - 30.0") && shows("￥40.0/吸顶灯")
				&& !shows("疏通下水道"));
		tapRow(R.id.lifeserviceseller_list, "水龙头维修", R.id.listitem_lifeserviceseller_add);
		tap("更换");
		tap(R.id.popup_lifeservice_buyconfirm_submit);
		assertTrue(host.describe(), shows("共计: 30.0 元") && shows("2件起送"));
		// One faucet repair at 30.0 is below the seller's two-item minimum, so checkout stays
		// disabled.
		assertFalse(seller.findViewById(R.id.lifeserviceseller_layoutcartbtn_confirm).isEnabled());

		Activity item = tapRow(R.id.lifeserviceseller_list, "灯具安装", 0);
		assertEquals(LifeServiceItemNewActivity.class, item.getClass());
		WebPage.open(host);
		// The item page loads the detail page for item id 4.
		assertTrue(shadowOf((WebView) item.findViewById(R.id.lifeservicenew_show)).getLastLoadedUrl().endsWith("/files/life-detail.html?id=4"));
		tap(R.id.lifeserviceseller_layoutcartbtn_addcart);
		tap(R.id.popup_lifeservice_buyconfirm_submit);
		assertTrue(host.describe(), shows("灯具安装") && shows("共计: 70.0 元") && shows("立即结算"));
		assertEquals(ServiceOrderActivity.class, tap(R.id.lifeserviceseller_layoutcartbtn_confirm).getClass());
		assertTrue(host.describe(), shows("水龙头维修") && shows("灯具安装"));
		// The order total is 80.0, 10.0 above the cart's 70.0, matching the seller's ￥10.0
		// delivery shown earlier.
		assertTrue(store("orders", "phone", ME).contains("\"total\":80.0"));
		assertTrue(store("lifeitems", "id", "4").contains("\"soldnum\":16"));
	}

	@Test
	public void theServiceListShowsTheSortAndOrdersAService() throws Exception {
		Activity tabs = loggedIn();
		ListSelect sort = new ListSelect();
		sort.setId(1);
		sort.setName("家电清洗");
		// The list screen takes its sort as a `ListSelect` extra, here id 1.
		tabs.startActivity(new Intent(tabs, LifeServiceListActivity.class).putExtra("currentSelect", sort));
		assertEquals(LifeServiceListActivity.class, host.settle().getClass());
		assertTrue(host.describe(), shows("每天 08:00-20:00") && shows("空调清洗") && shows("服务说明 : 挂机、柜机均可") && shows("￥60.0元/台"));
		assertEquals(MobileActivity.class, tap(R.id.lifeservicelist_top).getClass());
		WebPage.open(host);
		assertTrue(host.describe(), shows("服务介绍"));
		tap(R.id.head_back);

		assertEquals(LifeServiceItemActivity.class, tapRow(R.id.lifeservicelist_list, "油烟机清洗", 0).getClass());
		assertTrue(host.describe(), shows("80.0元/台") && shows("拆洗-安装-试机") && !shows("服务说明"));
		assertEquals(ServiceOrderActivity.class, tap(R.id.lifeserviceitem_buy).getClass());
		assertTrue(host.describe(), shows("油烟机清洗") && shows("80.0元"));
		tap(R.id.head_back);
		// Two backs return from the order screen through the item screen to the list.
		tap(R.id.head_back);
		tapRow(R.id.lifeservicelist_list, "空调清洗", 0);
		tap(R.id.lifeserviceitem_buy);
		assertTrue(host.describe(), shows("空调清洗") && shows("60.0元"));
	}
}
