/*
 * Robolectric tests of identity verification, area choice and the house list, each starting from
 * the launcher against a freshly reseeded backend. launch leaves the start notice showing, and
 * login taps it away before typing. tap looks in the shown screen first and falls back to the top
 * activity, so one helper both answers dialogs and presses activity buttons. The tests pick areas,
 * buildings and doors through the picker list, then check AppValue's current area and the
 * backend's houses and users rows.
 */
package com.galbedor.managepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galbedor.managepro.activity.AuthActivity;
import com.galbedor.managepro.activity.HouseActivity;
import com.galbedor.managepro.activity.MyTabActivity;
import com.galbedor.managepro.activity.SelectAreaActivity;
import com.galbedor.managepro.data.AppValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Verify identity, pick a residential area, my houses: from the launcher against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AuthAreaHouseTest {
	private AppHost host;

	@Before
	public void launch() throws Exception {
		host = new AppHost();
		host.start(StartLoginTest.launcher());
	}

	private Activity login(String phone, String pass) throws Exception {
		tap(R.id.dialog_notic_1);
		type(R.id.main_username, phone);
		type(R.id.main_pass, pass);
		return tap(R.id.main_login);
	}

	/** Taps a view of the dialog shown, else of the activity. */
	private Activity tap(int id) throws Exception {
		// On a dialog window, findViewById returns null for the activity's ids, which is why the
		// fallback exists.
		View view = host.screen().findViewById(id);
		(view != null ? view : host.top().findViewById(id)).performClick();
		return host.settle();
	}

	private void type(int id, String text) {
		((EditText) host.top().findViewById(id)).setText(text);
	}

	/** Taps a row of the top activity's list. */
	private Activity row(int listId, int pos) throws Exception {
		ListView list = (ListView) host.top().findViewById(listId);
		// getChildAt(pos) only reaches rows already laid out on screen, so pos must be a visible
		// row; the position and the id passed are both pos.
		list.performItemClick(list.getChildAt(pos), pos, pos);
		return host.settle();
	}

	private Activity pick(int pos) throws Exception {
		// Area, building and door choices in these tests all go through the same building_list
		// list.
		return row(R.id.building_list, pos);
	}

	private Activity mineTab() throws Exception {
		((FragmentTabHost) host.top().findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(4).performClick();
		return host.settle();
	}

	private static String store(String table, String field, String value) throws Exception {
		return AppHost.backend().row("managepro", table, field, value);
	}

	private void shows(String text) {
		assertTrue(host.describe(), host.describe().contains(text));
	}

	@Test
	public void verifyAsFamilyFromStart() throws Exception {
		assertEquals(AuthActivity.class, login("13800000003", "333333").getClass());
		tap(R.id.auth_btnfamily);
		tap(R.id.authfamily_lou);
		// Choosing a building before an area must be refused with a notice.
		shows("请选择小区");
		tap(R.id.dialog_notic_1);
		tap(R.id.authfamily_area);
		pick(1);
		tap(R.id.authfamily_lou);
		pick(0);
		shows("A栋");
		tap(R.id.authfamily_confirm);
		// An empty ID number and then one that matches no owner of that building must each be
		// refused before the correct number succeeds.
		shows("请输入业主全部身份证号码");
		type(R.id.authfamily_sfnum, "320102199005050058");
		tap(R.id.authfamily_confirm);
		shows("身份证号码与该楼业主信息不符");
		tap(R.id.dialog_notic_1);
		type(R.id.authfamily_sfnum, "320102199005050057");
		tap(R.id.authfamily_confirm);
		shows("认证成功");
		assertEquals(MyTabActivity.class, tap(R.id.dialog_notic_1).getClass());

		// Success must make the chosen area current and verified, store a house row with bid 301,
		// and set the user's currentAreaId to 2.
		assertEquals("翠湖小区", AppValue.currentArea.getName());
		assertTrue(AppValue.currentArea.isAuth());
		assertTrue(store("houses", "regtel", "13800000003").contains("\"bid\":\"301\""));
		assertTrue(store("users", "phone", "13800000003").contains("\"currentAreaId\":2"));
	}

	@Test
	public void verifyAsTenantFromStart() throws Exception {
		login("13800000004", "444444");
		tap(R.id.auth_btnzuke);
		tap(R.id.authzuke_fanghao);
		shows("请先选择楼号");
		tap(R.id.dialog_notic_1);
		tap(R.id.authzuke_area);
		pick(0);
		tap(R.id.authzuke_lou);
		pick(0);
		tap(R.id.authzuke_fanghao);
		pick(0);
		shows("单元号: 1 门牌号: 301");
		// another building drops the door picked in the first
		tap(R.id.authzuke_lou);
		pick(1);
		// Because the new building cleared the door, confirming must ask for a door again.
		tap(R.id.authzuke_confirm);
		shows("请选择要绑定的门牌号");
		tap(R.id.authzuke_lou);
		pick(0);
		tap(R.id.authzuke_fanghao);
		pick(0);
		tap(R.id.authzuke_confirm);
		shows("请输入业主姓名");
		type(R.id.authzuke_yzname, "王芳");
		tap(R.id.authzuke_confirm);
		shows("业主姓名不正确");
		tap(R.id.dialog_notic_1);
		type(R.id.authzuke_yzname, "张三");
		tap(R.id.authzuke_confirm);
		assertEquals(MyTabActivity.class, tap(R.id.dialog_notic_1).getClass());

		assertEquals("阳光花园", AppValue.currentArea.getName());
		assertTrue(AppValue.currentArea.isAuth());
		// The tenant's house row must record the picked door and an authtype of 2.
		assertTrue(store("houses", "regtel", "13800000004").contains("\"bid\":\"101\",\"name\":\"吴九\""));
		assertTrue(store("houses", "regtel", "13800000004").contains("\"authtype\":2"));
	}

	@Test
	public void skipVerificationAndPickAnArea() throws Exception {
		login("13800000002", "654321");
		// Skipping verification opens the area list. Picking row 1 makes that area current but not
		// verified, and a restart must go straight to MyTabActivity.
		tap(R.id.txt_noAuth);
		assertEquals(SelectAreaActivity.class, host.top().getClass());
		shows("请选择要浏览的小区");
		assertEquals(MyTabActivity.class, pick(1).getClass());

		assertEquals("翠湖小区", AppValue.currentArea.getName());
		assertFalse(AppValue.currentArea.isAuth());
		assertTrue(store("users", "phone", "13800000002").contains("\"currentAreaId\":2"));
		// started again, the app remembers the skip and the area
		assertEquals(MyTabActivity.class, host.start(StartLoginTest.launcher()).getClass());
	}

	@Test
	public void theHomePopupSwitchesTheAreaBrowsed() throws Exception {
		// a tenant in 翠湖小区 browsing 阳光花园: that area's popup opens the area list
		login("13800000015", "555555");
		// For this user the home popup image opens the area list, and the area picked there
		// becomes current and verified.
		assertEquals(SelectAreaActivity.class, tap(R.id.indexgift_img).getClass());
		assertEquals(MyTabActivity.class, pick(1).getClass());
		assertEquals("翠湖小区", AppValue.currentArea.getName());
		assertTrue(AppValue.currentArea.isAuth());
		assertTrue(store("users", "phone", "13800000015").contains("\"currentAreaId\":2"));
		shows("page: 翠湖小区");
	}

	@Test
	public void theTappedHouseBecomesTheDefaultWhenAnUnverifiedOneIsLeftOut() throws Exception {
		login("13800000007", "777777");
		mineTab();
		tap(R.id.mine_info);
		// Row 1 tapped on the house list must become the user's default house.
		row(R.id.houst_list, 1);
		assertTrue(store("houses", "uid", "12").contains("\"isdefault\":\"1\""));
	}

	@Test
	public void myHousesSetDefaultDeleteAndAdd() throws Exception {
		login("13800000005", "555555");
		mineTab();
		tap(R.id.mine_info);
		assertEquals(HouseActivity.class, host.top().getClass());
		shows("门牌号: 101");
		shows("门牌号: 501");
		// Tapping row 2 must make uid 7's house the default and clear uid 5's. It must also switch
		// the current area, verified, and load that house's device (SN0301) into
		// AppValue.mapDevices.
		row(R.id.houst_list, 2);
		assertTrue(store("houses", "uid", "7").contains("\"isdefault\":\"1\""));
		assertTrue(store("houses", "uid", "5").contains("\"isdefault\":\"0\""));
		assertEquals("翠湖小区", AppValue.currentArea.getName());
		assertTrue(AppValue.currentArea.isAuth());
		assertTrue(AppValue.mapDevices.containsKey("SN0301"));

		((ListView) host.top().findViewById(R.id.houst_list)).getChildAt(0).findViewById(R.id.itemhouse_btn_del).performClick();
		host.settle();
		assertNull(store("houses", "uid", "5"));
		assertFalse(host.describe().contains("门牌号: 101"));

		tap(R.id.house_authnew);
		tap(R.id.auth_btnfamily);
		tap(R.id.authfamily_area);
		pick(0);
		tap(R.id.authfamily_lou);
		pick(0);
		// An ID number ending in a lowercase x must be accepted.
		type(R.id.authfamily_sfnum, "11010119850202002x");
		tap(R.id.authfamily_confirm);
		assertEquals(HouseActivity.class, tap(R.id.dialog_notic_1).getClass());
		shows("门牌号: 302");
		shows("门牌号: 501");
		assertEquals("阳光花园", AppValue.currentArea.getName());
	}

	@Test
	public void areaWithAVerifiedHouseMakesItDefaultAndARoomIsVerifiedOnce() throws Exception {
		// verified, but no area chosen yet: the area list comes first
		assertEquals(SelectAreaActivity.class, login("13800000006", "666666").getClass());
		pick(1);
		assertEquals("翠湖小区", AppValue.currentArea.getName());
		assertTrue(AppValue.currentArea.isAuth());
		// Picking the area with the verified house must make that house the default and load its
		// door into AppValue.m_info.
		assertEquals("201", AppValue.m_info.getDoor());
		assertTrue(store("houses", "uid", "9").contains("\"isdefault\":\"1\""));

		mineTab();
		tap(R.id.mine_auth);
		tap(R.id.auth_btnzuke);
		tap(R.id.authzuke_area);
		pick(1);
		tap(R.id.authzuke_lou);
		pick(0);
		tap(R.id.authzuke_fanghao);
		pick(0);
		type(R.id.authzuke_yzname, "陈七");
		tap(R.id.authzuke_confirm);
		// Verifying the already verified room again as a tenant must be refused.
		shows("该房产已认证");
	}
}
