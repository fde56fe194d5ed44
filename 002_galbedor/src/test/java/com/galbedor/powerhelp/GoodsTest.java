/*
 * Drives the goods screens end to end through an AppHost under Robolectric. Each test starts from
 * the launcher intent that StartLoginTest builds, clicks views and list rows, and then checks
 * three things: the activity that host.settle() returns, the text host.describe() gives, and the
 * rows the backend stores. Every helper looks its views up afresh on host.top(), host.screen() or
 * host.popup(), so each step acts on whatever the previous step left in front. DataCache holds
 * state in statics that outlive a single test in the same JVM, so every test begins with home(),
 * which clears that cache first.
 */
package com.galbedor.powerhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galbedor.managepro.AppHost;
import com.galbedor.powerhelp.activity.AddressEditActivity;
import com.galbedor.powerhelp.activity.AddressManageActivity;
import com.galbedor.powerhelp.activity.HomeActivity;
import com.galbedor.powerhelp.activity.LoginActivity;
import com.galbedor.powerhelp.activity.OrderConfirmActivity;
import com.galbedor.powerhelp.activity.PayActivity;
import com.galbedor.powerhelp.activity.SearchResultActivity;
import com.galbedor.powerhelp.activity.SetActivity;
import com.galbedor.powerhelp.activity.ShopNewActivity;
import com.galbedor.powerhelp.activity.ShopNewDetailActivity;
import com.galbedor.powerhelp.activity.ShopOldActivity;
import com.galbedor.powerhelp.activity.ShopOldDetailActivity;
import com.galbedor.powerhelp.activity.ShopSearchActivity;
import com.galbedor.powerhelp.util.DataCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** New and second-hand goods, search, confirming an order and addresses, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
	/**
	 * JUnit builds a new instance for each test method, so each test gets its own host; only
	 * statics such as DataCache carry over between tests.
	 */
	private final AppHost host;

	public GoodsTest() throws Exception {
		host = new AppHost();
	}

	/** A fresh start of the app (its process-wide state as new), past the guide to Home. */
	private Activity home() throws Exception {
		// Resets these seven DataCache statics to false or null, so a login, chosen city, cached
		// categories or saved addresses left by an earlier test in the same JVM do not carry in.
		DataCache.loggedIn = false;
		DataCache.currentCity = null;
		DataCache.cityCache = null;
		DataCache.shopClasses = null;
		DataCache.secondHandTypes = null;
		DataCache.addressList = null;
		DataCache.defaultAddress = null;
		// The guide's start button leads on to Home; settle() returns the activity then in front,
		// which is checked next.
		host.start(StartLoginTest.launcher()).findViewById(R.id.guide_start).performClick();
		Activity home = host.settle();
		assertEquals(HomeActivity.class, home.getClass());
		return home;
	}

	/** Taps a row of a list within the given window. */
	private Activity tap(View window, int listId, int position) throws Exception {
		// The child index is the position minus the first visible position, because an AdapterView
		// keeps child views only for rows on screen; with row 0 first visible, position 2 is child
		// 2.
		AdapterView<?> list = (AdapterView<?>) window.findViewById(listId);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		return host.settle();
	}

	/**
	 * Same as above, with the list searched for in the top activity's whole window.
	 */
	private Activity tap(int listId, int position) throws Exception {
		return tap(host.top().getWindow().getDecorView(), listId, position);
	}

	/**
	 * Clicks a view found on host.screen() and returns the activity in front once the host
	 * settles.
	 */
	private Activity click(int id) throws Exception {
		host.screen().findViewById(id).performClick();
		return host.settle();
	}

	private void type(int id, String text) {
		((EditText) host.top().findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}

	/** Home's entry at a grid position, choosing the city at a row of the city popup first. */
	private Activity enter(Activity home, int entry, int city) throws Exception {
		// Grid entry 0 leads to new goods and entry 1 to second-hand goods; with no city chosen
		// yet, the city popup opens, and the tests expect its row 0 to be 北京服务站.
		tap(R.id.home_grid_center, entry);
		return tap(host.popup(), R.id.city_list, city);
	}

	/** Opens a filter's popup and picks a row of it. */
	private String filter(int layoutId, int listId, int row) throws Exception {
		click(layoutId);
		tap(host.popup(), listId, row);
		// Returns the screen description after the filter applies, so callers can check which
		// goods the list now holds.
		return host.describe();
	}

	private Activity back() throws Exception {
		// Finishes the top activity in place of a back key press and returns whatever is in front
		// once the host settles.
		host.top().finish();
		return host.settle();
	}

	@Test
	public void newGoodsByCategoryAndTheirDetail() throws Exception {
		// Entry 0 with city row 0 gives the new-goods list for 北京服务站 with no filter set yet.
		Activity shop = enter(home(), 0, 0);
		assertEquals(ShopNewActivity.class, shop.getClass());
		assertEquals("北京服务站", DataCache.currentCity.getName());
		String all = host.describe();
		// Unfiltered, the transformer is listed before the cable; comparing indexOf positions in
		// the description checks that order.
		assertTrue(all, all.indexOf("S11-M-200kVA油浸式变压器") < all.indexOf("YJV22铠装电力电缆"));

		// Category row 2 narrows the list to cables: the label reads 电线电缆 and no transformer
		// remains.
		String cables = filter(R.id.shopnew_layout_class, R.id.popup_shopnew_class, 2);
		assertEquals("电线电缆", text(R.id.shopnew_classname));
		assertTrue(cables, cables.contains("YJV22铠装电力电缆") && !cables.contains("变压器"));
		// Row 0 of the filtered list opens that cable's detail, which shows the seller's phone.
		assertEquals(ShopNewDetailActivity.class, tap(R.id.shopnew_detail, 0).getClass());
		assertEquals("YJV22铠装电力电缆", text(R.id.shopnewdetail_name));
		assertEquals("020-38881234", text(R.id.shopnewdetail_shopinfo_tel));
		click(R.id.shopnewdetail_dail);
		// Dialling leaves the app: host.outside() holds an ACTION_DIAL intent whose tel: URI is
		// built from the shown number.
		assertEquals(Intent.ACTION_DIAL, host.outside().getAction());
		assertEquals("tel:020-38881234", host.outside().getDataString());

		back();
		// Back on the list, category row 3 shows switch cabinets and no cable.
		String boards = filter(R.id.shopnew_layout_class, R.id.popup_shopnew_class, 3);
		assertTrue(boards, boards.contains("KYN28A-12高压开关柜") && !boards.contains("YJV22"));
		tap(R.id.shopnew_detail, 0);
		// This product has no phone, so dialling stays on the detail and reports 联系电话为空 instead of
		// starting an intent.
		assertTrue(click(R.id.shopnewdetail_dail) instanceof ShopNewDetailActivity);
		assertTrue(host.describe(), host.describe().contains("联系电话为空"));
	}

	@Test
	public void secondHandGoodsBySortAndCertification() throws Exception {
		// Entry 1 opens the second-hand list for the same city.
		Activity shop = enter(home(), 1, 0);
		assertEquals(ShopOldActivity.class, shop.getClass());
		assertEquals("北京服务站", DataCache.currentCity.getName());
		assertTrue(host.describe().contains("二手200kW柴油发电机组"));

		// The sort and certification filters both use the popup list id popup_shopnew_class; sort
		// row 1 keeps both used transformers and drops the generator.
		String transformers = filter(R.id.shopold_layout_sort, R.id.popup_shopnew_class, 1);
		assertTrue(transformers, transformers.contains("二手S9-315kVA变压器") && transformers.contains("二手S11-500kVA变压器")
				&& !transformers.contains("发电机"));
		// Certification filters within the chosen sort: row 1 leaves only the S9-315 unit and row
		// 2 only the S11-500 one, while the sort label stays 二手变压器.
		String certified = filter(R.id.shopold_layout_auth, R.id.popup_shopnew_class, 1);
		assertTrue(certified, certified.contains("二手S9-315kVA变压器") && !certified.contains("S11-500"));
		String uncertified = filter(R.id.shopold_layout_auth, R.id.popup_shopnew_class, 2);
		assertTrue(uncertified, uncertified.contains("二手S11-500kVA变压器") && !uncertified.contains("S9-315"));
		assertEquals("二手变压器", text(R.id.shopold_sortname));
		assertEquals("未认证", text(R.id.shopold_authname));

		// With both filters set, row 0 is the uncertified S11-500 transformer, and its detail
		// names its maker.
		assertEquals(ShopOldDetailActivity.class, tap(R.id.shopold_detail, 0).getClass());
		assertEquals("二手S11-500kVA变压器", text(R.id.shopolddetail_name));
		assertTrue(host.describe(), host.describe().contains("江南变压器厂"));
	}

	@Test
	public void searchKeepsItsHistory() throws Exception {
		enter(home(), 0, 0);
		// An empty keyword keeps the search screen and prompts for one.
		assertEquals(ShopSearchActivity.class, click(R.id.shopnew_search).getClass());
		assertEquals(ShopSearchActivity.class, click(R.id.shopsearch_btn).getClass());
		assertTrue(host.describe().contains("请输入搜索关键字"));

		type(R.id.shopsearch_key, "变压器");
		// The keyword 变压器 matches only the transformer, not the cable or the switch cabinet.
		assertEquals(SearchResultActivity.class, click(R.id.shopsearch_btn).getClass());
		String found = host.describe();
		assertTrue(found, found.contains("S11-M-200kVA油浸式变压器") && !found.contains("YJV22") && !found.contains("KYN28A"));
		back();
		type(R.id.shopsearch_key, "电缆");
		click(R.id.shopsearch_btn);
		assertTrue(host.describe().contains("YJV22铠装电力电缆"));
		back();
		type(R.id.shopsearch_key, "水泵");
		click(R.id.shopsearch_btn);
		// A keyword with no match still opens the result screen, which shows 没有找到相关商品.
		assertTrue(host.describe(), host.describe().contains("没有找到相关商品"));
		back();
		String history = host.describe();
		// History lists the newest search first, so 水泵 comes before 电缆, which comes before the
		// last 变压器 in the description.
		assertTrue(history, history.indexOf("水泵") < history.indexOf("电缆") && history.indexOf("电缆") < history.lastIndexOf("变压器"));
		// History row 2 is the oldest entry, 变压器, and tapping it runs that search again.
		tap(R.id.shopsearch_history, 2);
		assertTrue(host.describe().contains("S11-M-200kVA油浸式变压器"));

		// The three backs leave the result screen, the search screen and the new-goods list in
		// turn, ending on Home.
		back();
		back();
		back();
		// With a city now chosen, grid entry 1 goes straight to the second-hand list and the city
		// popup does not open.
		assertEquals(ShopOldActivity.class, tap(R.id.home_grid_center, 1).getClass());
		click(R.id.shopold_search);
		type(R.id.shopsearch_key, "发电机");
		click(R.id.shopsearch_btn);
		// A second-hand search result opens the second-hand detail, not the new-goods one.
		assertEquals(ShopOldDetailActivity.class, tap(R.id.searchresult_list, 0).getClass());
		assertEquals("二手200kW柴油发电机组", text(R.id.shopolddetail_name));
	}

	@Test
	public void confirmAnOrderWithANewAddress() throws Exception {
		// This opens the second-hand list for 北京服务站 as a logged-out user; row 3 is the S9-315
		// transformer that is ordered below.
		enter(home(), 1, 0);
		tap(R.id.shopold_detail, 3);
		// Buying while logged out sends the user to log in, and a successful log in returns to the
		// same detail.
		assertEquals(LoginActivity.class, click(R.id.shopolddetail_buy).getClass());
		type(R.id.login_edit_user, "13900000002");
		type(R.id.login_edit_pass, "654321");
		assertEquals(ShopOldDetailActivity.class, click(R.id.login_btn_submit).getClass());
		assertEquals(OrderConfirmActivity.class, click(R.id.shopolddetail_buy).getClass());
		// With no address chosen, submitting stays on the confirmation screen and leaves a toast.
		assertEquals(OrderConfirmActivity.class, click(R.id.orderconfirm_submit).getClass());
		assertTrue(host.describe().contains("last toast: 请选择收货地址"));

		// The empty-address area opens address management, whose second right header button adds a
		// new address.
		assertEquals(AddressManageActivity.class, click(R.id.orderconfirm_layout_noaddress).getClass());
		assertEquals(AddressEditActivity.class, click(R.id.head_btn_right2).getClass());
		// Province row 3, city row 0 and district row 0 make 江苏省 南京市 玄武区, as checked below; the
		// address is saved as the default.
		fill("赵六", "13900000002", 3, 0, "中山路18号德基广场", "210005", true);
		click(R.id.addressedit_save);
		// dialog_notic_1 closes the save dialog and returns to the list.
		assertEquals(AddressManageActivity.class, click(R.id.dialog_notic_1).getClass());
		assertTrue(host.describe(), host.describe().contains("江苏省 南京市 玄武区 中山路18号德基广场"));
		// Picking a row in the management screen that the order opened returns to the
		// confirmation, where the address parts are joined without spaces.
		assertEquals(OrderConfirmActivity.class, tap(R.id.addressmanage_list, 0).getClass());
		assertEquals("江苏省南京市玄武区中山路18号德基广场", text(R.id.orderconfirm_txt_address));
		// The total shows 15000 with no decimal, while the pay screen shows 15000.0.
		assertEquals("15000", text(R.id.orderconfirm_totalprice));

		assertEquals(PayActivity.class, click(R.id.orderconfirm_submit).getClass());
		assertEquals("二手S9-315kVA变压器", text(R.id.pay_ordername));
		assertEquals("15000.0", text(R.id.pay_orderprice));
		// The order code on the pay screen finds the stored order, which carries the receiver's
		// name and state 0.
		String order = AppHost.backend().row("powerhelp", "goodsorders", "code", text(R.id.pay_ordercode));
		assertTrue(order, order.contains("\"receivename\":\"赵六\"") && order.contains("\"orderstate\":0"));

		// Back from pay lands on the detail, not on the confirmation.
		assertEquals(ShopOldDetailActivity.class, back().getClass());
		back();
		tap(R.id.shopold_detail, 0);
		click(R.id.shopolddetail_buy);
		// A second order comes prefilled with 赵六, taken from the default address saved above.
		assertEquals("赵六", text(R.id.orderconfirm_txt_name));
		assertEquals(PayActivity.class, click(R.id.orderconfirm_submit).getClass());
		assertEquals("二手200kW柴油发电机组", text(R.id.pay_ordername));
		assertEquals("42000.0", text(R.id.pay_orderprice));
	}

	/** Fills the address form, picking province, city and district at rows of their lists. */
	private void fill(String name, String tel, int province, int city, String address, String zipcode, boolean isDefault)
			throws Exception {
		type(R.id.addressedit_name, name);
		type(R.id.addressedit_tel, tel);
		// Each layout opens a list picker; province comes first, then city, then district, and the
		// district is always row 0.
		click(R.id.addressedit_layout_provience);
		tap(R.id.listselect_detail, province);
		click(R.id.addressedit_layout_city);
		tap(R.id.listselect_detail, city);
		click(R.id.addressedit_layout_districts);
		tap(R.id.listselect_detail, 0);
		type(R.id.addressedit_address, address);
		type(R.id.addressedit_zipcode, zipcode);
		((CheckBox) host.top().findViewById(R.id.addressedit_check_default)).setChecked(isDefault);
	}

	@Test
	public void addChangeAndDeleteAnAddress() throws Exception {
		home();
		assertEquals(LoginActivity.class, click(R.id.head_ibtn_right).getClass());
		type(R.id.login_edit_user, "13900000001");
		type(R.id.login_edit_pass, "123456");
		// Logging in from Home's right header button ends on the personal centre, whose row 3 is
		// address management.
		assertEquals(SetActivity.class, click(R.id.login_btn_submit).getClass());
		assertEquals(AddressManageActivity.class, tap(R.id.set_list, 3).getClass());
		// This account starts with a Guangzhou address already saved.
		assertTrue(host.describe().contains("广东省 广州市 天河区 天河路385号太古汇1座"));

		click(R.id.head_btn_right2);
		// The one-character name fails the 2-8 character rule; dialog_notic_2 dismisses the error
		// so the name can be corrected and saved again.
		fill("王", "02038881234", 2, 1, "深南大道6008号", "518000", false);
		click(R.id.addressedit_save);
		assertTrue(host.describe(), host.describe().contains("收货人姓名需为2-8个字"));
		click(R.id.dialog_notic_2);
		type(R.id.addressedit_name, "王小五");
		click(R.id.addressedit_save);
		click(R.id.dialog_notic_1);
		assertTrue(host.describe(), host.describe().contains("广东省 深圳市 福田区 深南大道6008号"));

		// Row 1 is the new address; its edit form shows the name, city and district chosen before.
		assertEquals(AddressEditActivity.class, tap(R.id.addressmanage_list, 1).getClass());
		assertEquals("王小五", text(R.id.addressedit_name));
		assertEquals("深圳市", text(R.id.addressedit_txt_city));
		assertEquals("福田区", text(R.id.addressedit_txt_district));
		type(R.id.addressedit_tel, "07558888000");
		type(R.id.addressedit_address, "深南大道1号");
		click(R.id.addressedit_save);
		click(R.id.dialog_notic_1);
		String changed = host.describe();
		assertTrue(changed, changed.contains("深南大道1号") && !changed.contains("深南大道6008号"));
		// The backend row found by the new street holds the new phone, so the edit reached the
		// stored address and not only the list.
		String row = AppHost.backend().row("powerhelp", "addresses", "address", "深南大道1号");
		assertTrue(row, row.contains("\"tel\":\"07558888000\""));

		// the delete button's title is a blanked text, so it stays hidden: its click handler is called as the button would
		AddressEditActivity edit = (AddressEditActivity) tap(R.id.addressmanage_list, 1);
		edit.onClick(edit.findViewById(R.id.head_btn_right2));
		assertTrue(host.describe().contains("是否删除该收货地址?"));
		// The first dialog_notic_1 confirms the delete question; the second closes the result
		// dialog and returns to the list.
		click(R.id.dialog_notic_1);
		assertEquals(AddressManageActivity.class, click(R.id.dialog_notic_1).getClass());
		assertFalse(host.describe().contains("深南大道"));
		// row() gives null, which shows the stored address is gone.
		assertNull(AppHost.backend().row("powerhelp", "addresses", "address", "深南大道1号"));
	}
}
