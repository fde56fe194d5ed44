package com.galbedor.managepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;

import com.galbedor.managepro.activity.FeedBackDetail;
import com.galbedor.managepro.activity.MyTabActivity;
import com.galbedor.managepro.activity.RepairAppraiseActivity;
import com.galbedor.managepro.activity.RepairHistoryActivity;
import com.galbedor.managepro.activity.RepairHistoryDetailActivity;
import com.galbedor.managepro.activity.RepairNewActivity;
import com.galbedor.managepro.activity.ServiceActivity;
import com.galbedor.managepro.activity.SubmitActivity;
import com.galbedor.managepro.activity.SuggestHistory;
import com.galbedor.managepro.data.DocuBean;
import com.galbedor.managepro.data.Repair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import cn.jpush.android.api.JPushInterface;

/** Repairs and feedback, from the launcher against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class RepairFeedbackTest {
	private AppHost host;

	@Before
	public void launch() throws Exception {
		host = new AppHost();
		host.start(StartLoginTest.launcher());
	}

	private void logIn(String phone, String pass) throws Exception {
		host.screen().findViewById(R.id.dialog_notic_1).performClick();
		Activity login = host.settle();
		((EditText) login.findViewById(R.id.main_username)).setText(phone);
		((EditText) login.findViewById(R.id.main_pass)).setText(pass);
		login.findViewById(R.id.main_login).performClick();
		host.settle();
	}

	/** Logs in as 张三, back on the home tab. */
	private void logIn() throws Exception {
		logIn("13800000001", "123456");
		home();
	}

	/** Back on the home tab: its own request may end in a notice (another area's job), closed here. */
	private void home() throws Exception {
		if (host.screen() != host.top().getWindow().getDecorView()) {
			tap(R.id.dialog_notic_1);
		}
		assertEquals(MyTabActivity.class, host.top().getClass());
	}

	/** Settles until the screen shows the text (an upload runs on a plain worker thread). */
	private void waitFor(String text) throws Exception {
		for (int i = 0; i < 200 && !host.describe().contains(text); i++) {
			Thread.sleep(50);
			host.settle();
		}
		assertTrue(host.describe(), host.describe().contains(text));
	}

	private Activity tap(int id) throws Exception {
		host.screen().findViewById(id).performClick();
		return host.settle();
	}

	private Activity tapItem(int id, int position) throws Exception {
		press(id, position);
		return host.settle();
	}

	private void press(int id, int position) {
		AdapterView<?> list = (AdapterView<?>) host.top().findViewById(id);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	/** Logs in as the user whose home popup opens the screen, and taps the popup. */
	private Activity open(String phone, String pass) throws Exception {
		logIn(phone, pass);
		return tap(R.id.indexgift_img);
	}

	/** JPush's broadcast for a notification the user opened, with the push's extras. */
	private Activity push(int flag, int id) throws Exception {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.addCategory("com.galbedor.managepro")
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"notifyFlag\":" + flag + ",\"notifyResId\":" + id + "}"));
		return host.settle();
	}

	/** The row of the list whose item (a Repair or DocuBean) has the id. */
	private int rowOf(int listId, int id) {
		ListView list = (ListView) host.top().findViewById(listId);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof Repair ? ((Repair) item).getId() == id : ((DocuBean) item).getId().equals("" + id)) {
				return i;
			}
		}
		throw new AssertionError("no row " + id);
	}

	private View row(int listId, int id) {
		ListView list = (ListView) host.top().findViewById(listId);
		return list.getAdapter().getView(rowOf(listId, id), null, list);
	}

	private void type(int id, String text) {
		((EditText) host.top().findViewById(id)).setText(text);
	}

	private static File photo(String name, String bytes) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes.getBytes("UTF-8"));
		out.close();
		return file;
	}

	private static String fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return text;
	}

	private void submitRepair() throws Exception {
		tap(R.id.repairnew_confirm);
		if (host.describe().contains("晚于18点")) {
			tap(R.id.dialog_notic_1);
		}
	}

	private Activity mine() throws Exception {
		((TabHost) host.top().findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(4).performClick();
		return host.settle();
	}

	@Test
	public void repairFormChecksPicksPhotosAndUploadsThemSealed() throws Exception {
		Activity form = open("13800000126", "123456");
		assertEquals(RepairNewActivity.class, form.getClass());
		tap(R.id.repairnew_confirm);
		waitFor("请选择报修类型");
		tap(R.id.dialog_notic_1);

		tapItem(R.id.repairnew_program, 2);
		tapItem(R.id.submit_pic, 0);
		waitFor("您拒绝了权限,需开启权限后重试");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		press(R.id.submit_pic, 0);
		// the system picker answers with two pictures
		ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		Intent picked = new Intent();
		ClipData clip = ClipData.newRawUri("", Uri.fromFile(photo("leak1.jpg", "first photo")));
		clip.addItem(new ClipData.Item(Uri.fromFile(photo("leak2.jpg", "second photo"))));
		picked.setClipData(clip);
		shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, picked);
		host.settle();
		assertEquals(3, ((AdapterView<?>) form.findViewById(R.id.submit_pic)).getCount());

		submitRepair();
		waitFor("请输入详情描述");
		tap(R.id.dialog_notic_1);
		type(R.id.repairnew_content, "卫生间地漏堵塞");
		submitRepair();
		// the stand-in cannot sign its reply with the key the app checks: the app's own refusal shows
		waitFor("数据不合法");
		String sealed = AppHost.backend().row("managepro", "repairs", "type", "-1");
		assertTrue(sealed, sealed.contains("\"state\":0") && sealed.contains("\"phone\":\"13800000126\""));
		String second = sealed.replaceAll(".*\"(http[^\"]*leak2.jpg)\".*", "$1");
		assertEquals("second photo", fetch(second));

		// a complaint with one of the two pictures removed
		tap(R.id.dialog_notic_1);
		tap(R.id.repair_menu2);
		assertEquals(form.getString(R.string.repair_20), ((EditText) form.findViewById(R.id.repairnew_content)).getHint().toString());
		tapItem(R.id.repairnew_program, 5);
		tapItem(R.id.submit_pic, 0);
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		host.settle();
		assertEquals(2, ((AdapterView<?>) form.findViewById(R.id.submit_pic)).getCount());
		submitRepair();
		waitFor("数据不合法");
		tap(R.id.dialog_notic_1);

		tap(R.id.btn_head_right);
		assertEquals(RepairHistoryActivity.class, host.top().getClass());
		ListView history = (ListView) host.top().findViewById(R.id.repairhistory_list);
		Repair newest = (Repair) history.getItemAtPosition(0);
		assertEquals(0, newest.getState());
		String filed = AppHost.backend().row("managepro", "repairs", "id", "" + newest.getId());
		assertTrue(filed, filed.contains("leak2.jpg") && !filed.contains("leak1.jpg"));
	}

	@Test
	public void hotlinesOfTheCurrentAreaOpenTheDialer() throws Exception {
		open("13800000126", "123456");
		Activity hotlines = tapItem(R.id.repairnew_program, 5);
		assertEquals(ServiceActivity.class, hotlines.getClass());
		String screen = host.describe();
		assertTrue(screen, screen.contains("阳光花园物业服务中心") && screen.contains("阳光花园夜间值班") && !screen.contains("翠湖"));
		ListView list = (ListView) hotlines.findViewById(R.id.service_list);
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13700001111", dial.getDataString());
	}

	@Test
	public void repairHistoryMarksNewsAndShowsTheProgress() throws Exception {
		logIn();
		mine().findViewById(R.id.mine_repairs).performClick();
		Activity history = host.settle();
		assertEquals(RepairHistoryActivity.class, history.getClass());
		assertTrue(host.describe(), host.describe().contains("报修内容:楼道灯不亮"));
		assertEquals(View.VISIBLE, row(R.id.repairhistory_list, 2).findViewById(R.id.item_repairhistory_newflag).getVisibility());
		assertEquals(View.GONE, row(R.id.repairhistory_list, 1).findViewById(R.id.item_repairhistory_newflag).getVisibility());

		Activity detail = tapItem(R.id.repairhistory_list, rowOf(R.id.repairhistory_list, 2));
		assertEquals(RepairHistoryDetailActivity.class, detail.getClass());
		String screen = host.describe();
		assertTrue(screen, screen.contains("维修编号：BX202603050002") && screen.contains("回复内容: 需更换灯具,明天上午处理")
				&& screen.contains("工程部  W021  赵师傅  13600003333") && screen.contains("预计完成周期 : 2 天")
				&& !screen.contains("已完成"));
		assertEquals(View.GONE, detail.findViewById(R.id.repairhistorydetail_pj).getVisibility());

		detail.finish();
		host.settle();
		assertEquals(View.GONE, row(R.id.repairhistory_list, 2).findViewById(R.id.item_repairhistory_newflag).getVisibility());
	}

	@Test
	public void ratingsFinishARepairFromTheListAndFromTheDetail() throws Exception {
		logIn();
		mine().findViewById(R.id.mine_repairs).performClick();
		host.settle();
		row(R.id.repairhistory_list, 1).findViewById(R.id.item_repairhistory_pj).performClick();
		Activity rate = host.settle();
		assertEquals(RepairAppraiseActivity.class, rate.getClass());
		assertTrue(host.describe(), host.describe().contains("王师傅") && host.describe().contains("水电维修十年"));
		((RatingBar) rate.findViewById(R.id.repairappraise_wxtd)).setRating(3f);
		type(R.id.repairappraise_content, " 师傅很专业 ");
		tap(R.id.repairappraise_confirm);
		waitFor("评价成功");
		tap(R.id.dialog_notic_1);
		assertEquals(RepairHistoryActivity.class, host.top().getClass());
		View rated = row(R.id.repairhistory_list, 1).findViewById(R.id.item_repairhistory_pj);
		assertFalse(rated.isEnabled());
		String stored = AppHost.backend().row("managepro", "repairs", "id", "1");
		assertTrue(stored, stored.contains("\"wxtd\":3.0") && stored.contains("\"fysd\":5.0") && stored.contains("\"suggest\":\"师傅很专业\""));

		tapItem(R.id.repairhistory_list, rowOf(R.id.repairhistory_list, 3));
		tap(R.id.repairhistorydetail_pj);
		((RatingBar) host.top().findViewById(R.id.repairappraise_xcws)).setRating(1f);
		tap(R.id.repairappraise_confirm);
		waitFor("评价成功");
		Activity detail = tap(R.id.dialog_notic_1);
		assertEquals(RepairHistoryDetailActivity.class, detail.getClass());
		assertTrue(host.describe(), host.describe().contains("评价已完成"));
		assertEquals(View.GONE, detail.findViewById(R.id.repairhistorydetail_pj).getVisibility());
	}

	@Test
	public void feedbackNeedsTitleAndContentThenIsListed() throws Exception {
		assertEquals(SubmitActivity.class, open("13800000013", "333333").getClass());
		tap(R.id.submit_confirm);
		waitFor("标题不能为空");
		type(R.id.submit_edit_title, "垃圾分类");
		tap(R.id.submit_confirm);
		waitFor("内容不能为空");
		tap(R.id.dialog_notic_1);
		type(R.id.submit_edit_content, "厨余垃圾桶太少");
		tap(R.id.submit_confirm);
		waitFor("提交成功");
		tap(R.id.dialog_notic_1);
		home();

		// the popup shows again at the next start
		host.start(StartLoginTest.launcher());
		tap(R.id.indexgift_img);
		type(R.id.submit_edit_title, "电梯");
		type(R.id.submit_edit_content, "3号梯 100% 要检修 & 保养+清洁");
		tap(R.id.submit_confirm);
		waitFor("提交成功");
		tap(R.id.dialog_notic_1);
		home();

		host.start(StartLoginTest.launcher());
		tap(R.id.indexgift_img);
		assertEquals(SuggestHistory.class, tap(R.id.btn_head_right).getClass());
		String screen = host.describe();
		assertTrue(screen, screen.contains("内容: 厨余垃圾桶太少") && screen.contains("内容: 3号梯 100% 要检修 & 保养+清洁"));
	}

	@Test
	public void feedbackReplyShowsInTheDetail() throws Exception {
		open("13800000013", "333333");
		assertEquals(View.VISIBLE, host.top().findViewById(R.id.head_right_new).getVisibility());
		tap(R.id.btn_head_right);
		assertEquals(View.VISIBLE, row(R.id.document_list, 3).findViewById(R.id.item_document_new).getVisibility());

		Activity detail = tapItem(R.id.document_list, rowOf(R.id.document_list, 3));
		assertEquals(FeedBackDetail.class, detail.getClass());
		String screen = host.describe();
		assertTrue(screen, screen.contains("建议增加楼道清扫次数") && screen.contains("已安排每日清扫两次")
				&& screen.contains("回复时间: 2026-03-02 10:15"));
		detail.finish();
		host.settle();
		assertEquals(View.GONE, row(R.id.document_list, 3).findViewById(R.id.item_document_new).getVisibility());

		tapItem(R.id.document_list, rowOf(R.id.document_list, 4));
		assertTrue(host.describe(), host.describe().contains("希望在南门增设快递柜") && host.describe().contains("未回复"));
	}

	@Test
	public void aPushOpensItsRecordOrShowsNoDataForAnotherOrUnknownOne() throws Exception {
		logIn();
		assertEquals(FeedBackDetail.class, push(2, 1).getClass());
		waitFor("已列入春季绿化计划");

		assertEquals(FeedBackDetail.class, push(2, 99).getClass());
		waitFor("数据不存在");

		assertEquals(RepairHistoryDetailActivity.class, push(3, 4).getClass());
		waitFor("数据异常");
	}
}
