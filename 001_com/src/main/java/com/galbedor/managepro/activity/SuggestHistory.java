/*
 * Shows a list of the user's past entries, filled from an N0022 request sent in onCreate under
 * flag 2. volleyResult rebuilds docs through parseDocs with that flag, then asks N0038 for the ids
 * of entries with new activity and marks matching rows as new. Once those ids are loaded, each
 * onResume asks for them again so the marks stay current. Row taps open a detail screen chosen by
 * pageMode, and onActivityResult can remove, update or reload the tapped row.
 */
package com.galbedor.managepro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.FeedbackAdapter;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.DocuBean;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈历史
 */
public class SuggestHistory extends BaseActivity implements OnClickListener, OnItemClickListener {

	private ImageButton headBack;

	private ListView docList;

	/**
	 * Filled only by volleyResult flag 2, so it is null until the first list reply arrives.
	 */
	private List<DocuBean> docs;
	private int pageMode;
	private FeedbackAdapter adapter;
    /**
     * Ids with new activity; stays null until the first N0038 reply, and onResume uses that null
     * to skip re-querying before the list has loaded.
     */
    private List<Integer> newIds;

	/**
	 * Position of the last tapped row, used by onActivityResult to change that same entry.
	 */
	private int clickedPos;

	private void initViews() {
		setHeadTitle("我的反馈");

		headBack = (ImageButton) findViewById(R.id.head_back);
		headBack.setOnClickListener(this);

		docList = (ListView) findViewById(R.id.document_list);
		docList.setOnItemClickListener(this);
	}

