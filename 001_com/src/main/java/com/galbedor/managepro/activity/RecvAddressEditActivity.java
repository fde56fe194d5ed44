/*
 * Lets the user add or edit a delivery address by picking a building, then a door, within the
 * current area and entering a recipient name and phone number. Building lists are cached in
 * AppValue.map_louhao by area id and door lists in AppValue.map_menhao by building id. A list is
 * fetched from the server only on a cache miss, and volleyResult then opens the picker itself. The
 * BuildingList picker returns a position that onActivityResult resolves against the `buildings`
 * field, so that field must hold the list the picker was opened with. Submitting sends the door
 * id, recipient and editId. On success the activity finishes with RESULT_OK.
 */
package com.galbedor.managepro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.Buildings;
import com.galbedor.managepro.data.RecvAddress;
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

public class RecvAddressEditActivity extends BaseActivity {
    /**
     * 0 means add and any other value means edit. It is read from the intent in onCreate before
     * initView, which uses it for the titles and for prefilling.
     */
    private int pageFlag;

    private TextView areaView;
    private TextView louView;
    private TextView doorView;
    private EditText recvNameInput;
    private EditText recvTelInput;
    private Button confirmButton;

    /**
     * The address being edited, or null when adding. Its id is sent as editId, so null makes the
     * submit a new address.
     */
    private RecvAddress address;

    /**
     * Taken from AppValue.currentArea in initView. The building list is requested only while it is
     * above 0.
     */
    private int areaId = 0;

    /**
     * Position of the chosen building in the last building list, or -1 for none. It is passed to
     * the picker as the preselected row. While louId stays 0, door selection is refused.
     */
    private int louPos = -1;
    private int louId = 0;

    /**
     * Same pairing for the door. While doorId is 0, the submit is blocked.
     */
    private int doorPos = -1;
    private int doorId = 0;

    /**
     * The list currently offered in the picker, holding either buildings or doors.
     * onActivityResult indexes into it with the returned position.
     */
    private List<Buildings> buildings;

    /**
     * 查询网络
     */
    private void loadBuildings(int flag) {
        // Flag 0 asks with bstate 1 for the buildings of areaId, and flag 1 asks with bstate 2 for
        // the doors of louId. The same flag is passed as the request flag, so volleyResult handles
        // the answer in the matching case.
        LoadingDialog.show(this, "");
        switch (flag) {
            case 0://楼号
                requestVolley("N0029", 0, new String[][]{new String[]{"bstate", "" + 1}, new String[]{"id", "" + areaId}}, true);
                break;
            case 1://门号
                requestVolley("N0029", 1, new String[][]{new String[]{"bstate", "" + 2}, new String[]{"id", "" + louId}}, true);
                break;
        }
    }

