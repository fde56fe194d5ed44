/*
 * Lists repair records in a ListView and marks some of them as new. onCreate builds the view and
 * sends request 0. Its result in volleyResult refills the shared repairs list, refreshes the
 * adapter and then sends request 1. That response carries a comma-separated id list that sets each
 * record's new flag before a second adapter refresh. Tapping a row opens the detail screen, and
 * tapping the button on a state-2 row opens the appraisal screen; both set needRefresh so onResume
 * reloads the list on return.
 */
package com.galbedor.managepro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.BindingListAdapter;
import com.galbedor.managepro.adapter.CommonViewHolder;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.Repair;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepairHistoryActivity extends BaseActivity{

    /**
     * Backing list for the adapter; created once in initView and afterwards only cleared and
     * refilled, because the adapter keeps this exact instance.
     */
    private List<Repair> repairs;
    private ListView listView;
    /**
     * Ids parsed from the flag-1 response; reused across responses by clearing rather than
     * reallocating.
     */
    private List<Integer> newRepairIds;
    private BindingListAdapter<Repair> adapter;
    /**
     * Set when another screen is opened from here so the next onResume reloads; it starts false,
     * so the first onResume after onCreate does not send a second load.
     */
    private boolean needRefresh = false;
    /**
     * Builds the adapter on the first call only; later calls just notify it, so the rows always
     * show whatever is currently in repairs.
     */
    private void updateAdapter(){
        if(adapter==null){
            adapter = new BindingListAdapter<Repair>(RepairHistoryActivity.this,repairs
                    ,R.layout.list_item_repairhistory) {
                @Override
                public void bindView(CommonViewHolder holder, final Repair repair, final int position) {
                    TextView tvState = (TextView) holder.findView(R.id.item_repairhistory_state);
                    String state = "";
                    // Maps states 0 to 3 onto a status label; any other value leaves the label
                    // empty.
                    switch (repair.getState()){
                        case 0:
                            state= "未受理";
                            break;
                        case 1:
                            state= "已受理";
                            break;
                        case 2:
                            state= "维修完毕";
                            break;
                        case 3:
                            state= "已评价";
                            break;
                    }
                    tvState.setText("维修状态: "+state);
                    ((TextView) holder.findView(R.id.item_repairhistory_uptime)).setText("报修时间:"+repair.getUpTime());
                    ((TextView) holder.findView(R.id.item_repairhistory_content)).setText("报修内容:"+repair.getContent());
                    Button button = (Button) holder.findView(R.id.item_repairhistory_pj);
                    // The button shows only for states 2 and up: state 2 gets a clickable
                    // appraisal button, any higher state a disabled one, and lower states hide it.
                    if(repair.getState()>=2){
                        button.setVisibility(View.VISIBLE);
                        button.setEnabled(true);
                        if(repair.getState()==2){
                            button.setText("待评价");
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(RepairHistoryActivity.this, RepairAppraiseActivity.class);
                                    Bundle bundle = new Bundle();
                                    // Reads the list at click time, so the record sent is whatever
                                    // sits at this position when the button is tapped.
                                    bundle.putSerializable("repair",repairs.get(position));
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    // Marks the list stale so onResume fetches it again after the
                                    // appraisal screen closes.
                                    needRefresh = true;
                                }
                            });
                        }else {
                            button.setText("已评价");
                            button.setEnabled(false);
                        }
                    }else {
                        button.setVisibility(View.GONE);
                    }
                    ImageView imageView = (ImageView) holder.findView(R.id.item_repairhistory_newflag);
                    // Both branches set the visibility so a row never keeps the flag from an
                    // earlier bind.
                    if(repair.isNew()){
                        imageView.setVisibility(View.VISIBLE);
                    }else {
                        imageView.setVisibility(View.GONE);
                    }
                }
            };
            listView.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Action 0 shows the loading dialog and fetches the full list with flag 0; action 1 fetches
     * the new-id list with flag 1 and no dialog. The flag passed to requestVolley comes back as
     * result.getFlag() and picks the branch in volleyResult.
     */
    private void request(int action){
        switch (action){
            case 0:
                LoadingDialog.show(this,"");
                requestVolley("N0065",0,null,false);
                break;
            case 1:
                // fetch the ids of records to flag as new
                requestVolley("N0038",1,new String[][]{{"type","3"}},false);
                break;
        }
    }
    @Override
    public void initView(int viewId) {
        super.initView(viewId);
        setHeadBack(true);
        setHeadTitle("维修记录");
        listView = (ListView) findViewById(R.id.repairhistory_list);
        // Must exist before updateAdapter so the adapter is bound to this instance; volleyResult
        // only clears and refills it.
        repairs = new ArrayList<>();
        updateAdapter();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RepairHistoryActivity.this, RepairHistoryDetailActivity.class);
                // Only the id is passed; the detail screen loads the full record itself.
                intent.putExtra("id",repairs.get(position).getId());
                startActivity(intent);
                needRefresh = true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before request so listView and repairs exist when the response
        // arrives.
        initView(R.layout.activity_repairhistory);
        request(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(needRefresh){
            needRefresh = false;
            request(0);
        }
    }

    @Override
    protected void volleyResult(ResultBean result) {
        super.volleyResult(result);
        LoadingDialog.dismiss();
        ResponseParser parser = new ResponseParser();
        parser.handleResult(this,result);
        if(parser.getState()!=1){
            IntentNavigator.showActionDialog(this,parser);
            return;
        }
        switch (result.getFlag()){
            case 0:
                try {
                    JSONObject json = parser.getJson();
                    if(repairs==null){
                        repairs = new ArrayList<>();
                    }else {
                        // Cleared in place rather than replaced so the adapter keeps seeing the
                        // same list.
                        repairs.clear();
                    }
                    JSONArray array = json.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        Repair repair = new Repair();
                        repair.setId(object.getInt("id"));
                        repair.setCode(object.getString("code"));
                        repair.setType(object.getInt("type"));
                        repair.setUpTime(object.getString("pubtime"));
                        repair.setState(object.getInt("state"));
                        repair.setUpName(object.getString("upname"));
                        repair.setUpTel(object.getString("uptel"));
                        // Content and reply text are URL-decoded, while the other fields are
                        // stored as received. A missing key throws and lands in the catch below,
                        // which shows a notice dialog.
                        repair.setContent(CommonUtils.decodeUrl(object.getString("content")));
                        repair.setReContent(CommonUtils.decodeUrl(object.getString("recontent")));
                        repair.setAcceptTime(object.getString("accepttime"));
                        repair.setAcceptName(object.getString("staffname"));
                        repair.setAcceptCode(object.getString("staffcode"));
                        repair.setAcceptTel(object.getString("stafftel"));
                        repair.setAcceptNotic(object.getString("staffnotic"));
                        repair.setAcceptHead(object.getString("staffimg"));
                        repair.setExpTime(object.getString("exptime"));
                        repair.setCompleteTime(object.getString("completetime"));
                        repair.setDePartName(object.getString("departname"));
                        repair.setPjTime(object.getString("pjtime"));

                        repairs.add(repair);
                    }
                    updateAdapter();
                    // The new-id request is sent only after the list is rebuilt, so its flags
                    // apply to the current records.
                    request(1);
                }catch (Exception e){
                    e.printStackTrace();
                    CommonUtils.showNoticeDialog(this, "数据异常",null);
                }
                break;
            case 1:
                JSONObject json = null;
                try {
                    // Parses the raw response string directly instead of using parser.getJson();
                    // any msg other than "ok" is ignored.
                    json = new JSONObject(result.getStr_result());
                    if(json.getString("msg").equals("ok")){
                        // data arrives as a string holding a JSON array; only the first element's
                        // ids field is read.
                        JSONArray jsonArray = new JSONArray(json.getString("data"));
                        if(newRepairIds==null){
                            newRepairIds = new ArrayList<>();
                        }else {
                            newRepairIds.clear();
                        }
                        json = jsonArray.getJSONObject(0);
                        String str_ids = json.getString("ids");
                        if(str_ids.length()>0){
                            // Example: ids "4,,9" splits into "4", "" and "9"; the empty part is
                            // skipped, giving [4, 9].
                            String[] str = str_ids.split(",");

                            for (String str_id : str) {
                                if(str_id.length()>0){
                                    newRepairIds.add(Integer.parseInt(str_id));
                                }
                            }
                        }
                        // Every record is reset, so an id absent from this response clears an
                        // earlier new mark; with [4, 9] only records 4 and 9 show the flag.
                        for (Repair repair : repairs) {
                            if(newRepairIds.contains(repair.getId())){
                                repair.setNew(true);
                            }else {
                                repair.setNew(false);

                            }
                        }

                        updateAdapter();
                    }
                } catch (Exception e) {
                    // Parse errors here are only printed; no dialog is shown.
                    e.printStackTrace();


                }
                break;
        }
    }
}