	/**
	 * Appends one DocuBean per array element to docs, so the caller must create or clear docs
	 * first. A missing key makes getString or getBoolean throw, which stops the loop part way
	 * through.
	 */
	private void parseDocs(JSONArray array, int mode) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			DocuBean docuBean = new DocuBean();
			if (mode == 0) {
				docuBean.setId(obj.getString("id"));
				docuBean.setCode(obj.getString("code"));
				docuBean.setName(obj.getString("name"));
				docuBean.setPrice(obj.getString("price"));
				docuBean.setCnt(obj.getInt("cnt"));
				docuBean.setOrderTime(obj.getString("ordertime"));
				// org.json returns the text "null" from getString for a JSON null, so the value is
				// compared as a string before getBoolean is tried.
				if (obj.getString("ispay").equals("null")) {
					docuBean.setRecv(false);
				} else {
					docuBean.setIsPay(obj.getBoolean("ispay"));
				}
				docuBean.setPayTime(obj.getString("paytime"));
				if (obj.getString("issend").equals("null")) {
					docuBean.setRecv(false);
				} else {
					docuBean.setSend(obj.getBoolean("issend"));
				}
				docuBean.setSendTime(obj.getString("sendtime"));
				if (obj.getString("isreceive").equals("null")) {
					docuBean.setRecv(false);
				} else {
					docuBean.setRecv(obj.getBoolean("isreceive"));
				}
				docuBean.setRecvTime(obj.getString("receive"));
			} else if (mode == 1) {
				// 我的订单
				docuBean.setId(obj.getString("id"));
				docuBean.setCode(obj.getString("code"));
				docuBean.setOrderTime(obj.getString("ordertime"));
				if (obj.getString("ispay").equals("null")) {
					docuBean.setIsPay(false);
				} else {
					docuBean.setIsPay(obj.getBoolean("ispay"));
				}
				docuBean.setPayTime(obj.getString("paytime"));
				docuBean.setPayType(Integer.parseInt(obj.getString("paytype")));
				if (obj.getString("issend").equals("null")) {
					docuBean.setSend(false);
				} else {
					// In this layout "issend" is a number, and any value above 0 counts as sent.
					docuBean.setSend(Integer.parseInt(obj.getString("issend")) > 0);
				}
				docuBean.setSendTime(obj.getString("sendtime"));
				if (obj.getString("isreceive").equals("null")) {
					docuBean.setRecv(false);
				} else {
					docuBean.setRecv(obj.getBoolean("isreceive"));
				}
				docuBean.setRecvTime(obj.getString("receive"));
			} else if (mode == 2) {
				// 我的反馈
				docuBean.setId(obj.getString("id"));
				docuBean.setName(obj.getString("title"));
				docuBean.setPubtime(obj.getString("pubtime"));
				// Content and reply text are passed through CommonUtils.decodeUrl, matching the
				// URL-encoded content that SubmitActivity sends.
				docuBean.setContent(CommonUtils.decodeUrl(obj.getString("content")));
				docuBean.setRe(obj.getBoolean("isre"));
				docuBean.setRecontent(CommonUtils.decodeUrl(obj.getString("recontent")));
				docuBean.setRetime(obj.getString("retime"));
				// Starts as not new; volleyResult sets the real value from newIds.
				docuBean.setNew(false);
			} else if (mode == 3) {
				docuBean.setId(obj.getString("id"));
				docuBean.setName(obj.getString("repname"));
				docuBean.setPubtime(obj.getString("pubtime"));
				docuBean.setContent(CommonUtils.decodeUrl(obj.getString("content")));
				docuBean.setReId(Integer.parseInt(obj.getString("reid")));
				docuBean.setReName(obj.getString("rename"));
				docuBean.setRecontent(CommonUtils.decodeUrl(obj.getString("recontent")));
				docuBean.setRetime(obj.getString("retime"));
				docuBean.setRetel(obj.getString("retel"));
				docuBean.setRpretime(obj.getString("rehour"));

				// Counts as replied only when reid is non-zero.
				if (docuBean.getReId() != 0) {
					docuBean.setRe(true);
				}
			}
			docs.add(docuBean);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent ndata) {
		CommonUtils.debugLog("接收到返回:" + resultCode);
		// Only RESULT_OK (-1) is handled, and only for request code 0.
		if (resultCode != -1) {
			return;
		}
		switch (requestCode) {
		case 0:
			switch (ndata.getIntExtra("flag", 0)) {
			case 0:
				// The returned "flag" says what happened to the tapped row: 0 removes it, 1 marks
				// it received, and 2 asks for the list again under flag 0 and returns without
				// refreshing the adapter.
				docs.remove(clickedPos);
				break;

			case 1:
				// 确认收货
				docs.get(clickedPos).setRecv(true);
				break;
			case 2:
				LoadingDialog.show(this, "");
				requestVolley("N0022", 0, null, false);
				return;
			default:
				return;
			}
			adapter.setDocs(docs);
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			CommonUtils.debugLog("头部点击");
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_document);

		// 页面模式:1-我的订单 2-我的反馈
		pageMode = getIntent().getIntExtra("flag", 0);
		initViews();
		LoadingDialog.show(this, "");
		// Flag 2 both picks the reply branch in volleyResult and is passed to parseDocs as its
		// mode.
		requestVolley("N0022", 2, null, false);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		clickedPos = pos;
		if (pageMode == 0) {
			return;
		} else if (pageMode == 1) {
			// 订单确认
			Intent intent = new Intent(this, ShopOrderConfirmAcitivity.class);
			// The id is parsed to int, so a non-numeric id throws here.
			intent.putExtra("orderId", Integer.parseInt(docs.get(pos).getId()));
			startActivityForResult(intent, 2);
		} else {
			// 反馈处理结果
			Intent intent = new Intent(this, FeedBackDetail.class);
			intent.putExtra("id", Integer.parseInt(docs.get(pos).getId()));
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped before the first list load, because volleyResult sends this request itself once
		// docs arrive.
		if (newIds != null) {
			requestVolley("N0038", 0, new String[][] { { "type", "2" } }, false);
		}
	}

	@Override
	protected void volleyResult(ResultBean resultBean) {
		super.volleyResult(resultBean);
		ResponseParser parser = new ResponseParser();
		parser.handleResult(this, resultBean);

		if (parser.getState() != 1) {
			IntentNavigator.showActionDialog(this, parser);
			return;
		}

		switch (resultBean.getFlag()) {
		// Reads a comma-separated "ids" string from the first data row and skips empty pieces, so
		// "3,7," gives [3, 7]; an empty data array throws and is caught.
		case 0:
			// 获取新的信息
			try {
				JSONObject obj = new JSONObject(resultBean.getStr_result());
				String msg = obj.getString("msg");
				if (msg.equals("ok")) {
					JSONArray array = new JSONArray(obj.getString("data"));
					if (newIds == null) {
						newIds = new ArrayList<Integer>();
					} else {
						newIds.clear();
					}
					String[] strings = array.getJSONObject(0).getString("ids").split(",");
					String str;
					for (int i = 0; i < strings.length; i++) {
						str = strings[i];
						if (str.length() > 0) {
							newIds.add(Integer.parseInt(str));
						}
					}
					
					// Each row is set to new or not new, so rows that no longer appear in the id
					// list are cleared.
					for (DocuBean docuBean : docs) {
						if (newIds.contains(Integer.parseInt(docuBean.getId()))) {
							docuBean.setNew(true);
						} else {
							docuBean.setNew(false);
						}
					}
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// Replaces the whole list, then applies any id list already held so the new marks survive
		// a reload.
		case 2:
			try {
				JSONObject obj = new JSONObject(resultBean.getStr_result());
				JSONArray array = new JSONArray(obj.getString("data"));
				if (docs == null) {
					docs = new ArrayList<DocuBean>();
				} else {
					docs.clear();
				}

				parseDocs(array, resultBean.getFlag());
				if (newIds != null) {
					for (DocuBean docuBean : docs) {
						if (newIds.contains(Integer.parseInt(docuBean.getId()))) {
							docuBean.setNew(true);
						} else {
							docuBean.setNew(false);
						}
					}
				}
				// The adapter is created on the first reply; later replies refill the same docs
				// list and only notify it.
				if (adapter == null) {
					adapter = new FeedbackAdapter(SuggestHistory.this, docs, resultBean.getFlag());
					docList.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// The first list load then asks for the new-entry ids, whose reply comes back
				// under flag 0.
				if (newIds == null) {
					requestVolley("N0038", 0, new String[][] { { "type", "2" } }, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