    /**
     * 软件盘的隐藏
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a touch-down is checked. If CommonUtils.isTouchOutside accepts the focused view,
        // the keyboard is closed with that view's window token. The event is still always
        // dispatched, so the touch reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View
            View v = getCurrentFocus();
            if (CommonUtils.isTouchOutside(v, ev)) {
                CommonUtils.hideKeyboard(RecvAddressEditActivity.this,
                        v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void initView(int layoutId) {
        super.initView(layoutId);
        setHeadBack(true);
        // The title depends on pageFlag, which is why onCreate reads the intent before calling
        // initView.
        setHeadTitle(pageFlag == 0 ? "添加收货地址" : "编辑收货地址");

        // The shared caches are created lazily so the containsKey calls in onClick never hit null.
        // Lists fetched once are reused by later visits to this screen.
        if (AppValue.map_louhao == null) {
            AppValue.map_louhao = new LinkedHashMap<Integer, List<Buildings>>();
        }
        if (AppValue.map_menhao == null) {
            AppValue.map_menhao = new LinkedHashMap<Integer, List<Buildings>>();
        }

        areaView = (TextView) findViewById(R.id.recvaddressedit_area);
        louView = (TextView) findViewById(R.id.recvaddressedit_lou);
        doorView = (TextView) findViewById(R.id.recvaddressedit_fanghao);
        louView.setOnClickListener(this);
        doorView.setOnClickListener(this);
        recvNameInput = (EditText) findViewById(R.id.recvaddressedit_recvname);
        recvTelInput = (EditText) findViewById(R.id.recvaddressedit_recvtel);
        confirmButton = (Button) findViewById(R.id.recvaddressedit__confirm);
        confirmButton.setOnClickListener(this);

        // The area is fixed to AppValue.currentArea and cannot be changed here, so that value must
        // be set before this screen opens.
        areaId = AppValue.currentArea.getId();
        areaView.setText(AppValue.currentArea.getName());

        if (pageFlag == 0) {
            confirmButton.setText("添加收货地址");
        } else {
            confirmButton.setText("修改收货地址");
            // When editing, the ids are preloaded so the form can be submitted without reopening
            // the pickers. louPos and doorPos stay -1 because no list has been loaded yet, so the
            // pickers open with no preselection.
            if (address != null) {
                louId = address.getLouId();
                doorId = address.getDoorId();

                louView.setText(address.getLouName());
                // Uses the same label format as the door entries built in volleyResult. For
                // example, part "2" and door "301" give "单元号: 2 门牌号: 301", while an empty part
                // leaves only " 门牌号: 301".
                String str = address.getPartName().length() > 0 ? "单元号: " + address.getPartName() : "";
                str += " 门牌号: " + address.getDoorName();
                doorView.setText(str);
                recvNameInput.setText(address.getRecvName());
                recvTelInput.setText(address.getRecvtel());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the current selection untouched.
        if (resultCode != RESULT_OK) return;
        int pos = 0;
        switch (requestCode) {
            // Request 2 is the building picker. Choosing a different building clears the door,
            // because doors belong to a building. For example, going from louPos 1 to 3 resets
            // doorId to 0 and blocks the submit until a door is picked again.
            case 2:
                pos = data.getIntExtra("select_pos", 0);
                if (pos != louPos) {
                    doorPos = -1;
                    doorId = 0;
                    doorView.setText("请选择房号");
                }
                louPos = pos;
                // The position is resolved against `buildings`, which holds the building list the
                // picker was just opened with.
                louId = buildings.get(louPos).getId();
                louView.setText(buildings.get(pos).getName());
                break;
            // Request 3 is the door picker. The doorId chosen here is the value the submit sends.
            case 3:
                pos = data.getIntExtra("select_pos", 0);
                doorPos = pos;
                doorId = buildings.get(doorPos).getId();
                doorView.setText(buildings.get(pos).getName());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.recvaddressedit_lou:
                // A building needs an area. A cached list opens the picker at once with louPos
                // preselected. A miss calls loadBuildings(0), whose response opens the picker.
                if (areaId > 0) {
                    if (AppValue.map_louhao.containsKey(areaId)) {
                        buildings = AppValue.map_louhao.get(areaId);
                        Intent it = new Intent(RecvAddressEditActivity.this, BuildingList.class);
                        Bundle b = new Bundle();
                        b.putInt("page_flag", 1);
                        b.putInt("select_pos", louPos);
                        b.putSerializable("data", (Serializable) buildings);
                        it.putExtras(b);
                        startActivityForResult(it, 2);
                    } else {
                        loadBuildings(0);
                    }
                } else {
                    CommonUtils.showNoticeDialog(RecvAddressEditActivity.this, "请选择小区", null);
                }
                break;
            case R.id.recvaddressedit_fanghao:
                // Doors follow the same pattern, keyed by louId, so a building must be chosen
                // first.
                if (louId > 0) {
                    if (AppValue.map_menhao.containsKey(louId)) {
                        buildings = AppValue.map_menhao.get(louId);
                        Intent it = new Intent(RecvAddressEditActivity.this, BuildingList.class);
                        Bundle b = new Bundle();
                        b.putInt("page_flag", 2);
                        b.putInt("select_pos", doorPos);
                        b.putSerializable("data", (Serializable) buildings);
                        it.putExtras(b);
                        startActivityForResult(it, 3);
                    } else {
                        loadBuildings(1);
                    }
                } else {
                    CommonUtils.showNoticeDialog(RecvAddressEditActivity.this, "请先选择楼号", null);
                }
                break;
            case R.id.recvaddressedit__confirm:
                // The checks run in order (door, then name, then phone) and each stops at the
                // first failure with a toast. Name and phone are trimmed, so whitespace alone
                // counts as empty.
                if (doorId == 0) {
                    CommonUtils.showToast(this, "请选择的楼号及门牌号");
                    return;
                }
                String recvName = recvNameInput.getText().toString().trim();
                if (recvName.length() == 0) {
                    CommonUtils.showToast(this, "请输入收货人姓名");
                    return;
                }
                String recvTel = recvTelInput.getText().toString().trim();
                if (recvTel.length() == 0) {
                    CommonUtils.showToast(this, "请输入收货人手机号");
                    return;
                }
                // editId 0 marks a new address. Otherwise it is the id of the address being
                // edited.
                int editId = address != null ? address.getId() : 0;
                LoadingDialog.show(this, "正在提交");
                requestVolley("N0061", 2, new String[][]{new String[]{"id", "" + doorId}, new String[]{"recvname", recvName}, new String[]{"recvtel", recvTel}, new String[]{"editId", "" + editId}}, false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are read before initView, because initView uses pageFlag and address.
        pageFlag = this.getIntent().getIntExtra("pageFlag", 0);//0-新增,1-编辑
        address = (RecvAddress) this.getIntent().getParcelableExtra("recvAddress");
        initView(R.layout.activity_recvaddressedit);
    }

    @Override
    protected void volleyResult(ResultBean result) {
        super.volleyResult(result);
        // Every request shows the loading dialog, so it is dismissed for each response before the
        // result code is checked.
        LoadingDialog.dismiss();

        ResponseParser rp = new ResponseParser();
        rp.handleResult(this, result);
        // Any code other than 1 is passed to IntentNavigator.showActionDialog, and no case below
        // runs.
        if (rp.getState() != 1) {
            IntentNavigator.showActionDialog(RecvAddressEditActivity.this, rp);
            return;
        }

        JSONObject jobject;
        String msg;
        switch (result.getFlag()) {
            // Building list: each item gets an id parsed from a string, a name and a loutype. A
            // msg other than "ok" is shown as a toast. Any parse exception shows a data-error
            // notice instead of a picker.
            case 0:
                try {
                    jobject = new JSONObject(result.getStr_result());
                    msg = jobject.getString("msg");
                    if (msg.equals("ok")) {
                        JSONArray jsonArray = new JSONArray(jobject.getString("data"));
                        List<Buildings> buildings_temp = new ArrayList<Buildings>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject job = jsonArray.getJSONObject(i);
                            Buildings buildings = new Buildings();
                            buildings.setId(Integer.parseInt(job.getString("id")));
                            buildings.setName(job.getString("name"));
                            buildings.setLouType(job.getInt("loutype"));
                            buildings_temp.add(buildings);
                        }
                        // An empty list is not cached, so the next click fetches again. A
                        // non-empty list replaces `buildings` before the picker opens, so the
                        // returned position maps into it.
                        if (buildings_temp.size() > 0) {
                            buildings = buildings_temp;
                            AppValue.map_louhao.put(areaId, buildings_temp);
                            Intent it = new Intent(RecvAddressEditActivity.this, BuildingList.class);
                            Bundle b = new Bundle();
                            b.putInt("page_flag", 1);
                            b.putInt("select_pos", louPos);
                            b.putSerializable("data", (Serializable) buildings);
                            it.putExtras(b);
                            startActivityForResult(it, 2);
                        } else {
                            CommonUtils.showNoticeDialog(RecvAddressEditActivity.this, "当前小区暂不存在楼盘", null);
                        }
                    } else {
                        CommonUtils.showToast(this, msg);
                    }
                } catch (Exception e) {
                    // malformed data is reported to the user
                    CommonUtils.showNoticeDialog(RecvAddressEditActivity.this, "数据异常", null);
                }
                break;
            // Door list: labels are built from part and door in the same format as initView, and
            // the list is cached under louId.
            case 1:
                try {
                    jobject = new JSONObject(result.getStr_result());
                    msg = jobject.getString("msg");
                    if (msg.equals("ok")) {
                        JSONArray jsonArray = new JSONArray(jobject.getString("data"));
                        List<Buildings> buildings_temp = new ArrayList<Buildings>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject job = jsonArray.getJSONObject(i);
                            Buildings buildings = new Buildings();
                            buildings.setId(Integer.parseInt(job.getString("id")));
                            String partstr = job.getString("part");
                            String doorstr = job.getString("door");
                            buildings.setName((partstr.length() > 0 ? "单元号: " + partstr : "") + " 门牌号: " + doorstr);
                            buildings_temp.add(buildings);
                        }
                        if (buildings_temp.size() > 0) {
                            buildings = buildings_temp;
                            AppValue.map_menhao.put(louId, buildings_temp);
                            //弹出界面
                            Intent it = new Intent(RecvAddressEditActivity.this, BuildingList.class);
                            Bundle b = new Bundle();
                            b.putInt("page_flag", 2);
                            b.putInt("select_pos", doorPos);
                            b.putSerializable("data", (Serializable) buildings);
                            it.putExtras(b);
                            startActivityForResult(it, 3);
                        } else {
                            CommonUtils.showNoticeDialog(RecvAddressEditActivity.this, "当前楼宇不存在房产", null);
                        }
                    } else {
                        CommonUtils.showToast(this, msg);
                    }
                } catch (Exception e) {
                    // malformed data is reported to the user
                    CommonUtils.showNoticeDialog(RecvAddressEditActivity.this, "数据异常", null);
                }
                break;
            // Submit succeeded. The returned data is parsed first. RESULT_OK is set and the
            // activity finished only when the user closes the success notice, and the caller
            // reloads its list on that result.
            case 2:
                try {
                    UserDataParser.parseRecvAddresses(rp.getData());
                    CommonUtils.showNoticeDialog(RecvAddressEditActivity.this, pageFlag == 0 ? "添加成功" : "修改成功", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ConfirmDialog.dismiss();
                            RecvAddressEditActivity.this.setResult(RESULT_OK);
                            RecvAddressEditActivity.this.finish();
                        }
                    });
                } catch (Exception e) {
                    // A parse failure shows a data-error notice and keeps the screen open, so the
                    // user can retry.
                    CommonUtils.showNoticeDialog(RecvAddressEditActivity.this, "数据异常", null);
                }
                break;
        }
    }
}
