/*
 * Shows the user's houses from the shared AppValue.list_house in a list and lets the user make
 * another house the default or delete a non-default one, keeping the shared state in step with the
 * server's replies. The local houses list backs the adapter, and every successful reply refills it
 * from AppValue.list_house before calling refreshList. Each request goes through requestVolley
 * with a flag, and volleyResult switches on that flag: 0 handles a default-house change and 1
 * handles a reply carrying the full house list. selectedPosition is set by a row click and tells
 * the flag-0 handler which shared entry becomes the default.
 */
package com.galbedor.managepro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.BindingListAdapter;
import com.galbedor.managepro.adapter.CommonViewHolder;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.Buildings;
import com.galbedor.managepro.data.House;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.util.UserDataParser;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的房产
 */
public class HouseActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TextView titleView = null;
    private ImageButton backButton = null;
    private ListView listView = null;
    private Button authButton = null;

    /**
     * Created lazily on the first refreshList call and reused after that, so later refreshes only
     * notify it.
     */
    private BindingListAdapter<House> adapter = null;
    /**
     * This same list object is handed to the adapter, so the code refills it with clear and addAll
     * rather than assigning a new list.
     */
    private List<House> houses = null;
    /**
     * Index in AppValue.list_house of the house in the last clicked row, found from that row's
     * entry in houses.
     */
    private int selectedPosition = 0;

    /**
     * Message code 0 re-renders the list on this handler's thread; other codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    refreshList();
                    break;

            }
        }
    };

    /**
     * The first call builds the adapter and attaches it to listView, so initView must have set
     * listView and houses before calling this; later calls only ask the existing adapter to
     * redraw.
     */
    private void refreshList() {
        if (adapter == null) {
            adapter = new BindingListAdapter<House>(this, houses, R.layout.list_item_house) {
                @Override
                public void bindView(CommonViewHolder holder, final House house, int position) {
                    ImageView flagImage = (ImageView) holder.findView(R.id.item_house_flag);
                    TextView aname = (TextView) holder.findView(R.id.item_house_aname);
                    TextView lou = (TextView) holder.findView(R.id.item_house_louhao);
                    TextView part = (TextView) holder.findView(R.id.item_house_danyuan);
                    TextView door = (TextView) holder.findView(R.id.item_house_men);
                    Button delBtn = (Button) holder.findView(R.id.itemhouse_btn_del);
                    // The default house gets the mine_ok icon and no delete button, so the default
                    // can never be deleted from this screen; every other row shows mine_change and
                    // a visible delete button.
                    flagImage.setImageResource(house.isIsdefault() ? R.drawable.mine_ok : R.drawable.mine_change);
                    aname.setText("小区: " + house.getAname());
                    lou.setText("楼号: " + house.getLou());
                    part.setText("单元号: " + house.getPart());
                    door.setText("门牌号: " + house.getDoor());
                    delBtn.setVisibility(house.isIsdefault() ? View.GONE : View.VISIBLE);
                    delBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoadingDialog.show(HouseActivity.this,"");
                            // Sends the house uid under the key "id" with flag 1. The reply is
                            // handled by case 1 in volleyResult, which reloads the whole list
                            // rather than removing one row.
                            requestVolley("B0001", 1, new String[][]{{"id", house.getUid() + ""}}, false);
                        }
                    });
                }
            };
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only arg1 0 sends a request, using the uid at selectedPosition in AppValue.list_house, so
     * callers must set selectedPosition first, as onItemClick does.
     */
    public void setDefaultHouse(int arg1) {
        LoadingDialog.show(HouseActivity.this,"");
        switch (arg1) {
            case 0:
                requestVolley("N0026", 0, new String[][]{{"uid", AppValue.list_house.get(selectedPosition).getUid() + ""}}, false);
        }
    }

    @Override
    public void initView(int resid) {
        super.initView(resid);

        titleView = (TextView) findViewById(R.id.head_title);
        titleView.setText("我的房产");

        backButton = (ImageButton) findViewById(R.id.head_back);
        backButton.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.houst_list);
        // The first fill keeps only houses whose authtype is not 0; for example, authtypes 0, 2, 1
        // give a two-row list. Later refills copy all of AppValue.list_house with no filter.
        houses = new ArrayList<>();
        for (House dd : AppValue.list_house) {
            if (dd.getAuthtype() != 0) {
                houses.add(dd);
            }
        }
        refreshList();
        listView.setOnItemClickListener(this);

        authButton = (Button) findViewById(R.id.house_authnew);
        authButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads only when resultCode is 1 and requestCode is 1, the code used to start
        // AuthActivity; any other result leaves it as it is.
        if (resultCode == 1) {
            switch (requestCode) {
                case 1:
                    houses.clear();
                    houses.addAll(AppValue.list_house);
                    refreshList();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;

            case R.id.house_authnew:
                Intent intent = new Intent(this, AuthActivity.class);
                intent.putExtra("pageFlag", 1);
                startActivityForResult(intent, 1);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_house);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicking the house that is already the default sends nothing; any other row asks the
        // server to switch the default.
        selectedPosition = AppValue.list_house.indexOf(houses.get(position));
        if(!AppValue.list_house.get(selectedPosition).isIsdefault()){
            setDefaultHouse(0);
        }
    }

    @Override
    protected void volleyResult(ResultBean resultBean) {
        super.volleyResult(resultBean);
        // The dialog is dismissed before parsing, so it closes on every reply, failures included.
        // A state other than 1 shows the action dialog and skips all flag handling.
        LoadingDialog.dismiss();
        ResponseParser parser = new ResponseParser();
        parser.handleResult(this, resultBean);
        if (parser.getState() != 1) {
            IntentNavigator.showActionDialog(this, parser);
            return;
        }
        switch (resultBean.getFlag()) {
            case 0:
                try {
                    // Any exception here, such as a missing "currentAreaId" or "recvaddress" key,
                    // is only printed and the remaining steps are skipped. In that case the
                    // defaults may already be cleared while no new default has been set.
                    JSONObject json = new JSONObject(resultBean.getStr_result());
                    if(json.has("token")){
                        AppValue.loginToken = json.getString("token");
                    }
                    // Clearing every flag first means exactly one house is marked default once the
                    // selected entry is set below.
                    for (House dd1 : AppValue.list_house) {
                        if (dd1.isIsdefault())
                            dd1.setIsdefault(false);
                    }

                    // A fresh Buildings object replaces currentArea, so the previous name and auth
                    // flag are dropped; auth is set again only by the m_info check further down.
                    AppValue.currentArea = new Buildings();
                    AppValue.currentArea.setId(parser.getJson().getInt("currentAreaId"));

                    for (Buildings areas : AppValue.list_areas) {
                        if (areas.getId() == AppValue.currentArea.getId()) {
                            AppValue.currentArea.setName(areas.getName());
                            break;
                        }
                    }
                    // For example, a currentAreaId of 7 that matches nothing in list_areas leaves
                    // the name null, so it becomes "未知".
                    if(AppValue.currentArea.getName() == null || AppValue.currentArea.getName().length() == 0)
                        AppValue.currentArea.setName("未知");

                    UserDataParser.parseRecvAddresses(json.getString("recvaddress"));
                    UserDataParser.parseDevices(parser.getJson());

                    AppValue.list_house.get(selectedPosition).setIsdefault(true);
                    AppValue.m_info = AppValue.list_house.get(selectedPosition);

                    //根据房产数据设置当前小区认证情况
                    if (null != AppValue.m_info){
                        // Auth is set only when the new default house has a non-zero authtype and
                        // its aname equals the area name just looked up; otherwise the fresh
                        // object's own auth value stays.
                        if((AppValue.m_info.getAuthtype() != 0) && AppValue.m_info.getAname().equals(AppValue.currentArea.getName()))
                            AppValue.currentArea.setAuth(true);
                    }
                    houses.clear();
                    houses.addAll(AppValue.list_house);
                    refreshList();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 1:

                try {
                    // A "msg" other than "ok" is shown as a toast and the lists are left
                    // untouched.
                    JSONObject object = new JSONObject(resultBean.getStr_result());
                    String msg = object.getString("msg");
                    if (msg.equals("ok")) {
                        // The shared list is cleared in place when it exists, so other holders of
                        // that same object see the reload.
                        if (AppValue.list_house != null) {
                            AppValue.list_house.clear();
                        } else {
                            AppValue.list_house = new ArrayList<>();
                        }

                        // throws if "data" is not a JSON array
                        new JSONArray(object.getString("data"));
                        UserDataParser.parseHouses(object.getString("data"));
                        // m_info is filled only when it was null, and then with the first house;
                        // if the list comes back empty it stays null.
                        if (AppValue.m_info == null) {
                            if (AppValue.list_house.size() > 0)
                                AppValue.m_info = AppValue.list_house.get(0);
                        }
                        houses.clear();
                        houses.addAll(AppValue.list_house);
                        refreshList();
                    } else {
                        CommonUtils.showToast(this, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

}
