/*
 * Screen for filing a repair request or a complaint: the user picks a category, fills in name,
 * phone and a description, attaches up to four photos, and the form is posted as one multipart
 * request. Photos come from the camera, the gallery or PictureSelector through onActivityResult.
 * Each single photo is compressed on a worker thread and returned to the handler, which updates
 * the uploadFiles list that the picture grid and submitRepair share. Two tabs swap the category
 * grid and reset the chosen type. Each onResume asks the server whether to show the header's
 * right-hand text.
 */
package com.galbedor.managepro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.BindingListAdapter;
import com.galbedor.managepro.adapter.CommonViewHolder;
import com.galbedor.managepro.adapter.SubmitPicAdapter;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.config.BaseUrls;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.Items;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.data.UploadFile;
import com.galbedor.managepro.image.ImageCompressor;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.HttpUploader;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.PictureUtil;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.view.ConfirmDialog;
import com.galbedor.managepro.view.GridViewOnScroll;
import com.galbedor.managepro.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepairNewActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	/**
	 * Preferences file opened in onCreate; initView reads the remembered name and phone from it,
	 * so it must be set before initView runs.
	 */
	private SharedPreferences prefs;
	private RelativeLayout telLayout;
	private TextView headRightText;
	private TextView pointerView;
	private TextView menuOneView;
	private TextView menuTwoView;
	private GridViewOnScroll programGrid;
	/**
	 * Grid of attached pictures, backed by picAdapter.
	 */
	private GridViewOnScroll picGrid;// 投诉建议图片
	private EditText nameEdit;// 姓名
	private EditText telEdit;// 电话
	private EditText contentEdit;// 内容（文本）
	private Button confirmButton;// 确认按钮
	/**
	 * Category code sent as "type"; -1 means nothing is chosen, and the confirm button refuses to
	 * submit while it stays negative.
	 */
	private int repairType = -1;//报修种类
	/**
	 * 0 is the repair tab and 1 the complaint tab; it picks the item set in loadItems and the
	 * pointer's start offset in onClick.
	 */
	private int currentTab = 0;
	private int screenWidth = 0;// 屏幕宽度
	private BindingListAdapter<Items> itemAdapter;
	private List<Items> repairItems;
	private SubmitPicAdapter picAdapter; // 图片适配器
	/**
	 * Attached pictures plus one entry flagged with setDefau(true) that acts as the "add" tile;
	 * new entries are always inserted before it, so it stays last.
	 */
	private List<UploadFile> uploadFiles; // 上传文件集合
	/**
	 * Index of the tapped picture being edited, or -1 when the add tile was tapped and the next
	 * compressed file should be appended.
	 */
	private int selectedPicIndex; // 图片编辑位置
	private String photoFileName; // 拍照文件名
	private String photoPath;

	private String userName;
	private String userTel;
	private String content;

	/**
	 * Runs on the main thread; what 0 carries the submit response, 1 only closes the loading
	 * dialog, and 2 carries the path of a freshly compressed photo.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0 :
					LoadingDialog.dismiss();
					try {
						String str_result = (String) msg.obj;
						String str_msg = new JSONObject(str_result)
								.getString("msg");
						// Stores the name and phone under the same keys initView reads back, so
						// the next form is prefilled; this happens whatever the server answered.
						if (userName.length() > 0 && userTel.length() > 0) {
							CommonUtils.saveString(RepairNewActivity.this, "repair_name", userName);
							CommonUtils.saveString(RepairNewActivity.this, "repair_tel", userTel);
						}
						if (str_msg.equals("ok")) {
							// On "ok" the screen starts a fresh copy of itself and finishes this
							// one, which clears the form and the attached pictures.
							CommonUtils.showNoticeDialog(RepairNewActivity.this, "提交成功", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ConfirmDialog.dismiss();
									Intent intent=new Intent(RepairNewActivity.this,RepairNewActivity.class);
									startActivity(intent);
									finish();
								}
							});
						} else {
							CommonUtils.showToast(RepairNewActivity.this, str_msg);
							CommonUtils.showNoticeDialog(RepairNewActivity.this, str_msg,
									null);
						}
					} catch (Exception ex) {
						CommonUtils.showNoticeDialog(RepairNewActivity.this, "提交失败",
								null);
					}
					break;
				case 1 :
					LoadingDialog.dismiss();
					break;
				case 2 :
					LoadingDialog.dismiss();
					String fileName = (String) msg.obj;
					// A negative index means the add tile was tapped, so the file goes just before
					// the trailing add tile; otherwise the tapped entry gets the new path.
					if(selectedPicIndex <0){
						UploadFile file = new UploadFile();
						file.setName(fileName);
						uploadFiles.add(
								uploadFiles.size() - 1, file);
					}else{
						uploadFiles.get(selectedPicIndex).setName(fileName);
					}
					List<UploadFile> tempFiles = new ArrayList<>();
					// Past four entries the list holds four pictures plus the add tile, so the
					// adapter gets a copy without the tile; e.g. 3 pictures + tile = 4 entries
					// shows the tile, 4 + tile = 5 hides it.
					if(uploadFiles.size() > 4){
						for(UploadFile fe : uploadFiles){
							if(!fe.isDefau()){
								tempFiles.add(fe);
							}
						}
					}else{
						// The adapter gets the same list object here, not a copy.
						tempFiles = uploadFiles;
					}
					picAdapter.setFiles(tempFiles);
					picAdapter.notifyDataSetChanged();
					break;
			}
		}
	};

	private void refreshItems(){
		if(itemAdapter==null){
			// The image string of each item is parsed as an int and used as a drawable resource
			// id; the check mark starts hidden and only onItemClick shows it.
			itemAdapter=new BindingListAdapter<Items>(this,repairItems,R.layout.grid_item_repair){
				@Override
				public void bindView(CommonViewHolder holder, Items items, int position) {
					ImageView icon = (ImageView) holder.findView(R.id.grid_repair_icon);
					ImageView symbol=(ImageView) holder.findView(R.id.grid_repair_symbole);
					TextView name=(TextView) holder.findView(R.id.grid_repair_title);
					icon.setImageResource(Integer.parseInt(items.getImgUrl()));
					name.setText(items.getName());
					symbol.setVisibility(View.GONE);
				}
			};
			// The adapter is built once and keeps a reference to repairItems, so later reloads
			// only need notifyDataSetChanged.
			programGrid.setAdapter(itemAdapter);
		}else{
			itemAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * Nothing is sent to the server here; the compressed copy is added to uploadFiles through
	 * message 2, and the actual upload happens in submitRepair.
	 */
	private void compressAndUpload(final String path){
		LoadingDialog.show(this,"");

		//压缩上传
		Thread save_thread = new Thread(){
			@Override
			public void run() {
				super.run();
				// Scales the image to fit within 1024 by 1024 at quality 85 and writes it into the
				// "estar" folder on external storage.
				File thumbFile = new ImageCompressor.Builder(RepairNewActivity.this)
						.setMaxWidth(1024f)
						.setMaxHeight(1024f)
						.setQuality(85)
						.setDestinationDirectory(Environment.getExternalStorageDirectory() + File.separator + "estar")
						.build()
						.compress(new File(path));
				//删除原图片
				if(path.contains("estar")){
					File file_ = new File(path);
					file_.delete();
				}
				handler.obtainMessage(2, thumbFile.getAbsolutePath())
						.sendToTarget();

			}
		};
		save_thread.start();
	}

	/**
	 * Rebuilds the category list in place. Each item's state becomes repairType when it is tapped:
	 * 0 to 4 on the repair tab and 10, 13, 14, 15, 16 and 12 on the complaint tab.
	 */
	private void loadItems(int type){
		repairItems.clear();
		if(type==0){//报修
			 Items items=new Items();
			 items.setName("房屋问题");
			items.setImgUrl("" + R.drawable.repair_type_house);
			items.setState(0);
			repairItems.add(items);

			 items=new Items();
			items.setName("环境问题");
			items.setImgUrl("" + R.drawable.repair_type_environment);
			items.setState(1);
			repairItems.add(items);

			 items=new Items();
			items.setName("水电暖问题");
			items.setImgUrl("" + R.drawable.repair_type_utilities);
			items.setState(2);
			repairItems.add(items);

			 items=new Items();
			items.setName("安保问题");
			items.setImgUrl("" + R.drawable.repair_type_security);
			items.setState(3);
			repairItems.add(items);

			 items=new Items();
			 items.setName("其它问题");
			items.setImgUrl("" + R.drawable.repair_type_other);
			items.setState(4);
			repairItems.add(items);

			 // The sixth repair item, state 5, is never used as a type: onItemClick opens
			 // ServiceActivity for tab 0 position 5 instead.
			 items=new Items();
			items.setName("物业电话");
			items.setImgUrl("" + R.drawable.repair_type_phone);
			items.setState(5);
			repairItems.add(items);

		}else{//投诉
			 Items items=new Items();
			 items.setName("商品投诉");
			items.setImgUrl("" + R.drawable.complain_type_goods);
			items.setState(10);
			repairItems.add(items);


			items=new Items();
			items.setName("安保投诉");
			items.setImgUrl("" + R.drawable.complain_type_security);
			items.setState(13);
			repairItems.add(items);

			items=new Items();
			items.setName("环境投诉");
			items.setImgUrl("" + R.drawable.complain_type_environment);
			items.setState(14);
			repairItems.add(items);

			items=new Items();
			items.setName("客服投诉");
			items.setImgUrl("" + R.drawable.complain_type_service);
			items.setState(15);
			repairItems.add(items);

			items=new Items();
			items.setName("维修投诉");
			items.setImgUrl("" + R.drawable.complain_type_repair);
			items.setState(16);
			repairItems.add(items);

			 items=new Items();
			items.setName("物业赞扬");
			items.setImgUrl("" + R.drawable.praise_type_property);
			items.setState(12);
			repairItems.add(items);
		}
		refreshItems();
	}

	/**
	 * Tapping the add tile opens the picker limited to the free slots; tapping a picture offers to
	 * view all pictures or remove this one.
	 */
	private void showPicMenu(final int position) {
		if (uploadFiles.get(position).isDefau()) {
			int len = 0;
			for(UploadFile file : uploadFiles){
				if(!file.isDefau()){
					len++;
				}
			}
			// At most four pictures are allowed; e.g. with 3 attached the picker may return only 1
			// more.
			int unSelectedNum = 4 - len;
			if(unSelectedNum <=0){
				CommonUtils.showToast(RepairNewActivity.this, "已选择最大数量");
				return ;
			}
			// 打开选择
			PictureUtil.checkPermissionAndPickImage(this,unSelectedNum);
		} else {
			String[] menus = {"查看大图", "移除", "取消"};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("上传图片");
			builder.setSingleChoiceItems(menus, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (dialog != null) {
								dialog.dismiss();
							}
							switch (which) {
								case 0 : // 查看大图
									ArrayList<String> temp_dizhi = new ArrayList<>();
									for(UploadFile file : uploadFiles){
										if(!file.isDefau()){
											temp_dizhi.add("file://"+ file.getName());
										}
									}
									Intent intent=new Intent(RepairNewActivity.this,PicBrowserActivity.class);
									intent.putStringArrayListExtra("pics",temp_dizhi);
									startActivity(intent);
									break;
								case 1 : // 移除
									if (selectedPicIndex < uploadFiles
											.size()) {
										uploadFiles
												.remove(position);
										List<UploadFile> tempFiles = new ArrayList<>();
										// Same filtering as in the handler: the add tile is hidden
										// while four pictures remain.
										if(uploadFiles.size() > 4){
											for(UploadFile fe : uploadFiles){
												if(!fe.isDefau()){
													tempFiles.add(fe);
												}
											}
										}else{
											tempFiles = uploadFiles;
										}
										picAdapter.setFiles(tempFiles);
										picAdapter
												.notifyDataSetChanged();
									}
									break;
							}
						}
					});

			AlertDialog dialog = builder.create();

			dialog.show();
		}
	}
	/**
	 * Runs off the main thread and reports back through handler with what equal to action; action
	 * 0 posts the form and action 1 only closes the loading dialog.
	 */
	public void submitRepair(final int action){
		Thread td = new Thread() {
			@Override
			public void run() {
				switch (action) {
					case 0 :
						try {
							Map<String, Object> params = new LinkedHashMap<>();
							// The rcode value selects the server-side operation of AppAction.aspx;
							// the other fields come from the validated inputs stored by onClick.
							params.put("rcode","N0064");
							params.put("type", repairType);
							params.put("username", userName);
							params.put("usertel", userTel);
							params.put("content", content);
							params.put("token", AppValue.loginToken);

							Map<String, File> files = new HashMap<>();
							// Only real pictures that still exist on disk are sent, each named
							// "image" plus its list index; e.g. pictures at indexes 0 and 2 go as
							// image0 and image2.
							for(int i=0;i<uploadFiles.size();i++){
								if(!uploadFiles.get(i).isDefau()){
									File file =new File(uploadFiles.get(i).getName());
									if (file.exists()) {
										files.put("image" + i, file);
									}
								}
							}
							String str_result = HttpUploader.post(
									BaseUrls.fileBaseUrl + "/AppAction.aspx", params,
									files, null);
							handler.obtainMessage(action, str_result)
									.sendToTarget();
						} catch (Exception ex) {
							// On failure an empty result reaches the handler, which cannot parse
							// it and shows the failure dialog; the loading dialog is closed.
							ex.printStackTrace();
							LoadingDialog.dismiss();
							handler.obtainMessage(action, "")
									.sendToTarget();
						}
						break;
					case 1 :
						handler.obtainMessage(action)
								.sendToTarget();
						break;
				}
			}
		};
		td.start();
	}


	@Override
	public void initView(int id) {
		super.initView(id);
		setHeadBack(true);
		setHeadTitle("报修投诉");
		setHeadRBtn("历史");
		ImageView banner=(ImageView)findViewById(R.id.repairnew_topbanner);
		// The banner is sized to the screen width with a 720:154 ratio; e.g. 1080 px wide gives
		// 1080*154/720 = 231 px high.
		ViewGroup.LayoutParams lp=(LinearLayout.LayoutParams)banner.getLayoutParams();
		lp.width=screenWidth;
		lp.height=screenWidth*154/720;
		banner.setOnClickListener(this);
		pointerView=(TextView) findViewById(R.id.repair_txt_pointer);
		// The tab pointer is half the screen width less 20 dp, so it spans one of the two tabs;
		// e.g. 1080 px wide with 20 dp = 60 px gives 510 px.
		int width=(BaseUi.screenSize.width-CommonUtils.dp2px(this,20))/2;

		ViewGroup.LayoutParams pointerlParams=(RelativeLayout.LayoutParams) pointerView.getLayoutParams();
		pointerlParams.width=width;
		menuOneView=(TextView) findViewById(R.id.repair_menu1);
		menuOneView.setSelected(true);
		menuOneView.setOnClickListener(this);
		menuTwoView=(TextView) findViewById(R.id.repair_menu2);
		menuTwoView.setOnClickListener(this);

		headRightText=(TextView)findViewById(R.id.head_right_new);
		programGrid = (GridViewOnScroll) findViewById(R.id.repairnew_program);
		programGrid.setOnItemClickListener(this);
		repairItems=new ArrayList<>();
		loadItems(0);

		// 图片网格初始化
		uploadFiles = new ArrayList<>();
		// Seeds the list with the add tile, so the grid always has at least one cell and the
		// insert-before-last logic works.
		UploadFile file = new UploadFile();
		file.setDefau(true);
		uploadFiles.add(file);
		picGrid = (GridViewOnScroll) findViewById(R.id.submit_pic);
		picAdapter = new SubmitPicAdapter(this, uploadFiles);
		picGrid.setAdapter(picAdapter);
		picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if(!uploadFiles.get(position).isDefau()){
					selectedPicIndex = position;
				}else{
					selectedPicIndex = -1;
				}
				showPicMenu(position);
			}

		});

		confirmButton = (Button) findViewById(R.id.repairnew_confirm);
		confirmButton.setOnClickListener(this);
		nameEdit = (EditText) findViewById(R.id.repairnew_name);
		telEdit = (EditText) findViewById(R.id.repairnew_tel);
		contentEdit=(EditText)findViewById(R.id.repairnew_content);
		telLayout=(RelativeLayout)findViewById(R.id.repairnew_layouttel);
		telLayout.setOnClickListener(this);

		// 回显姓名电话
		String name = prefs.getString("repair_name", "");
		String tel = prefs.getString("repair_tel", "");
		// Prefill uses the saved values only when both are present; otherwise it falls back to
		// AppValue.m_info, and with neither nothing is filled.
		if (name.length() > 0 && tel.length() > 0) {
			nameEdit.setText(name);
			telEdit.setText(tel);
		} else {
			if (AppValue.m_info == null) {
				return;
			}
			nameEdit.setText(AppValue.m_info.getName());
			telEdit.setText(AppValue.m_info.getTel());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String path = "";
		// Request 2 rebuilds the camera shot path from photoFileName and request 3 resolves the
		// gallery URI; both go through compressAndUpload, which uses selectedPicIndex to append or
		// replace.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 2:
					try {
						photoPath = Environment.getExternalStorageDirectory()
								+ File.separator + "estar" + File.separator
								+ photoFileName;
						compressAndUpload(photoPath);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				case 3:
					try {
						path = CommonUtils.getPathFromUri(RepairNewActivity.this, data.getData());
						compressAndUpload(path);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				case 188:
					try {
						// PictureSelector results are added directly without compression here,
						// using its compressed path when one was produced.
						List<LocalMedia> mediaList = PictureSelector.obtainMultipleResult(data);
						for(LocalMedia media : mediaList){
							UploadFile file = new UploadFile();
							file.setName(media.isCompressed()?media.getCompressPath():media.getPath());
							uploadFiles.add(
									uploadFiles.size() - 1, file);
						}

						// Trims extra pictures back to four while keeping the trailing add tile;
						// e.g. 6 pictures + tile = 7 entries removes indexes 5 and 4, leaving 4
						// pictures at 0 to 3 and the tile at 4.
						if(uploadFiles.size() > 5){
							for(int i=uploadFiles.size() - 2;i>=4;i--){
								uploadFiles.remove(i);
							}

						}
						List<UploadFile> tempFiles = new ArrayList<>();
						if(uploadFiles.size() > 4){
							for(UploadFile file : uploadFiles){
								if(!file.isDefau()){
									tempFiles.add(file);
								}
							}
						}else{
							// Unlike the handler path, the adapter gets a copy here, not
							// uploadFiles itself.
							tempFiles.addAll(uploadFiles);
						}
						picAdapter.setFiles(tempFiles);
						picAdapter
								.notifyDataSetChanged();
					}catch (Exception e){
						e.printStackTrace();
						CommonUtils.showToast(this,"选择图片异常,请重试");
					}

					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		String str = "";
		switch (v.getId()) {
			case R.id.btn_head_right:
				intent = new Intent(this, RepairHistoryActivity.class);
				startActivity(intent);
				break;
			case R.id.repairnew_layouttel:
				intent = new Intent(this, ServiceActivity.class);
				startActivity(intent);
				break;
			case R.id.repairnew_topbanner:
				intent = new Intent(this, MobileActivity.class);
				intent.putExtra("url",CommonUtils.buildApiUrl("/mobile/module/repair/JobDesc.aspx"));
				startActivity(intent);
				break;
			case R.id.repair_menu1:
				if(currentTab==0){
					return;
				}
				menuOneView.setSelected(true);
				menuTwoView.setSelected(false);
				// Slides the pointer from the second tab's offset back to 0; the early return
				// above skips the animation when this tab is already active.
				int temp_width=(BaseUi.screenSize.width-CommonUtils.dp2px(this,20))/2;
				int toX = temp_width*currentTab;
				TranslateAnimation animation=new TranslateAnimation(toX,0,0,0);
				animation.setFillAfter(true);
				animation.setDuration(300L);
				pointerView.startAnimation(animation);
				currentTab=0;
				loadItems(currentTab);
				// The chosen type is cleared because the other tab's codes do not apply, and the
				// description hint changes to match the tab.
				repairType=-1;contentEdit.setHint(R.string.repair_4);
				break;
			case R.id.repair_menu2:
				if(currentTab==1){
					return;
				}
				menuOneView.setSelected(false);
				menuTwoView.setSelected(true);
				temp_width=(BaseUi.screenSize.width-CommonUtils.dp2px(this,20))/2;
				toX = temp_width*currentTab;
				animation=new TranslateAnimation(toX,temp_width*1,0,0);
				animation.setFillAfter(true);
				animation.setDuration(300L);
				pointerView.startAnimation(animation);
				currentTab=1;
				loadItems(currentTab);
				repairType=-1; contentEdit.setHint(R.string.repair_20);
				break;
			case R.id.repairnew_confirm:
				// 判断合法性
				if (repairType < 0) {
					str = "请选择报修类型";
					CommonUtils.showNoticeDialog(this, str,
							null);
					return;
				}
				userName = nameEdit
						.getText().toString().trim();
				if (userName.length() == 0) {
					str = "请输入姓名";
					CommonUtils.showNoticeDialog(this, str,
							null);
					return;
				}
				userTel = telEdit.getText().toString()
						.trim();
				if (userTel.length() == 0) {
					str = "请输入联系电话";
					CommonUtils.showNoticeDialog(this, str,
							null);
					return;
				}
				content = contentEdit.getText().toString().trim();
				if (content.length() == 0) {
					str = "请输入详情描述";
					CommonUtils.showNoticeDialog(this, str,
							null);
					return;
				}
				// 判断时间
				Time time = new Time();
				time.setToNow();
				// Time.hour runs 0 to 23, so submissions from 18:00 to 23:59 first show a notice
				// that offers to continue or open the service phone screen; earlier hours submit
				// at once.
				if (time.hour >=18) {
					ConfirmDialog.show(RepairNewActivity.this, "晚于18点的维修会在第二天上午处理,如有紧急情况,请拨打夜间值班电话", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ConfirmDialog.dismiss();
							switch (v.getId()){
								case R.id.dialog_notic_1:
									LoadingDialog.show(RepairNewActivity.this, "");
									submitRepair(0);
									break;
								case R.id.dialog_notic_2:
									Intent intent = new Intent(RepairNewActivity.this, ServiceActivity.class);
									startActivity(intent);
									break;
							}

						}
					},"继续提交","查看电话");
				} else{
					LoadingDialog.show(RepairNewActivity.this, "");
					submitRepair(0);
				}
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = this.getSharedPreferences("galbedor_app", Context.MODE_PRIVATE);
		// screenWidth must be set before initView, which uses it to size the banner.
		screenWidth=BaseUi.screenSize.width;
		initView(R.layout.activity_repairnew);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Hides every check mark first, so only the tapped category shows one.
		for(int i=0;i<programGrid.getChildCount();i++){
			ImageView symbol=(ImageView)programGrid.getChildAt(i).findViewById(R.id.grid_repair_symbole);
			if(symbol.getVisibility() == View.VISIBLE){
				symbol.setVisibility(View.GONE);
			}
		}
		// On the repair tab the sixth cell opens the service screen and leaves repairType
		// unchanged.
		if(currentTab==0&&position==5){
			Intent intent = new Intent(this, ServiceActivity.class);
			startActivity(intent);
			return;
		}
		repairType= repairItems.get(position).getState();
		ImageView symbole=(ImageView)programGrid.getChildAt(position).findViewById(R.id.grid_repair_symbole);
		symbole.setVisibility(View.VISIBLE);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen; the result comes back in volleyResult with flag 0.
		requestVolley("N0038", 0, new String[][]{{"type", "3"}}, false);
	}

	@Override
	protected void volleyResult(ResultBean result) {
		super.volleyResult(result);
		LoadingDialog.dismiss();
		ResponseParser parser=new ResponseParser();
		parser.handleResult(this,result);
		// Any state other than 1 from the parser shows its action dialog and skips the result
		// handling below.
		if(parser.getState()!=1){
			IntentNavigator.showActionDialog(this,parser);
			return;
		}
		switch (result.getFlag()) {
			case 0:
				try {
					JSONObject jsonObject = new JSONObject(result.getStr_result());
					if (jsonObject.getString("msg").equals("ok")) {
						JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
						// The header text is shown only when the first data entry has a num above
						// 0; an empty array or a zero hides it.
						if (jsonArray.length() > 0&&jsonArray.getJSONObject(0).getInt("num")>0) {
							headRightText.setVisibility(View.VISIBLE);
						} else {
							headRightText.setVisibility(View.GONE);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
		}
	}
}
