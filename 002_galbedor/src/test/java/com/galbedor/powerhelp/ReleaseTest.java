/*
 * Drives PowerHelp under Robolectric from its launcher intent, taps and types on the screens, and
 * checks both what is shown and the rows the backend stores. Three tests start with releaseMenu
 * and the repair test logs in on its own; both paths clear the static DataCache fields so a login
 * or cached city from an earlier test doesn't carry over. The tap, click, choose, tab and back
 * helpers each return host.settle(), so every step has reached its next screen before the
 * following assertion. Picture tests first register media store files with deviceHolds and finally
 * read the uploaded files back by colour.
 */
package com.galbedor.powerhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galbedor.imageselector.MultiImageSelectorActivity;
import com.galbedor.managepro.AppHost;
import com.alipay.sdk.app.PayTask;
import com.galbedor.powerhelp.activity.ChatActivity;
import com.galbedor.powerhelp.activity.ContractActivity;
import com.galbedor.powerhelp.activity.HomeActivity;
import com.galbedor.powerhelp.activity.LoginActivity;
import com.galbedor.powerhelp.activity.OrderActivity;
import com.galbedor.powerhelp.activity.PayActivity;
import com.galbedor.powerhelp.activity.PayConfirmActivity;
import com.galbedor.powerhelp.activity.ReleaseActivity;
import com.galbedor.powerhelp.activity.ReleaseBuyEditActivity;
import com.galbedor.powerhelp.activity.ReleaseDetailActivity;
import com.galbedor.powerhelp.activity.ReleaseEditActivity;
import com.galbedor.powerhelp.activity.ReleaseListActivity;
import com.galbedor.powerhelp.activity.ReleaseRequireDetailActivity;
import com.galbedor.powerhelp.activity.ReleaseRequireListActivity;
import com.galbedor.powerhelp.activity.RepairActivity;
import com.galbedor.powerhelp.util.DataCache;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;

import javax.imageio.ImageIO;

