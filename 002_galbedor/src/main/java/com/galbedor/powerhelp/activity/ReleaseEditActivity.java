/*
 * An Android screen for composing, editing or viewing a product listing of one of three kinds,
 * chosen by the "pageFlag" extra (1, 2 or 3). onCreate reads that flag and an optional existing
 * record, then initView builds the form and the picture grid; for kinds 1 and 2 it also fetches
 * the category list into DataCache when nothing is cached yet. Pictures arrive through activity
 * results and are merged into picItems, and categories come back from ListSelectActivity under
 * request codes 6 and 7. Saving checks the fields in a fixed order, fills params and starts
 * UploadThread.
 */
package com.galbedor.powerhelp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galbedor.imageselector.MultiImageSelectorActivity;
import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.adapter.ReleasePicAdapter;
import com.galbedor.powerhelp.base.BaseActivity;
import com.galbedor.powerhelp.model.OrderInfo;
import com.galbedor.powerhelp.model.PagedResult;
import com.galbedor.powerhelp.model.PairInfo;
import com.galbedor.powerhelp.model.ResponseWrapper;
import com.galbedor.powerhelp.model.SimpleInfo;
import com.galbedor.powerhelp.model.UserInfo;
import com.galbedor.managepro.view.ConfirmDialog;
import com.galbedor.powerhelp.util.DataCache;
import com.galbedor.powerhelp.util.LogUtil;
import com.galbedor.powerhelp.util.ToastUtil;
import com.galbedor.managepro.view.GridViewOnScroll;
import com.galbedor.managepro.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 发送商品信息(新品/库存/二手）
 */
public class ReleaseEditActivity extends BaseActivity {

	/**
	 * Backing list of the picture grid; count 0 marks the add placeholder kept at the end, 1 a
	 * newly chosen local file, 2 an image name taken from an existing record.
	 */
	List<SimpleInfo> picItems;
	private GridViewOnScroll picGrid;

	ReleasePicAdapter picAdapter;

	private EditText titleEdit, brandEdit, priceEdit, specEdit, manufactorEdit,
			locationEdit, descEdit, linkerNameEdit, linkerTelEdit,
			linkerAddressEdit, oldNoticEdit;
	private RelativeLayout typeLayout;
	private Button saveButton, reloadButton;
	private ScrollView contentScroll;
	private LinearLayout errorLayout, oldNoticLayout;
	private TextView typeText, typeLine, oldNoticLine;

	/**
	 * typeId is the chosen category id, and zero or less means none; save rejects that for every
	 * kind except 3.
	 */
	private int typeId, pageFlag;
	/**
	 * Set from pageFlag in initView only for flags 1 to 3; any other flag leaves 0, which makes
	 * save stop with a toast and onCreate skip the category load.
	 */
	private int releaseType = 0;

	/**
	 * Negative means the next picture is inserted before the placeholder; any other value replaces
	 * the name of the entry at that index.
	 */
	int selectedIndex;
	/**
	 * Existing record passed as "modifyRelease"; null means a new listing, and getPoints() of 2 or
	 * more turns the form read-only.
	 */
	UserInfo releaseDetail;

	/**
	 * Rebuilt on every save that passes validation, just before the upload thread starts.
	 */
	Map<String, Object> params;

	/**
	 * captureFileName is chosen in showPicDialog, used by takePhoto and the request-2 result, and
	 * kept across recreation by onSaveInstanceState.
	 */
	private String captureFileName, imagePath, imageFileName;

	final Handler handler = new ReleaseHandler(this);
	/**
	 * Maps cached categories to id/name pairs for the picker, using getNumber() as the shown name;
	 * the list passed in must not be null.
	 */
	private ArrayList<PairInfo> toTypeItems(List<OrderInfo> orderTypes) {
		ArrayList<PairInfo> result = new ArrayList<PairInfo>();
		PairInfo pitem;
		for (OrderInfo order : orderTypes) {
			pitem = new PairInfo();
			pitem.setId(order.getId());
			pitem.setName(order.getNumber());
			result.add(pitem);
		}
		return result;
	}
	private AdapterView.OnItemClickListener itemClickListener = new PicItemClickListener(this);

	/**
	 * Asks the camera app to write into the "powerhelp" folder under captureFileName;
	 * showPicDialog must run first, since it creates that folder and sets the name.
	 */
	final void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				Environment.getExternalStorageDirectory()
						+ File.separator + "powerhelp",
				captureFileName)));
		// Request code 2 is handled in onActivityResult, which compresses the file at the same
		// path.
		startActivityForResult(intent, 2);
	}

	/**
	 * Opens the image selector for a single image with no camera tile; the chosen path comes back
	 * under request 3 as "select_result".
	 */
	final void pickImages() {
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		// 是否显示调用相机拍照
		intent.putExtra("show_camera", false);
		// 最大图片选择数量
		intent.putExtra("max_select_count", 1);
		// 设置模式
		intent.putExtra("select_count_mode", 0);
		startActivityForResult(intent, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip all handling and only reach super.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2:
				// Rebuilds the exact path takePhoto gave the camera; an empty compressed path
				// makes addPicture show a dialog instead of adding.
				String filePath = ToastUtil.compressImage(
						Environment.getExternalStorageDirectory()
								+ File.separator + "powerhelp" + File.separator
								+ captureFileName, 1000);
				addPicture(filePath);
				break;
			case 3:
				try {
					List<String> resultPath = data
							.getStringArrayListExtra("select_result");
					// Only the first path is used, matching the selector's limit of one; any
					// exception here is printed and the list stays as it was.
					if (resultPath.size() > 0) {
						String realPath = ToastUtil.compressImage(resultPath.get(0),1000);
						LogUtil.log(realPath);
						addPicture(realPath);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 5:
				try {
					// Same insert-or-replace logic as addPicture, but with the file named by
					// imageFileName and no compression.
					imagePath = Environment.getExternalStorageDirectory()
							+ File.separator + "powerhelp" + File.separator
							+ imageFileName;
					if (selectedIndex < 0) {
						SimpleInfo item = new SimpleInfo();
						item.setCount(1);
						item.setName(imagePath);
						picItems.add(picItems.size() - 1, item);
					} else
						picItems.get(selectedIndex).setName(imagePath);

					List<SimpleInfo> items = new ArrayList<SimpleInfo>();
					// With more than four entries, the placeholder (count 0) is left out of the
					// adapter's list; e.g. four pictures plus the placeholder gives five entries,
					// so the grid shows only the four pictures and no add tile.
					if (picItems.size() > 4) {
						for (SimpleInfo item : picItems) {
							if (item.getCount() != 0) {
								items.add(item);
							}
						}
					} else
						items = picItems;
					picAdapter.setItems(items);
					picAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// A single id comes back from the picker; typeId is updated even if no cached category
			// matches, and in that case the label text stays unchanged.
			case 6:
				ArrayList<Integer> selectIds = data
						.getIntegerArrayListExtra("selectId");
				if (selectIds.size() > 0) {
					typeId = selectIds.get(0);
					for (OrderInfo oinfo : DataCache.releaseTypes) {
						if (typeId == oinfo.getId()) {
							typeText.setText(oinfo.getNumber());
							break;
						}
					}
				}
				break;
			case 7:
				ArrayList<Integer> selectIds1 = data
						.getIntegerArrayListExtra("selectId");
				if (selectIds1.size() > 0) {
					typeId = selectIds1.get(0);
					for (OrderInfo oinfo : DataCache.secondHandTypes) {
						if (typeId == oinfo.getId()) {
							typeText.setText(oinfo.getNumber());
							break;
						}
					}
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Merges a compressed picture path into picItems and refreshes the grid; an empty path shows a
	 * dialog and changes nothing.
	 */
	public void addPicture(String path) {
		if (path.length() == 0)
			ConfirmDialog.show(this,"",null);
		else{
			if (selectedIndex < 0) {
				SimpleInfo item = new SimpleInfo();
				item.setCount(1);
				item.setName(path);
				// Inserting at size-1 keeps the placeholder last: [placeholder] becomes [picture,
				// placeholder].
				picItems.add(picItems.size() - 1, item);
			} else
				picItems.get(selectedIndex).setName(path);

			List<SimpleInfo> items = new ArrayList<SimpleInfo>();
			// Same rule as the request-5 branch: over four entries, placeholders are filtered from
			// the list given to the adapter, while picItems still holds them.
			if (picItems.size() > 4) {
				for (SimpleInfo item : picItems) {
					if (item.getCount() != 0) {
						items.add(item);
					}
				}
			} else
				items = picItems;
			picAdapter.setItems(items);
			picAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shows the action list for a grid entry, with three choices on the placeholder and four on a
	 * real picture, and prepares a fresh camera file name first.
	 */
	public void showPicDialog(int index) {
		String[] choices = new String[] { "", "",
		"" }, nechoices = new String[] { "", "", "","" };
		SimpleInfo item = picItems.get(index);
		if (item.getCount() != 0)
			choices = nechoices;

		File path = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "powerhelp");
		if (!path.exists())
			path.mkdir();

		// The base name is the current time in seconds; while a candidate file exists the counter
		// grows, and a non-zero counter is appended before ".jpg".
		captureFileName = "" + System.currentTimeMillis() / 1000;
		File file = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "powerhelp", captureFileName + ".jpg");
		int codeIndex = 0;
		while (file.exists()) {
			file = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "powerhelp", captureFileName
					+ codeIndex + ".jpg");
			codeIndex++;
		}
		if (codeIndex > 0)
			captureFileName = captureFileName + codeIndex + ".jpg";
		else
			captureFileName = captureFileName + ".jpg";

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		// PicChoiceListener gets the tapped item and its index so the chosen action can act on
		// that entry.
		DialogInterface.OnClickListener listner = new PicChoiceListener(this, item,
				index);
		// -1 leaves every choice unchecked when the dialog opens.
		builder.setSingleChoiceItems(choices, -1, listner);
		builder.create().show();
	}

	/**
	 * Runs the upload on a separate thread; save always passes flag 0.
	 */
	public void submitRelease(int flag) {
		new UploadThread(this, flag).start();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (ToastUtil.isShouldHideInput(v, ev)) {
				ToastUtil.hideInputMethod(this, v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void initView(int layoutV) {
		super.initView(layoutV);
		picItems = new ArrayList<SimpleInfo>();
		picGrid = (GridViewOnScroll) findViewById(R.id.releaseedit_pic);
		titleEdit = (EditText) findViewById(R.id.releaseedit_title);
		brandEdit = (EditText) findViewById(R.id.releaseedit_brand);
		priceEdit = (EditText) findViewById(R.id.releaseedit_price);
		specEdit = (EditText) findViewById(R.id.releaseedit_spec);
		manufactorEdit = (EditText) findViewById(R.id.releaseedit_manufactor);
		locationEdit = (EditText) findViewById(R.id.releaseedit_location);
		descEdit = (EditText) findViewById(R.id.releaseedit_desc);

		typeLayout = (RelativeLayout) findViewById(R.id.releaseedit_type);
		typeLayout.setOnClickListener(this);
		typeLine = (TextView) findViewById(R.id.releaseedit_typeline);
		typeText = (TextView) findViewById(R.id.releaseedit_txt_type);

		contentScroll = (ScrollView) findViewById(R.id.scroll_content);
		errorLayout = (LinearLayout) findViewById(R.id.layout_error);
		reloadButton = (Button) findViewById(R.id.error_reload);
		reloadButton.setOnClickListener(this);

		saveButton = (Button) findViewById(R.id.releaseedit_save);
		saveButton.setOnClickListener(this);

		linkerNameEdit = (EditText) findViewById(R.id.releaseedit_relname);
		linkerTelEdit = (EditText) findViewById(R.id.releaseedit_reltel);
		linkerAddressEdit = (EditText) findViewById(R.id.releaseedit_reladdress);

		oldNoticLayout = (LinearLayout) findViewById(R.id.releaseedit_layout_oldnotic);
		oldNoticEdit = (EditText) findViewById(R.id.releaseedit_edit_oldnotic);
		oldNoticLine = (TextView) findViewById(R.id.releaseedit_oldnotic_line);

		String title = "";
		// Per kind: kind 2 allows a decimal price and shows the second-hand notes row; kind 3
		// hides the category row, which is why save does not ask it for typeId.
		switch (pageFlag) {
		case 1:
			releaseType = 1;
			if (releaseDetail == null) {
				title = "发布新品信息";
			} else {
				title = releaseDetail.getPoints() >= 2 ? "" : "";
			}
			break;
		case 2:
			releaseType = 2;
			priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			priceEdit.setHint("请输入准确的出售金额(必填)");
			oldNoticLayout.setVisibility(View.VISIBLE);
			oldNoticLine.setVisibility(View.VISIBLE);
			if (releaseDetail == null) {
				title = "发布二手信息";
			} else {
				title = releaseDetail.getPoints() >= 2 ? "浏览二手信息" : "修改二手信息";
			}
			break;
		case 3:
			releaseType = 3;
			typeLayout.setVisibility(View.GONE);
			typeLine.setVisibility(View.GONE);
			if (releaseDetail == null) {
				title = "发布库存信息";
			} else {
				title = releaseDetail.getPoints() >= 2 ? "" : "";
			}
			break;
		}

		setHeadBack(title);

		// Fills the form from the record's getters as they are mapped here; typeId comes from
		// getLevel().
		if (releaseDetail != null) {
			titleEdit.setText(releaseDetail.getPhone());
			brandEdit.setText(releaseDetail.getEmail());
			priceEdit.setText(releaseDetail.getCity());
			specEdit.setText(releaseDetail.getAddress());
			manufactorEdit.setText(releaseDetail.getAvatar());
			locationEdit.setText(releaseDetail.getRegion());
			descEdit.setText(releaseDetail.getGender());
			typeText.setText(releaseDetail.getName());
			typeId = releaseDetail.getLevel();

			linkerNameEdit.setText(releaseDetail.getWebsite());
			linkerTelEdit.setText(releaseDetail.getCompany());
			linkerAddressEdit.setText(releaseDetail.getBirthday());
			if (pageFlag == 2) {
				oldNoticEdit.setText(releaseDetail.getJob());
			}

			SimpleInfo addPic;
			// Existing images are a comma-separated list, and each becomes a count-2 entry.
			String[] pics = releaseDetail.getNickname().split(",");
			for (int i = 0; i < pics.length; i++) {
				addPic = new SimpleInfo();
				addPic.setName(pics[i]);
				addPic.setCount(2);
				picItems.add(addPic);
			}
			// The add placeholder is appended only when editing is allowed and fewer than four
			// images exist; e.g. three images get a placeholder, four do not.
			if (picItems.size() < 4 && releaseDetail.getPoints() < 2) {
				addPic = new SimpleInfo();
				addPic.setCount(0);
				picItems.add(addPic);
			}

			// Read-only mode disables every field and the category row and hides save.
			if (releaseDetail.getPoints() >= 2) {
				titleEdit.setFocusable(false);
				titleEdit.setEnabled(false);
				brandEdit.setFocusable(false);
				brandEdit.setEnabled(false);
				priceEdit.setFocusable(false);
				priceEdit.setEnabled(false);
				specEdit.setFocusable(false);
				specEdit.setEnabled(false);
				manufactorEdit.setFocusable(false);
				manufactorEdit.setEnabled(false);
				locationEdit.setFocusable(false);
				locationEdit.setEnabled(false);
				descEdit.setFocusable(false);
				descEdit.setEnabled(false);
				typeText.setFocusable(false);
				typeText.setEnabled(false);
				typeLayout.setEnabled(false);

				oldNoticEdit.setEnabled(false);
				oldNoticEdit.setFocusable(false);

				linkerNameEdit.setEnabled(false);
				linkerNameEdit.setFocusable(false);
				linkerTelEdit.setEnabled(false);
				linkerTelEdit.setFocusable(false);
				linkerAddressEdit.setEnabled(false);
				linkerAddressEdit.setFocusable(false);

				saveButton.setVisibility(View.GONE);
			}
		} else {
			SimpleInfo addPic;
			addPic = new SimpleInfo();
			addPic.setCount(0);
			picItems.add(addPic);
		}

		// The adapter starts on picItems itself; later merges may hand it a filtered copy instead.
		picAdapter = new ReleasePicAdapter(this, picItems);
		picGrid.setAdapter(picAdapter);
		picGrid.setOnItemClickListener(itemClickListener);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Only kinds 1 and 2 open the picker, and the "flag" value matches the request code so the
		// result lands in the right branch; the current typeId is preselected when set.
		case R.id.releaseedit_type:
			if (releaseType == 1) {
				Intent intent = new Intent(this, ListSelectActivity.class);
				Bundle data = new Bundle();
				data.putBoolean("single", true);
				data.putInt("flag", 6);
				data.putSerializable("pagedata",
						toTypeItems(DataCache.releaseTypes));

				if (typeId > 0) {
					ArrayList<Integer> sIds = new ArrayList<Integer>();
					sIds.add(typeId);
					data.putIntegerArrayList("selectId", sIds);
				}

				intent.putExtras(data);
				startActivityForResult(intent, 6);
			} else if (releaseType == 2) {
				Intent intent = new Intent(this, ListSelectActivity.class);
				Bundle data = new Bundle();
				data.putBoolean("single", true);
				data.putInt("flag", 7);
				data.putSerializable("pagedata",
						toTypeItems(DataCache.secondHandTypes));

				if (typeId > 0) {
					ArrayList<Integer> sIds = new ArrayList<Integer>();
					sIds.add(typeId);
					data.putIntegerArrayList("selectId", sIds);
				}

				intent.putExtras(data);
				startActivityForResult(intent, 7);
			}
			break;
		// Checks run in order, and the first failure shows a toast and leaves the switch, so
		// nothing is sent.
		case R.id.releaseedit_save:
			if (releaseType <= 0) {
				ToastUtil.showToast(this, "");
				break;
			}
			if (releaseType != 3 && typeId <= 0) {
				ToastUtil.showToast(this, "请选择商品的分类");
				break;
			}
			String title = titleEdit.getText().toString().trim();
			// Trimmed title length must be 2 to 50.
			if (title.length() < 2 || title.length() > 50) {
				ToastUtil.showToast(this, "标题长度请在2-50字符之间");
				break;
			}
			String brand = brandEdit.getText().toString().trim();
			if (brand.length() == 0) {
				ToastUtil.showToast(this, "请输入商品的品牌,品牌不存在请填写无");
				break;
			}

			String price;
			// For second-hand listings the price must parse as a double and is stored normalized,
			// e.g. "12" becomes "12.0"; other kinds only need non-blank text.
			if (releaseType == 2) {// 二手
				try {
					price = priceEdit.getText().toString();
					price = "" + Double.parseDouble(price);
				} catch (Exception e) {
					ToastUtil.showToast(this, "");
					break;
				}
			} else {
				price = priceEdit.getText().toString().trim();
				if (price.length() == 0) {
					ToastUtil.showToast(this, "");
					break;
				}
			}

			String spec = specEdit.getText().toString().trim();
			String production = manufactorEdit.getText().toString().trim();
			String location = locationEdit.getText().toString().trim();
			if (location.length() == 0) {
				ToastUtil.showToast(this, "请输入商品所在城市");
				break;
			}

			String desc = descEdit.getText().toString().trim();
			if (desc.length() < 5 || desc.length() > 60) {
				ToastUtil.showToast(this, "商品描述长度请在5-60字符之间");
				break;
			}

			// picCount counts only new local pictures (count 1).
			String imgs = "";
			int picCount = 0;
			for (int i = 0; i < picItems.size(); i++) {
				if (picItems.get(i).getCount() == 1) {
					picCount++;
				}
			}
			// When editing, kept server images (count 2) are joined with commas and the trailing
			// comma is cut, e.g. a and b give "a,b"; either a new or a kept image must exist.
			if (releaseDetail != null) {// 修改
				StringBuilder img = new StringBuilder();
				for (int i = 0; i < picItems.size(); i++) {
					if (picItems.get(i).getCount() == 2) {
						img.append(picItems.get(i).getName()).append(",");
					}
				}
				if (picCount == 0) {
					if (img.length() == 0) {
						ToastUtil.showToast(this, "请上传至少一张商品的图片");
						break;
					}
				}
				imgs = img.length() == 0 ? "" : img.toString().substring(0, img.length() - 1);
			} else {// 新建
				// A new listing needs at least one new picture.
				if (picCount == 0) {
					ToastUtil.showToast(this, "请上传至少一张商品的图片");
					break;
				}
			}

			String linker = linkerNameEdit.getText().toString().trim();
			// Contact name and phone must be 1 to 20 characters after trimming, and the address 1
			// to 50.
			if (linker.length() == 0 || linker.length() > 20) {
				ToastUtil.showToast(this, "请输入1-20字的联系人");
				break;
			}
			String linkTel = linkerTelEdit.getText().toString().trim();
			if (linkTel.length() == 0 || linkTel.length() > 20) {
				ToastUtil.showToast(this, "请输入小于20字的联系电话");
				break;
			}

			String linkAddress = linkerAddressEdit.getText().toString().trim();
			if (linkAddress.length() == 0 || linkAddress.length() > 50) {
				ToastUtil.showToast(this, "请输入小于50字的联系地址");
				break;
			}

			params = new HashMap<String, Object>();
			params.put("releasetype", releaseType);
			params.put("typeId", typeId);
			params.put("name", title);
			params.put("brand", brand);
			params.put("spec", spec);
			params.put("production", production);
			params.put("price", price);
			params.put("location", location);
			params.put("intro", desc);
			// Only edits send the record id and the kept image list.
			if (releaseDetail != null) {// 修改
				params.put("", releaseDetail.getUserId());
				params.put("imgs", imgs);
			}
			// The notes check runs after params is already assigned, so a failure here leaves
			// params partly filled while no upload starts.
			if (pageFlag == 2) {// 二手
				String oldNotic = oldNoticEdit.getText().toString().trim();
				if (oldNotic.length() == 0 || oldNotic.length() > 50) {
					ToastUtil.showToast(this, "请输入小于50字的二手说明");
					break;
				}
				params.put("oldnotic", oldNotic);
			}
			params.put("linker", linker);
			params.put("linktel", linkTel);
			params.put("linkaddress", linkAddress);

			// The loading dialog is shown before the upload thread starts.
			LoadingDialog.show(this, "");
			submitRelease(0);
			break;
		case R.id.error_reload:
			LoadingDialog.show(this, "");
			// Retries the category request for the current kind; the second argument comes back as
			// the status code that volleyResult switches on.
			if (releaseType == 1)
				requestVolley("302", 0, null, false, false);
			else if (releaseType == 2)
				requestVolley("304", 1, null, false, false);
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("capture_file", captureFileName);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			captureFileName = savedInstanceState.getString("capture_file");
		pageFlag = getIntent().getIntExtra("pageFlag", 0);
		releaseDetail = (UserInfo) getIntent().getSerializableExtra(
				"modifyRelease");
		initView(R.layout.activity_releaseedit);

		if (releaseType == 1) {
			if (DataCache.releaseTypes == null) {
				LoadingDialog.show(this, "");
				requestVolley("302", 0, null, false, false);
			}
		} else if (releaseType == 2) {
			if (DataCache.secondHandTypes == null) {
				LoadingDialog.show(this, "");
				requestVolley("304", 1, null, false, false);
			}
		}
	}

	@Override
	protected void volleyResult(ResponseWrapper resp) {
		super.volleyResult(resp);
		LoadingDialog.dismiss();
		PagedResult result = new PagedResult();
		result.handleResponse(this, resp);
		if (result.getStatus() != 1) {
			contentScroll.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
		} else {
			contentScroll.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
			switch (resp.getStatusCode()) {
			case 0:
				try {
					JSONArray array = new JSONArray(result.getData());

					// An existing cached list is cleared and refilled in place, so any other
					// holder of that list sees the new entries.
					if (DataCache.releaseTypes == null)
						DataCache.releaseTypes = new ArrayList<OrderInfo>();
					else
						DataCache.releaseTypes.clear();

					OrderInfo info;
					for (int n = 0; n < array.length(); n++) {
						info = new OrderInfo();
						// Each category keeps its id, "name" as its label and a numeric amount; a
						// parse error shows a toast and leaves whatever entries were added before
						// it.
						info.setId(array.getJSONObject(n).getInt(""));
						info.setNumber(array.getJSONObject(n).getString("name"));
						info.setAmount(Double.valueOf(array.getJSONObject(n).getDouble("")));

						DataCache.releaseTypes.add(info);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(this, "数据异常,请联系平台工作人员");
				}
				break;
			case 1:
				try {
					JSONArray array = new JSONArray(result.getData());

					if (DataCache.secondHandTypes == null)
						DataCache.secondHandTypes = new ArrayList<OrderInfo>();
					else
						DataCache.secondHandTypes.clear();

					OrderInfo info;
					for (int n = 0; n < array.length(); n++) {
						info = new OrderInfo();
						info.setId(array.getJSONObject(n).getInt(""));
						info.setNumber(array.getJSONObject(n).getString("name"));
						info.setAmount(Double.valueOf(array.getJSONObject(n).getDouble("")));

						DataCache.secondHandTypes.add(info);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(this, "数据异常,请联系平台工作人员");
				}
				break;
			}
		}
	}
}
