/*
 * Walks a tenant through choosing an area, a building and a door, then submits the chosen door for
 * tenant verification. The area list comes from AppValue.list_areas. Building and door lists are
 * fetched with request N0029 and cached per parent id in AppValue.map_louhao and
 * AppValue.map_menhao, so reopening a picker skips the network. Every picker is the BuildingList
 * activity started with request codes 1 to 3, and the position it returns is read back against
 * buildingList. After a successful B0002 submission the shared AppValue login state is refreshed
 * and the user is sent on according to pageFlag.
 */
package com.galbedor.managepro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbedor.managepro.MyApplication;
import com.galbedor.managepro.R;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.Buildings;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.util.UserDataParser;
import com.galbedor.managepro.view.ConfirmDialog;
import com.galbedor.managepro.view.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 租客认证.
 */
public class AuthZukeActivity extends BaseActivity {

    /**
     * Read from the "pageFlag" extra with default 0, and used only after a successful verification
     * to choose the next screen.
     */
    private int pageFlag;       // 页面标记: 0-我的页; 1-房屋页

    /**
     * Position fields use -1 for nothing selected and are passed to the picker as select_pos so
     * the earlier choice can be shown again; id fields hold server ids, with 0 meaning none, which
     * onClick tests with <= 0.
     */
    private int selectedAreaPos = -1;
    private int areaId = 0;
    private int louPos = -1;
    private int louId = 0;
    private int fangPos = -1;       // 选中的项(用来回显)
    private int fangId = 0;
    /**
     * Copied from the chosen building; 0 means an owner name is required on submit. It is reset to
     * 0 whenever an area is picked.
     */
    private int louType = 0;

    private TextView areaText, louText, houseText;
    private EditText ownerEdit;
    private Button confirmButton;

    /**
     * Holds the list last handed to a picker; onActivityResult indexes it with the returned
     * position, so it must stay the same list between the launch and the result.
     */
    private List<Buildings> buildingList;