/** Publishing goods with pictures, my releases, requirements, repair and chat, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseTest {
	/**
	 * JUnit makes a new test instance for each test method, so every test gets its own AppHost.
	 */
	private final AppHost host;

	public ReleaseTest() throws Exception {
		host = new AppHost();
	}

	/** From a fresh start of the app, logs in through the release entry of Home and shows the release menu. */
	private Activity releaseMenu() throws Exception {
		// DataCache is static and outlives a test, so the login flag and the cached city, type and
		// price lists are cleared before the app starts; a login kept from an earlier test could
		// keep the login screen asserted below from appearing.
		DataCache.loggedIn = false;
		DataCache.currentCity = null;
		DataCache.releaseTypes = null;
		DataCache.secondHandTypes = null;
		DataCache.priceList = null;
		DataCache.usedPriceList = null;
		// The launcher opens the guide first, as StartLoginTest shows, and its start button leads
		// to Home.
		host.start(StartLoginTest.launcher()).findViewById(R.id.guide_start).performClick();
		assertEquals(HomeActivity.class, host.settle().getClass());
		// Home's grid item 5 is the release entry; while logged out it opens the login screen, and
		// the submit below returns whatever follows the login, which callers expect to be
		// ReleaseActivity.
		assertEquals(LoginActivity.class, tap(R.id.home_grid_center, 5).getClass());
		type(R.id.login_edit_user, "13900000001");
		type(R.id.login_edit_pass, "123456");
		return click(R.id.login_btn_submit);
	}

	/**
	 * getChildAt counts only the rows laid out, so the first visible position is subtracted:
	 * position 7 with rows from 3 shown is child 4. The row must be on screen, which is why the
	 * requirement test scrolls the menu with setSelection first.
	 */
	private Activity tap(View window, int listId, int position) throws Exception {
		AdapterView<?> list = (AdapterView<?>) window.findViewById(listId);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		return host.settle();
	}

	private Activity tap(int listId, int position) throws Exception {
		// Searches the whole window of the top activity for the list.
		return tap(host.top().getWindow().getDecorView(), listId, position);
	}

	/** Taps a row of the list of the tab the user looks at. */
	private Activity tapRow(int position) throws Exception {
		// The pager also keeps neighbouring pages as children, so the shown page is the child
		// whose left edge is the width times the current item: the third tab at width 480 starts
		// at 960.
		ViewPager pager = (ViewPager) host.top().findViewById(R.id.releaselist_page);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getWidth() * pager.getCurrentItem()) {
				return tap(pager.getChildAt(i), R.id.item_orderpage_list, position);
			}
		}
		throw new AssertionError("no tab shown");
	}

	private Activity click(int id) throws Exception {
		// Finds the view through host.screen() rather than host.top(); the tests also click
		// buttons of dialogs and popups with it, such as dialog_notic_1 and buyconfirm_buy.
		host.screen().findViewById(id).performClick();
		return host.settle();
	}

	/**
	 * Sets the text without settling; it is checked only when a later click saves or submits.
	 */
	private void type(int id, String text) {
		((EditText) host.top().findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}

	/** Picks a row of the picture dialog (0 camera, 1 the pictures on the device, 2 remove). */
	private Activity choose(int row) throws Exception {
		// Takes the latest dialog Robolectric recorded, so it must follow the tap that opens the
		// picture dialog; a null view is passed, and the row is given as both position and id.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, row, row);
		return host.settle();
	}

	/** A JPEG picture of one colour written to a file. */
	private static File picture(File file, int color) throws Exception {
		// Creates the folders, such as DCIM/Camera under external storage, before writing; the
		// single colour lets the colour check below tell the picture apart after JPEG compression
		// at quality 90.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** The device holds these pictures: the media store lists them. */
	private static void deviceHolds(final File... pictures) {
		// Registers a provider under the media store authority with Robolectric's content
		// resolver, so every query of it, whatever the uri, columns or selection, gets one DATA
		// column holding the given paths in order; its write methods change nothing.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			@Override
			public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
				for (File picture : pictures) {
					cursor.addRow(new Object[] {picture.getPath()});
				}
				return cursor;
			}

			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
	}

	/** Shows a tab of a release or requirement list. */
	private Activity tab(int index) throws Exception {
		((ViewGroup) host.top().findViewById(R.id.releaselist_tabs)).getChildAt(index).performClick();
		return host.settle();
	}

	private Activity back() throws Exception {
		host.top().finish();
		return host.settle();
	}

	private static String row(String table, String id) throws Exception {
		// Returns one row of the backend's powerhelp database as JSON text, matched by the given
		// id; the delete checks expect null once the row is gone.
		return AppHost.backend().row("powerhelp", table, "", id);
	}

	/** The colour of a picture the backend serves, to the nearest of red, green and blue. */
	private static int colour(String name) throws Exception {
		// The file URL comes from SERVER_URL with powerhelp replaced by files/; the centre pixel's
		// largest channel decides, with ties going to red, then green: (200, 30, 40) gives RED and
		// (10, 10, 250) gives BLUE.
		BufferedImage image = ImageIO.read(new URL(AppConstants.SERVER_URL.replace("powerhelp", "files/") + name));
		java.awt.Color c = new java.awt.Color(image.getRGB(image.getWidth() / 2, image.getHeight() / 2));
		int max = Math.max(c.getRed(), Math.max(c.getGreen(), c.getBlue()));
		return max == c.getRed() ? Color.RED : max == c.getGreen() ? Color.GREEN : Color.BLUE;
	}

	@Test
	public void publishGoodsWithAPickedAndATakenPictureThenChangeAndDeleteIt() throws Exception {
		// Red a.jpg and blue b.jpg are listed in that order; the selector later picks the second,
		// so blue must be the first stored picture.
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		deviceHolds(picture(new File(dcim, "a.jpg"), Color.RED), picture(new File(dcim, "b.jpg"), Color.BLUE));
		assertEquals(ReleaseActivity.class, releaseMenu().getClass());
		// Row 0 of the release menu opens the goods editor.
		assertEquals(ReleaseEditActivity.class, tap(R.id.release_list, 0).getClass());
		// Saving with nothing filled in fails first on the missing category.
		click(R.id.releaseedit_save);
		assertTrue(host.describe().contains("last toast: 请选择商品的分类"));
		click(R.id.releaseedit_type);
		tap(R.id.listselect_detail, 0);
		assertEquals("变压器", text(R.id.releaseedit_txt_type));
		type(R.id.releaseedit_title, "S11-M-400kVA变压器");
		type(R.id.releaseedit_brand, "南华电气");
		type(R.id.releaseedit_price, "46800");
		type(R.id.releaseedit_location, "广州市");
		type(R.id.releaseedit_desc, "全新未拆封，带出厂报告。");
		type(R.id.releaseedit_relname, "王五");
		type(R.id.releaseedit_reltel, "13900000001");
		type(R.id.releaseedit_reladdress, "广州市天河区天河路385号");
		click(R.id.releaseedit_save);
		// With every text field filled, the remaining check is for at least one picture.
		assertTrue(host.describe().contains("last toast: 请上传至少一张商品的图片"));

		// Picture slot 0 opens the picture dialog, and its row 1 opens the image selector.
		tap(R.id.releaseedit_pic, 0);
		Activity selector = choose(1);
		assertEquals(MultiImageSelectorActivity.class, selector.getClass());
		// The selector's grid is the first child of the first child of its content view; it shows
		// the two registered files, and item 1 picks b.jpg.
		AdapterView<?> shown = (AdapterView<?>) ((ViewGroup) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals(2, shown.getCount());
		shown.performItemClick(shown.getChildAt(1), 1, 1);
		assertEquals(ReleaseEditActivity.class, host.settle().getClass());
		// Slot 1 is the next free one after the blue picture, and dialog row 0 asks for a camera
		// picture.
		tap(R.id.releaseedit_pic, 1);
		choose(0);
		// The camera intent carries the output Uri; writing a green JPEG there and answering
		// RESULT_OK plays the camera's part.
		Uri photo = host.outside().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(photo.getPath()), Color.GREEN);
		host.answer(Activity.RESULT_OK, null);
		AdapterView<?> pics = (AdapterView<?>) host.top().findViewById(R.id.releaseedit_pic);
		// The editor counts three cells here, while the stored list below holds only the two
		// pictures.
		assertEquals(3, pics.getCount());

		assertEquals(ReleaseActivity.class, click(R.id.releaseedit_save).getClass());
		assertTrue(host.describe().contains("last toast: 提交成功"));
		// The test expects the new release under id 5, with releasestate 0 and the chosen category
		// name.
		String release = row("releases", "5");
		assertTrue(release, release.contains("\"name\":\"S11-M-400kVA变压器\"") && release.contains("\"sortname\":\"变压器\"")
				&& release.contains("\"releasestate\":0"));
		// pics is a comma separated list of file names in the order added: blue from the selector,
		// then green from the camera.
		String[] stored = new JSONObject(release).getString("pics").split(",");
		assertEquals(2, stored.length);
		assertEquals(Color.BLUE, colour(stored[0]));
		assertEquals(Color.GREEN, colour(stored[1]));

		// Menu row 4 opens the user's release list, where the new release is row 0 of the shown
		// tab.
		tap(R.id.release_list, 4);
		assertTrue(host.describe().contains("S11-M-400kVA变压器"));
		assertEquals(ReleaseDetailActivity.class, tapRow(0).getClass());
		// The editor reopens filled from the stored release, so changing only the title keeps both
		// pictures.
		assertEquals(ReleaseEditActivity.class, click(R.id.releasedetail_detail).getClass());
		assertEquals("广州市天河区天河路385号", text(R.id.releaseedit_reladdress));
		type(R.id.releaseedit_title, "S11-M-500kVA变压器");
		assertEquals(ReleaseDetailActivity.class, click(R.id.releaseedit_save).getClass());
		assertEquals("S11-M-500kVA变压器", text(R.id.releasedetail_title));
		release = row("releases", "5");
		assertTrue(release, release.contains("S11-M-500kVA变压器") && new JSONObject(release).getString("pics").split(",").length == 2);

		// Deleting asks in a dialog whose first button confirms and returns to the release list.
		click(R.id.releasedetail_del);
		assertEquals(ReleaseListActivity.class, click(R.id.dialog_notic_1).getClass());
		assertFalse(host.describe().contains("kVA变压器"));
		assertNull(row("releases", "5"));
	}

	@Test
	public void myReleasesPayTheFeeResubmitAndAskForCertification() throws Exception {
		// Only green c.jpg is on the device, for the resubmission of release 3 below.
		deviceHolds(picture(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/c.jpg"), Color.GREEN));
		releaseMenu();
		// Menu row 4, tab 2: the release the order below refers to with wareid 1, which passed its
		// check.
		tap(R.id.release_list, 4);
		tab(2);
		tapRow(0);
		assertEquals("信息完整,审核通过", text(R.id.releasedetail_checkresult));
		click(R.id.releasedetail_submit);
		// The fee popup starts at 1.0; two plus clicks and one minus click leave 2 units, a total
		// of 2.0, which the order row records as num 2.
		assertEquals("1.0", ((TextView) host.popup().findViewById(R.id.buyconfirm_price)).getText().toString());
		click(R.id.buyconfirm_btn_jia);
		click(R.id.buyconfirm_btn_jia);
		click(R.id.buyconfirm_btn_jian);
		assertEquals("2.0", ((TextView) host.popup().findViewById(R.id.releasepay_total)).getText().toString());
		assertEquals(PayActivity.class, click(R.id.buyconfirm_buy).getClass());
		assertEquals("S13-M-315kVA油浸式变压器", text(R.id.pay_ordername));
		assertEquals("2.0", text(R.id.pay_orderprice));
		// The order row is matched by its code column, read from the pay screen.
		String order = AppHost.backend().row("powerhelp", "releaseorders", "code", text(R.id.pay_ordercode));
		assertTrue(order, order.contains("\"wareid\":1") && order.contains("\"num\":2") && order.contains("\"orderstate\":0"));
		// PayTask answers 6001 by default, so the payment fails and the pay screen stays.
		assertEquals(PayActivity.class, click(R.id.pay_btn_confirm).getClass());
		assertTrue(host.describe().contains("last toast: 支付失败"));
		// the paid path once: the payment never reaches the backend, so the release still waits for its fee
		Field status = PayTask.class.getDeclaredField("resultStatus");
		status.setAccessible(true);
		status.set(null, "9000");
		try {
			assertEquals(PayConfirmActivity.class, click(R.id.pay_btn_confirm).getClass());
		} finally {
			status.set(null, "6001");
		}
		assertTrue(row("releases", "1").contains("\"releasestate\":2"));
		back();
		back();

		// Menu row 6, tab 1: release 3, rejected for unclear pictures.
		tap(R.id.release_list, 6);
		tab(1);
		tapRow(0);
		assertEquals("图片不清晰,请重新上传", text(R.id.releasedetail_checkresult));
		click(R.id.releasedetail_detail);
		type(R.id.releaseedit_desc, "库存");
		click(R.id.releaseedit_save);
		// A description of two characters fails the 5 to 60 length check.
		assertTrue(host.describe().contains("last toast: 商品描述长度请在5-60字符之间"));
		type(R.id.releaseedit_desc, "库存YJV22电缆约2000米，整盘出售。");
		// Dialog row 2 removes the old picture from slot 0; the next tap opens the selector again,
		// whose only item is c.jpg.
		tap(R.id.releaseedit_pic, 0);
		choose(2);
		tap(R.id.releaseedit_pic, 0);
		AdapterView<?> shown = (AdapterView<?>) ((ViewGroup) ((ViewGroup) choose(1).findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		shown.performItemClick(shown.getChildAt(0), 0, 0);
		host.settle();
		// After resubmitting, the detail hides the check result, and the release moves from tab 1
		// to tab 0 of the list.
		assertEquals(ReleaseDetailActivity.class, click(R.id.releaseedit_save).getClass());
		String[] stored = new JSONObject(row("releases", "3")).getString("pics").split(",");
		assertTrue(stored.length == 1 && colour(stored[0]) == Color.GREEN);
		assertEquals(View.GONE, host.top().findViewById(R.id.layout_check).getVisibility());
		back();
		assertFalse(host.describe().contains("YJV22电缆库存"));
		tab(0);
		assertTrue(host.describe().contains("YJV22电缆库存"));
		back();

		// Menu row 5: tab 4 lists the used transformer, and tab 3's first row is release 2, not
		// yet certified.
		tap(R.id.release_list, 5);
		tab(4);
		assertTrue(host.describe().contains("二手S9-200kVA变压器"));
		tab(3);
		tapRow(0);
		assertEquals("发布成功 | 未认证", text(R.id.releasedetail_releasestate));
		// Asking for certification goes through the contract screen; agreeing returns to the
		// detail and stores certifystate 1.
		assertEquals(ContractActivity.class, click(R.id.releasedetail_submit).getClass());
		assertEquals(ReleaseDetailActivity.class, click(R.id.contract_agree).getClass());
		assertEquals("发布成功 | 等待认证", text(R.id.releasedetail_releasestate));
		assertTrue(row("releases", "2").contains("\"certifystate\":1"));
	}

	@Test
	public void requirementsAreAddedListedAndDeleted() throws Exception {
		releaseMenu();
		// Menu row 3 opens the requirement editor; the content must be 5 to 200 characters, and 求购
		// alone has two.
		assertEquals(ReleaseBuyEditActivity.class, tap(R.id.release_list, 3).getClass());
		type(R.id.releasebuyedit_content, "求购");
		click(R.id.releasebuyedit_submit);
		assertTrue(host.describe().contains("last toast: 求购内容长度请在5-200字符之间"));
		type(R.id.releasebuyedit_content, "求购10kV真空断路器五台");
		click(R.id.releasebuyedit_submit);
		// A dialog confirms the submission, and its first button returns to the release menu.
		assertEquals(ReleaseActivity.class, click(R.id.dialog_notic_1).getClass());

		ListView menu = (ListView) host.top().findViewById(R.id.release_list);
		// Row 7 may lie below the menu's visible rows, and tap needs it laid out, so the list
		// scrolls to it first.
		menu.setSelection(7);
		assertEquals(ReleaseRequireListActivity.class, tap(R.id.release_list, 7).getClass());
		// Tab 0 shows the new requirement and not the existing one, which tab 1 shows.
		String waiting = host.describe();
		assertTrue(waiting, waiting.contains("求购10kV真空断路器五台") && !waiting.contains("箱式变压器"));
		tab(1);
		assertTrue(host.describe().contains("求购二手400kVA箱式变压器，广州周边"));
		tab(0);
		assertEquals(ReleaseRequireDetailActivity.class, tapRow(0).getClass());
		click(R.id.releaserequiredetail_del);
		assertEquals(ReleaseRequireListActivity.class, click(R.id.dialog_notic_1).getClass());
		assertFalse(host.describe().contains("真空断路器"));
		// Matched by its content column, the deleted requirement is gone from the backend.
		assertNull(AppHost.backend().row("powerhelp", "requires", "content", "求购10kV真空断路器五台"));
	}

	@Test
	public void repairAndConsultOpenTheCustomerServiceChat() throws Exception {
		// Logs in through Home's grid item 2, the repair entry, instead of releaseMenu; only the
		// login flag and city are cleared here.
		DataCache.loggedIn = false;
		DataCache.currentCity = null;
		host.start(StartLoginTest.launcher()).findViewById(R.id.guide_start).performClick();
		host.settle();
		tap(R.id.home_grid_center, 2);
		type(R.id.login_edit_user, "13900000001");
		type(R.id.login_edit_pass, "123456");
		click(R.id.login_btn_submit);
		// After login a city popup appears, and its first city opens the repair screen.
		assertEquals(RepairActivity.class, tap(host.popup(), R.id.city_list, 0).getClass());
		click(R.id.head_ibtn_right);
		// Row 2 of the header's right menu opens the orders with pageFlag 1.
		assertEquals(OrderActivity.class, tap(host.popup(), R.id.popup_rightmenu_list, 2).getClass());
		assertEquals(1, host.top().getIntent().getIntExtra("pageFlag", 0));
		back();
		// Repair grid item 1 opens the chat with chatFlag 11.
		ChatActivity chat = (ChatActivity) tap(R.id.repair_grid, 1);
		assertEquals(11, chat.getIntent().getIntExtra("chatFlag", 0));
		ListView messages = (ListView) chat.findViewById(R.id.chat_list);
		// held counts the messages already shown, so the check below counts only what the two
		// sends and the shortcut add: two rows.
		int held = messages.getCount();
		type(R.id.chat_input, "变压器异响，需要上门检修");
		click(R.id.chat_btn_send);
		click(R.id.chat_btn_send);
		click(R.id.chat_btn_more);
		click(R.id.chat_btn_shortcut);
		click(R.id.chat_text_fahuo);
		assertEquals(2, messages.getCount() - held);
		back();
		back();
		// Home item 3 opens a chat with chatFlag 30 that also shows the message sent from the
		// repair chat.
		chat = (ChatActivity) tap(R.id.home_grid_center, 3);
		assertEquals(30, chat.getIntent().getIntExtra("chatFlag", 0));
		assertTrue(host.describe().contains("变压器异响，需要上门检修"));
	}
}
