/*
 * Shows a list of past payment records fetched from the server and opens a detail screen when a
 * record is tapped. onCreate inflates the layout, shows a loading dialog and sends request F0003.
 * volleyResult dismisses the dialog, checks the response state, parses the JSON array into
 * CostData objects with nested ListSelect line items, and calls bindCostList. The adapter, the
 * parser and onItemClick all share one costDataList instance, so it is cleared and refilled rather
 * than replaced. The header back button sets result code 1 before finishing.
 */
package com.galbedor.managepro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.BindingListAdapter;
import com.galbedor.managepro.adapter.CommonViewHolder;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.CostData;
import com.galbedor.managepro.data.ListSelect;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.view.ListViewOnScroll;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CostHisActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    private TextView headTitle;
    private ImageButton headBack;

    private ListView costList;

    /**
     * Created on the first successful response and reused afterwards. The adapter keeps this exact
     * reference, so replacing the list object would leave the adapter showing stale rows.
     */
    private List<CostData> costDataList;
    private BindingListAdapter<CostData> costAdapter;

    /**
     * The first call creates the adapter over costDataList and attaches it. Later calls only
     * notify it, which works because volleyResult refills the same list instance.
     */
    private void bindCostList(){
        if (costAdapter == null){
            costAdapter = new BindingListAdapter<CostData>(this,costDataList,R.layout.item_cost_history) {
                @Override
                public void bindView(CommonViewHolder holder, CostData data, int pos) {
                    TextView title = holder.findView(R.id.item_cost_detail_title);
                    TextView circle = holder.findView(R.id.item_cost_detail_circle);
                    TextView ys = holder.findView(R.id.item_cost_detail_ys);
                    TextView sj = holder.findView(R.id.item_cost_detail_sj);
                    Button btn = holder.findView(R.id.item_cost_detail_edit);

                    title.setText("缴费单号:" + data.getCode());
                    circle.setText("缴费时间:" + data.getPayTime());
                    ys.setText("总计金额:" + data.getPayFee());
                    // The history view does not use the actual-amount line or the edit button of
                    // the shared row layout, so both are hidden.
                    sj.setVisibility(View.GONE);
                    btn.setVisibility(View.GONE);
                    // Each payment row holds its own nested list of line items, which is bound
                    // again on every bindView call.
                    ListViewOnScroll lv = holder.findView(R.id.item_cost_detail_list);
                    bindItemList(lv,data.getItemList());
                }
            };
            costList.setAdapter(costAdapter);
        }else{
            CommonUtils.debugLog("刷新listView");
            costAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Builds a fresh adapter for one payment's line items each time a row is bound, so a recycled
     * row never keeps the previous record's items. The per-item selector view is hidden, and only
     * the name and subtotal show.
     */
    private void bindItemList(ListViewOnScroll lv,List<ListSelect> selectDatas){
        BindingListAdapter<ListSelect> adapter = new BindingListAdapter<ListSelect>(this,selectDatas,R.layout.item_propertypay_listitem) {
            @Override
            public void bindView(CommonViewHolder holder, ListSelect listSelect, int pos) {
                TextView title = holder.findView(R.id.item_propertypay_listitem_title);
                TextView select = holder.findView(R.id.item_propertypay_listitem_ys);
                TextView ye = holder.findView(R.id.item_propertypay_listitem_ye);
                select.setVisibility(View.GONE);
                title.setText(listSelect.getName());
                // Concatenating with an empty string turns the double total into text, for example
                // 12.5 shows as "12.5".
                ye.setText("" + listSelect.getTotalMoney() );
            }
        };
        lv.setAdapter(adapter);
    }

    @Override
    public void initView(int id) {
        super.initView(id);

        headTitle = findViewById(R.id.head_title);
        headTitle.setText("缴费历史");
        headBack = findViewById(R.id.head_back);
        // The activity itself handles the click, and onClick routes head_back.
        headBack.setOnClickListener(this);

        costList = findViewById(R.id.costhis_list);
        costList.setOnItemClickListener(this);

    }

    @Override
    public void onClick(View v) {
        CommonUtils.debugLog("获取点击");
        super.onClick(v);
        switch (v.getId()){
            case R.id.head_back:
                // Whoever started this screen for a result gets result code 1 when the user leaves
                // through the header back button.
                setResult(1);
                CostHisActivity.this.finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView(R.layout.activity_costhis);
        LoadingDialog.show(CostHisActivity.this, "");

        // The 0 passed here is the flag that the case 0 branch of volleyResult handles. The null
        // means no request parameters are sent.
        requestVolley("F0003",0,null,false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        Intent intent = new Intent(CostHisActivity.this,CostDetailActivity.class);
        Bundle bundle = new Bundle();
        // pos indexes costDataList directly, which holds because the adapter was built on that
        // same list. CostData must be Serializable to go into the bundle.
        bundle.putSerializable("data", costDataList.get(pos));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void volleyResult(ResultBean resultBean) {
        super.volleyResult(resultBean);
        // Dismissed before any state check, so the dialog also closes on failed responses.
        LoadingDialog.dismiss();

        ResponseParser result = new ResponseParser();
        result.handleResult(this,resultBean);
        // Any state other than 1 is handed to the action dialog, and the body is not parsed.
        if(result.getState() != 1){
            IntentNavigator.showActionDialog(this,result);
            return;
        }

        CommonUtils.debugLog("返回数据:" + resultBean.getStr_result());
        switch (resultBean.getFlag()){
            case 0:
                try{
                    JSONObject json = new JSONObject(resultBean.getStr_result());
                    String msg = json.getString("msg");
                    // Only the msg value "ok" is parsed. Any other message text is shown to the
                    // user as a toast.
                    if(msg.equals("ok")){

                        // Both data and each record's detail arrive as strings that hold JSON
                        // arrays, so they are read with getString and parsed a second time.
                        JSONArray jsonArray = new JSONArray(json.getString("data"));

                        if(costDataList == null){
                            costDataList = new ArrayList<>();
                        }else{
                            costDataList.clear();
                        }

                        // Every field is read with a strict getter. If any record lacks code,
                        // payfee, voucherId, vouchername, paytime or detail, the read throws into
                        // the catch below, which shows a data-error toast instead of binding.
                        for(int i = 0;i < jsonArray.length(); i++){
                            JSONObject jb = jsonArray.getJSONObject(i);
                            CostData costData = new CostData();

                            costData.setCode(jb.getString("code"));
                            costData.setPayFee(jb.getDouble("payfee"));
                            costData.setVoucherId(jb.getInt("voucherId"));
                            costData.setVoucherName(jb.getString("vouchername"));
                            costData.setPayTime(jb.getString("paytime"));

                            JSONArray jd = new JSONArray(jb.getString("detail"));

                            // Collects this record's line items from detail, each with its name
                            // and subtotal.
                            List<ListSelect> userCarList = new ArrayList<>();
                            for(int j = 0; j < jd.length(); j++){
                                ListSelect selectData = new ListSelect();
                                selectData.setName(jd.getJSONObject(j).getString("name"));
                                selectData.setTotalMoney(jd.getJSONObject(j).getDouble("subtotal"));
                                userCarList.add(selectData);
                            }
                            costData.setItemList(userCarList);

                            costDataList.add(costData);
                        }
                        bindCostList();
                    }else{
                        CommonUtils.showToast(this,msg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    CommonUtils.showToast(this,"数据异常");
                }
                break;
        }
    }
}