    /**
     * 请求楼号/门牌号列表.
     * @param type 0-楼号, 1-门牌号
     */
    private void requestBuildings(int type) {
        // Dismissed at the top of volleyResult, which runs for every response, including failures.
        LoadingDialog.show(this, "");
        switch (type) {
            case 0:
                // 请求楼号列表
                String[][] params_lou = {{"bstate", "1"}, {"id", areaId + ""}};
                // The flag values 0, 1 and 2 passed here line up with the cases handled in
                // volleyResult.
                requestVolley("N0029", 0, params_lou, true);
                break;
            case 1:
                // 请求门牌号列表
                String[][] params_fang = {{"bstate", "2"}, {"id", louId + ""}};
                requestVolley("N0029", 1, params_fang, true);
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch down, the soft keyboard is hidden if the touch lands outside the focused
        // view, so tapping elsewhere closes the keyboard used by ownerEdit; the event is then
        // dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (CommonUtils.isTouchOutside(v, ev)) {
                CommonUtils.hideKeyboard(this, v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void initView(int layoutResID) {
        super.initView(layoutResID);

        // 初始化门牌号和楼号map
        if (AppValue.map_louhao == null) {
            AppValue.map_louhao = new LinkedHashMap<Integer, List<Buildings>>();
        }
        if (AppValue.map_menhao == null) {
            AppValue.map_menhao = new LinkedHashMap<Integer, List<Buildings>>();
        }

        // 初始化组件
        setHeadBack(true);
        setHeadTitle("认证房屋租客");
        ImageView topImg = (ImageView) findViewById(R.id.authzuke_top);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topImg.getLayoutParams();
        params.width = BaseUi.screenSize.width;
        // Keeps a 720:320 ratio; for example, a width of 1080 gives 1080*320/720 = 480. The
        // multiplication comes before the integer division so little precision is lost.
        params.height = params.width * 320 / 720;
        // 修改高度(根据比例)
        areaText = (TextView) findViewById(R.id.authzuke_area);
        louText = (TextView) findViewById(R.id.authzuke_lou);
        houseText = (TextView) findViewById(R.id.authzuke_fanghao);
        // All three selectors and the confirm button route to onClick.
        houseText.setOnClickListener(this);
        areaText.setOnClickListener(this);
        louText.setOnClickListener(this);
        // 注册监听
        confirmButton = (Button) findViewById(R.id.authzuke_confirm);
        confirmButton.setOnClickListener(this);
        ownerEdit = (EditText) findViewById(R.id.authzuke_yzname);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves every selection unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return ;
        }
        int pos;
        switch (requestCode) {
            case 1:     // 小区选择
                pos = data.getIntExtra("select_pos", 0);
                // Picking a different area clears the building choice; for example, going from
                // position 2 to position 5 sets louPos to -1 and louId to 0, so the building
                // picker must be used again.
                if (pos != selectedAreaPos) {               // 当前选中与之前选中的不同, 清空"楼号"选项
                    louPos = -1;
                    louId = 0;
                    louText.setText("请选择楼栋");
                    fangPos = -1;
                    fangId = 0;
                    houseText.setText("请选择房号");
                }
                selectedAreaPos = pos;
                // 获取选中对象的小区id
                areaId = buildingList.get(pos).getId();
                areaText.setText(buildingList.get(pos).getName());
                // Until a building says otherwise, the owner field is shown and an owner name is
                // required.
                louType = 0;
                ownerEdit.setVisibility(View.VISIBLE);
                break;
            case 2:     // 楼号选择
                pos = data.getIntExtra("select_pos", 0);
                if (pos != louPos) {
                    fangPos = -1;
                    fangId = 0;
                    houseText.setText("请选择房号");
                }
                louPos = pos;
                louId = buildingList.get(pos).getId();
                louText.setText(buildingList.get(pos).getName());
                louType = buildingList.get(pos).getLouType();
                // The owner name field is visible only for louType 0, which matches the check made
                // in the confirm branch.
                ownerEdit.setVisibility(buildingList.get(pos).getLouType() == 0 ? View.VISIBLE : View.GONE);
                break;
            case 3:     // 房屋选择
                pos = data.getIntExtra("select_pos", 0);
                fangPos = pos;
                fangId = buildingList.get(pos).getId();
                houseText.setText(buildingList.get(pos).getName());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.authzuke_area:
                // 小区选择
                if (AppValue.list_areas == null || AppValue.list_areas.size() == 0) {
                    CommonUtils.showToast(this, "小区信息不存在,请重新打开app");
                    return ;
                }

                // 通过Intent对象传值到BuildingList(小区全部加入list回显)
                buildingList = AppValue.list_areas;
                Intent intent = new Intent(this, BuildingList.class);
                Bundle bundle = new Bundle();
                // page_flag 0, 1 or 2 tells the picker which level it shows, and request codes 1,
                // 2 or 3 choose the branch in onActivityResult.
                bundle.putInt("page_flag", 0);
                bundle.putInt("select_pos", selectedAreaPos);
                bundle.putSerializable("data", (Serializable) buildingList);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                break;
            case R.id.authzuke_lou:
                // 楼号选择(首先确保小区id不为空, 为空的话提示选择)
                if (areaId <= 0) {
                    CommonUtils.showNoticeDialog(this, "请选择小区", null);
                    return ;
                }

                // On a cache hit the picker opens at once; on a miss the request is sent and the
                // picker is opened later from volleyResult case 0.
                if (AppValue.map_louhao.containsKey(areaId)) {
                    // 从静态变量中获取
                    buildingList = AppValue.map_louhao.get(areaId);

                    intent = new Intent(this, BuildingList.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("page_flag", 1);
                    bundle2.putInt("select_pos", louPos);
                    bundle2.putSerializable("data", (Serializable) buildingList);
                    intent.putExtras(bundle2);
                    startActivityForResult(intent, 2);
                } else {
                    // 请求楼号
                    requestBuildings(0);
                }
                break;
            case R.id.authzuke_fanghao:
                // 门牌号选择
                if (louId <= 0) {
                    CommonUtils.showNoticeDialog(this, "请先选择楼号", null);
                    return ;
                }
                // Same cache-or-request flow as for buildings, keyed by louId, with the picker
                // opened from volleyResult case 1 on a miss.
                if (AppValue.map_menhao.containsKey(louId)) {
                    // 从静态变量中获取
                    buildingList = AppValue.map_menhao.get(louId);
                    intent = new Intent(this, BuildingList.class);
                    Bundle bundle3 = new Bundle();
                    bundle3.putInt("page_flag", 2);
                    bundle3.putInt("select_pos", fangPos);
                    bundle3.putSerializable("data", (Serializable) buildingList);
                    intent.putExtras(bundle3);
                    startActivityForResult(intent, 3);
                } else {
                    // 请求门牌号
                    requestBuildings(1);
                }
                break;
            case R.id.authzuke_confirm:
                // 确定按钮
                if (fangId <= 0) {
                    CommonUtils.showToast(this, "请选择要绑定的门牌号");
                    return ;
                }
                // 业主名称
                String payname = "";
                if (louType == 0) {
                    payname = ownerEdit.getText().toString().trim();
                    if (payname.length() == 0) {
                        CommonUtils.showToast(this, "请输入业主姓名");
                        return ;
                    }
                }
                LoadingDialog.show(this, "");
                // 提交认证数据.
                String[][] params = {{"id", fangId + ""}, {"fzname", payname}};
                // Flag 2 routes the response to the verification branch of volleyResult.
                requestVolley("B0002", 2, params, true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageFlag = getIntent().getIntExtra("pageFlag", 0);
        initView(R.layout.activity_authzuke);
    }

    @Override
    protected void volleyResult(ResultBean resultBean) {
        super.volleyResult(resultBean);
        // Dismissed before any check so the loading dialog closes on error responses too.
        LoadingDialog.dismiss();
        ResponseParser responseParser = new ResponseParser();
        responseParser.handleResult(AuthZukeActivity.this, resultBean);
        // Any code other than 1 is handed to IntentNavigator.showActionDialog and nothing else happens.
        if (responseParser.getState() != 1) {
            IntentNavigator.showActionDialog(this, responseParser);
            return ;
        }
        JSONObject jsonObj = null;
        switch (resultBean.getFlag()) {
            case 0:     	// 回调结果: 根据小区ID请求楼宇(返回楼宇列表)
                try {
                    // The raw body is parsed again here. Only msg "ok" builds a list; any other
                    // msg text is shown as a toast.
                    jsonObj = new JSONObject(resultBean.getStr_result());
                    String msg = jsonObj.getString("msg");
                    if (msg.equals("ok")) {
                        JSONArray jArr = new JSONArray(jsonObj.getString("data"));
                        List<Buildings> list = new ArrayList<Buildings>();
                        for (int i = 0; i < jArr.length(); i++) {
                            JSONObject obj = jArr.getJSONObject(i);
                            Buildings build = new Buildings();
                            // 设置对象
                            build.setLouType(obj.getInt("loutype"));
                            build.setId(Integer.parseInt(obj.getString("id")));
                            build.setName(obj.getString("name"));
                            list.add(build);
                        }
                        // An empty result is neither cached nor shown, so the next tap sends the
                        // request again.
                        if (list.size() > 0) {
                            buildingList = list;
                            // 将结果添加到本地map中(每个小区增加一对楼号List, 供下次打开直接使用)
                            AppValue.map_louhao.put(areaId, list);
                            Intent intent = new Intent(this, BuildingList.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("page_flag", 1);
                            bundle.putInt("select_pos", louPos);
                            bundle.putSerializable("data", (Serializable) buildingList);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 2);
                        } else {
                            CommonUtils.showNoticeDialog(this, "当前小区暂不存在楼盘", null);
                        }
                    } else {
                        CommonUtils.showToast(this, msg);
                    }
                } catch (Exception e) {
                    // 解析失败时不做提示
                }
                // Each case returns, so there is no fall-through into the next one.
                return ;
            case 1:     	// 回调结果: 根据楼号ID请求门牌号(返回门牌号列表)
                try {
                    jsonObj = new JSONObject(resultBean.getStr_result());
                    String msg = jsonObj.getString("msg");
                    if (msg.equals("ok")) {
                        JSONArray jArr = new JSONArray(jsonObj.getString("data"));
                        List<Buildings> list = new ArrayList<Buildings>();
                        for (int i = 0; i < jArr.length(); i++) {
                            JSONObject obj = jArr.getJSONObject(i);
                            Buildings build = new Buildings();
                            // 设置对象
                            build.setId(Integer.parseInt(obj.getString("id")));
                            String premen = obj.getString("part");
                            String postmen = obj.getString("door");
                            // For example, part "2" and door "301" give "单元号: 2 门牌号: 301"; an
                            // empty part leaves only a leading space before "门牌号: 301".
                            premen = premen.length() > 0 ? "单元号: " + premen : "";
                            postmen = "门牌号: " + postmen;
                            build.setName(premen + " " + postmen);
                            list.add(build);
                        }
                        if (list.size() > 0) {
                            buildingList = list;
                            // 将结果添加到本地map中(每个楼号添加一对门牌号List, 供下次打开直接使用)
                            AppValue.map_menhao.put(louId, list);
                            Intent intent = new Intent(this, BuildingList.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("page_flag", 2);
                            bundle.putInt("select_pos", fangPos);
                            bundle.putSerializable("data", (Serializable) buildingList);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 3);
                        } else {
                            CommonUtils.showNoticeDialog(this, "当前楼宇不存在房产", null);
                        }
                    } else {
                        CommonUtils.showToast(this, msg);
                    }
                } catch (Exception e) {
                    // 解析失败时不做提示
                }
                return ;
            case 2:     	// 回调结果: 认证房屋
                try {
                    /**
                     * 解析返回值
                     */
                    UserDataParser.parseRecvAddresses(responseParser.getJson().getString("recvaddress"));
                    /**
                     * 解析设备
                     */
                    UserDataParser.parseDevices(responseParser.getJson());
                    /**
                     * 房屋处理
                     */
                    UserDataParser.parseHouses(responseParser.getJson().getString("data"));
                    /**
                     * 设置token
                     */
                    AppValue.loginToken = responseParser.getJson().getString("token");

                    /**
                     * 设置当前小区
                     */
                    AppValue.currentArea = new Buildings();
                    // The server gives only an id, so the area name is looked up by matching that
                    // id in AppValue.list_areas.
                    AppValue.currentArea.setId(responseParser.getJson().getInt("currentAreaId"));
                    for (Buildings buildings : AppValue.list_areas) {
                        if (buildings.getId() == AppValue.currentArea.getId()) {
                            AppValue.currentArea.setName(buildings.getName());
                            break;
                        }
                    }
                    // Falls back to "未知" when no area in the list has the returned id.
                    if (AppValue.currentArea.getName() == null || AppValue.currentArea.getName().length() == 0) {
                        AppValue.currentArea.setName("未知");
                    }

                    /**
                     * 设置当前小区是否认证过
                     */
                    if (AppValue.m_info != null
                            && AppValue.m_info.getAuthtype() != 0
                            && AppValue.m_info.getAname().equals(AppValue.currentArea.getName())) {
                        AppValue.currentArea.setAuth(true);
                    }

                    /** 显示成功提示框 */
                    CommonUtils.showNoticeDialog(AuthZukeActivity.this, "认证成功", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ConfirmDialog.dismiss();
                            Intent intent;
                            // pageFlag 0 leads to MyTabActivity, and any other value leads to
                            // HouseActivity.
                            if (pageFlag == 0) {
                                intent = new Intent(AuthZukeActivity.this, MyTabActivity.class);
                            } else {
                                intent = new Intent(AuthZukeActivity.this, HouseActivity.class);
                            }
                            startActivity(intent);
                            // 关闭当前登录及认证界面
                            MyApplication.getInstance().finishActivitiesByName(new String[]{"AuthZukeActivity", "AuthActivity"});
                        }
                    });
                } catch (Exception ex) {
                    // Unlike the list branches, a parse failure here is reported with a retry
                    // notice.
                    ex.printStackTrace();
                    // Json解析异常
                    CommonUtils.showNoticeDialog(this, "数据异常,请重试", null);
                }
                return ;
            // Responses with any other flag are ignored after the common checks.
            default:
                return;
        }
    }
}
