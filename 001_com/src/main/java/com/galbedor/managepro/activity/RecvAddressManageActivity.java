/*
 * Lists the user's delivery addresses, either as a management page (pageFlag 0: set default, edit,
 * delete, add) or as a picker (pageFlag 1: tapping a row returns it). The local `addresses` copy
 * of AppValue.list_recvAddress backs the adapter and is cleared and refilled after every change.
 * Set-default and delete store the row in selectedPos before sending a request. volleyResult
 * applies that change to the shared list at the same index, then re-copies it. Add and edit open
 * RecvAddressEditActivity and reload on RESULT_OK.
 */
package com.galbedor.managepro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.BindingListAdapter;
import com.galbedor.managepro.adapter.CommonViewHolder;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.RecvAddress;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.view.ConfirmDialog;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class RecvAddressManageActivity extends BaseActivity {
    /**
     * 0 is the management page and 1 the picker. It decides the header and whether rows show their
     * edit, delete and default controls.
     */
    private int pageFlag;

    /**
     * The adapter is bound to this exact list instance, so it is always cleared and refilled,
     * never replaced. That keeps notifyDataSetChanged in effect.
     */
    private List<RecvAddress> addresses;
    private Button addButton1;
    private Button addButton2;
    private ListView listView;
    private BindingListAdapter<RecvAddress> adapter;

    /**
     * Row index shared by operate and volleyResult. It is valid in both lists only because
     * `addresses` is an in-order copy of the shared list.
     */
    private int selectedPos;

    /**
     * 刷新信息
     */
    private void refreshList() {
        // An empty list shows the no-list layout instead of the content. Otherwise the adapter is
        // built once on first use, and later calls only notify it.
        if (addresses.size() == 0) {
            findViewById(R.id.layout_nolist).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_content).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_nolist).setVisibility(View.GONE);
            findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new BindingListAdapter<RecvAddress>(RecvAddressManageActivity.this, addresses, R.layout.list_item_recvaddress) {
                    @Override
                    public void bindView(CommonViewHolder holder, RecvAddress item, final int position) {
                        TextView nameAndTel = (TextView) holder.findView(R.id.item_recvaddress_nameandtel);
                        nameAndTel.setText(item.getRecvName() + "    " + item.getRecvtel());

                        TextView address = (TextView) holder.findView(R.id.item_recvaddress_address);
                        address.setText(item.getAddress());

                        final CheckBox tv_default = (CheckBox) holder.findView(R.id.item_recvaddress_default);
                        TextView tv_symoble = (TextView) holder.findView(R.id.item_recvaddress_symoble);
                        // The default row's checkbox is checked and disabled so it cannot be
                        // unchecked. Both states are set on every bind because row views are
                        // reused.
                        if (item.getIsDefault() == 1) {
                            tv_default.setChecked(true);
                            tv_default.setEnabled(false);
                        } else {
                            tv_default.setChecked(false);
                            tv_default.setEnabled(true);
                        }

                        TextView tv_edit = (TextView) holder.findView(R.id.item_recvaddress_edit);
                        TextView tv_del = (TextView) holder.findView(R.id.item_recvaddress_del);
                        //管理
                        if (pageFlag == 0) {
                            tv_symoble.setVisibility(View.VISIBLE);
                            tv_default.setClickable(true);
                            tv_edit.setVisibility(View.VISIBLE);
                            tv_del.setVisibility(View.VISIBLE);
                            tv_default.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    boolean flag = ((CheckBox) v).isChecked();
                                    // Only a click that leaves the box checked sends a request.
                                    // Since the default row is disabled, this is reached from
                                    // non-default rows.
                                    if (flag) {
                                        selectedPos = position;
                                        operate(0);
                                    }
                                }
                            });
                            // Opens the editor in edit mode with this row's address. Request code
                            // 1 makes onActivityResult reload after a successful save.
                            tv_edit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent it = new Intent(RecvAddressManageActivity.this, RecvAddressEditActivity.class);
                                    it.putExtra("pageFlag", 1);
                                    Bundle b = new Bundle();
                                    b.putParcelable("recvAddress", addresses.get(position));
                                    it.putExtras(b);
                                    startActivityForResult(it, 1);
                                }
                            });
                            tv_del.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectedPos = position;
                                    //提示
                                    if (addresses.get(position).getIsDefault() == 1) {
                                        CommonUtils.showNoticeDialog(RecvAddressManageActivity.this, "默认收货地址不能删除", null);
                                    } else {
                                        ConfirmDialog.show(RecvAddressManageActivity.this, "是否删除该收货地址?", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                ConfirmDialog.dismiss();
                                                switch (view.getId()) {
                                                    case R.id.dialog_notic_1:
                                                        selectedPos = position;
                                                        operate(1);
                                                        break;
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            tv_symoble.setVisibility(View.GONE);
                            tv_default.setClickable(false);
                            tv_edit.setVisibility(View.GONE);
                            tv_del.setVisibility(View.GONE);
                        }
                    }
                };
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Option 0 sets the default and option 1 deletes, both by the id at selectedPos. The option is
     * sent as the request flag that volleyResult switches on.
     */
    public void operate(int option) {
        LoadingDialog.show(this, "");
        switch (option) {
            case 0://设置默认地址
                requestVolley("N0063", 0, new String[][]{new String[]{"selectId", "" + addresses.get(selectedPos).getId()}}, false);
                break;
            case 1://删除地址
                requestVolley("N0062", 1, new String[][]{new String[]{"selectId", "" + addresses.get(selectedPos).getId()}}, false);
                break;
        }
    }

    @Override
    public void initView(int layoutId) {
        super.initView(layoutId);
        setHeadBack(true);
        // The picker gets a right header button, which onClick uses to open the management page.
        if (pageFlag == 1) {
            setHeadRBtn("管理");
            setHeadTitle("请选择收货地址");
        } else {
            setHeadTitle("地址管理");
        }
        listView = (ListView) findViewById(R.id.recvaddress_list);

        // A null shared list leaves `addresses` empty, so refreshList shows the no-list layout.
        addresses = new ArrayList<RecvAddress>();
        if (AppValue.list_recvAddress != null) {
            addresses.addAll(AppValue.list_recvAddress);
        }

        refreshList();

        addButton1 = (Button) findViewById(R.id.recvaddress_add1);
        // Both add buttons share one handler in onClick.
        addButton1.setOnClickListener(this);
        addButton2 = (Button) findViewById(R.id.recvaddress_add2);
        addButton2.setOnClickListener(this);

        if (pageFlag == 1) {
            // In the picker, tapping a row returns that address under "selectAddress" with
            // RESULT_OK and closes the page.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent it = new Intent();
                    Bundle b = new Bundle();
                    b.putInt("pos", 1);
                    b.putParcelable("selectAddress", addresses.get(position));
                    it.putExtras(b);
                    setResult(RESULT_OK, it);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 comes from add or edit and reloads only on RESULT_OK, the result the editor
        // sets after a successful save.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    addresses.clear();
                    addresses.addAll(AppValue.list_recvAddress);
                    refreshList();
                }
                break;
            case 2:
                // returning from the management page always refreshes
                addresses.clear();
                addresses.addAll(AppValue.list_recvAddress);
                refreshList();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent it;
        switch (v.getId()) {
            case R.id.recvaddress_add1:
            case R.id.recvaddress_add2:
                it = new Intent(RecvAddressManageActivity.this, RecvAddressEditActivity.class);
                startActivityForResult(it, 1);
                break;
            case R.id.btn_head_right:
                // No pageFlag extra is sent, so the new page opens with the default 0, the
                // management page.
                it = new Intent(RecvAddressManageActivity.this, RecvAddressManageActivity.class);
                startActivityForResult(it, 2);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView, which builds the header and row behaviour from it.
        pageFlag = this.getIntent().getIntExtra("pageFlag", 0);//0-管理地址,1-保存选中地址
        initView(R.layout.activity_recvaddressmanage);
    }

    @Override
    protected void volleyResult(ResultBean result) {
        super.volleyResult(result);
        LoadingDialog.dismiss();

        ResponseParser rp = new ResponseParser();
        rp.handleResult(this, result);
        // A failed response changes nothing locally and only rebinds the rows to their stored state.
        if (rp.getState() != 1) {
            refreshList();
            IntentNavigator.showActionDialog(RecvAddressManageActivity.this, rp);
            return;
        }
        switch (result.getFlag()) {
            case 0:
                // Every flag is cleared before the selected row is marked, so exactly one address
                // is the default. For example, with three addresses, the default at 0 and
                // selectedPos 2, the flags end as 0, 0, 1, and default_RecvAddress points to row
                // 2.
                for (int i = 0; i < AppValue.list_recvAddress.size(); i++) {
                    AppValue.list_recvAddress.get(i).setIsDefault(0);
                }
                AppValue.default_RecvAddress = AppValue.list_recvAddress.get(selectedPos);
                AppValue.list_recvAddress.get(selectedPos).setIsDefault(1);
                break;
            case 1:
                // Removing at selectedPos shifts later rows up, and the re-copy below keeps
                // `addresses` aligned with the shared list.
                AppValue.list_recvAddress.remove(selectedPos);
                break;
            default:
                // Unknown flags return without reloading the list.
                return;
        }
        // The shared list is copied back into the adapter's list so the rows reflect the change
        // just applied.
        addresses.clear();
        addresses.addAll(AppValue.list_recvAddress);
        refreshList();
    }
}
