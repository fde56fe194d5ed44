/*
 * Shows one repair record as a header plus a progress timeline. onCreate reads the id extra, finds
 * the views and requests the record with flag 0. volleyResult parses the first data element into
 * repair and calls bindDetail, which sets the icon and texts, rebuilds items from the state and
 * refreshes the adapter. The appraisal button is visible only at state 2 and opens the appraisal
 * screen with request code 1; an OK result reloads the record through the same flag-0 path. items
 * is shared between buildItems and the adapter, which holds the same instance.
 */
package com.galbedor.managepro.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.BindingListAdapter;
import com.galbedor.managepro.adapter.CommonViewHolder;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.Items;
import com.galbedor.managepro.data.Repair;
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

public class RepairHistoryDetailActivity extends BaseActivity{

    private ListViewOnScroll listView;
    /**
     * Timeline rows, newest stage first; created on the first buildItems call and later cleared in
     * place so the adapter's reference stays valid.
     */
    private List<Items> items;


    /**
     * Replaced by a new object on every load; buildItems, bindDetail and the appraisal intent all
     * read it.
     */
    private Repair repair;



    /**
     * Id from the launching intent; 0 when the extra is absent.
     */
    private int repairId=0;

    private BindingListAdapter<Items> adapter;
    private ImageView imgIcon;
    private Button btnPj;
    private ScrollView mScrollContent;
    /**
     * Adds one row per reached stage, from the latest down, so the list reads newest first; the
     * row for the current state gets type 1 and each earlier one type 0. Example: state 2 gives
     * six rows: completion (type 1), then reply, assignment, scheduling, acceptance and submission
     * (all type 0). State 3 puts the appraisal row on top as type 1. A negative state leaves the
     * list empty.
     */
    private void buildItems(){
        if(items==null){
            items = new ArrayList<>();
        }else {
            items.clear();
        }
        // States above 3 still get this row, but as type 0.
        if(repair.getState()>=3){
            Items tempItem = new Items();
            tempItem.setName("评价已完成");
            if(repair.getState()==3){
                tempItem.setType(1);
            }else {
                tempItem.setType(0);
            }
            tempItem.setContent("评价时间 : "+repair.getPjTime());
            items.add(tempItem);
        }
        if(repair.getState()>=2){
            Items tempItem = new Items();
            tempItem.setName("已完成");
            if(repair.getState()==2){
                tempItem.setType(1);
            }else {
                tempItem.setType(0);
            }
            tempItem.setContent("完成时间 : "+repair.getCompleteTime());
            items.add(tempItem);
        }
        if(repair.getState()>=1){
            Items tempItem = new Items();
            tempItem.setName("备注");
            // Of the four stage-1 rows only this reply row can be type 1; the other three are
            // always type 0.
            if(repair.getState()==1){
                tempItem.setType(1);
            }else {
                tempItem.setType(0);
            }
            // An empty reply shows a placeholder instead of a blank line.
            tempItem.setContent("回复内容: "+(repair.getReContent().length()==0?"无":repair.getReContent()));
            items.add(tempItem);
            tempItem = new Items();
            tempItem.setName("已指派");
            tempItem.setType(0);
            tempItem.setContent(repair.getDePartName()+"  "+repair.getAcceptCode()
                    +"  "+repair.getAcceptName()+"  "
                    +repair.getAcceptTel());
            items.add(tempItem);
            tempItem = new Items();
            tempItem.setName("安排中");
            tempItem.setType(0);
            tempItem.setContent("预计完成周期 : "+repair.getExpTime()+" 天");
            items.add(tempItem);
            tempItem = new Items();
            tempItem.setName("接收任务");
            tempItem.setType(0);
            tempItem.setContent("接收时间 : "+repair.getAcceptTime());
            items.add(tempItem);
        }
        if(repair.getState()>=0){
            Items tempItem = new Items();
            tempItem.setName("提交成功");
            if(repair.getState()==0){
                tempItem.setType(1);
            }else {
                tempItem.setType(0);
            }
            tempItem.setContent("提交时间 : "+repair.getUpTime());
            items.add(tempItem);
        }

    }

    private void request(int action){
        switch (action){
            case 0:
                LoadingDialog.show(this,"");
                // Sent with flag 0 so volleyResult parses a single record for this id.
                requestVolley("N0065",0,new String[][]{{"id",repairId+""}},false);
                break;
        }
    }

    /**
     * Creates the adapter over items on the first call and only notifies it afterwards; it relies
     * on buildItems having filled items first.
     */
    private void updateAdapter(){
        if(adapter==null){
            adapter = new BindingListAdapter<Items>(this,items,R.layout.list_item_repairhisotrydetail) {
                @Override
                public void bindView(CommonViewHolder holder, Items tempItem, int position) {
                    LinearLayout layout = (LinearLayout) holder.findView(R.id.repairhistorydetail_layout_content);
                    TextView textView = (TextView) holder.findView(R.id.repairhistorydetail_title);
                    TextView tvContent = (TextView) holder.findView(R.id.repairhistorydetail_content);
                    ImageView img= (ImageView) holder.findView(R.id.item_repairhistorydetail_flag);

                    String color="#fffffb";
                    // Type 1 rows get one icon, background and text colour, and every other type
                    // gets the second set; title and content always share a colour.
                    if(tempItem.getType()==1){
                        img.setImageResource(R.drawable.repair_11);
                        layout.setBackgroundResource(R.drawable.repair_14);
                        color="#fffffb";
                        textView.setTextColor(Color.parseColor("#fffffb"));
                    }else {
                        img.setImageResource(R.drawable.repair_12);
                        layout.setBackgroundResource(R.drawable.repair_13);
                        color="#7f7f7f";
                        textView.setTextColor(Color.parseColor("#7f7f7f"));
                    }
                    tvContent.setTextColor(Color.parseColor(color));
                    textView.setText(tempItem.getName());
                    tvContent.setText(tempItem.getContent());
                }
            };
            listView.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the header and timeline from repair; it needs initView to have run and repair to be
     * set.
     */
    private void bindDetail(){
        // Types 0 to 3 and 10 to 12 have their own icon. Type 4 and any unlisted value, such as 5
        // or -1, fall to the default icon, because Java matches case labels by value regardless of
        // where default sits.
        switch (repair.getType()){
            case 0:
                imgIcon.setImageResource(R.drawable.repair_2);
                break;
            case 1:
                imgIcon.setImageResource(R.drawable.repair_3);
                break;
            case 2:
                imgIcon.setImageResource(R.drawable.repair_4);
                break;
            case 3:
                imgIcon.setImageResource(R.drawable.repair_5);
                break;
            case 4:
            default:
                imgIcon.setImageResource(R.drawable.repair_6);
                break;
            case 10:
                imgIcon.setImageResource(R.drawable.repair_17);
                break;
            case 11:
                imgIcon.setImageResource(R.drawable.repair_18);
                break;
            case 12:
                imgIcon.setImageResource(R.drawable.repair_19);
                break;
        }
        TextView textView = (TextView) findViewById(R.id.repairhistorydetail_content);
        textView.setText(repair.getContent());
        textView = (TextView) findViewById(R.id.repairhistorydetail_code);
        textView.setText("维修编号："+repair.getCode());
        // buildItems must run before updateAdapter so the first adapter is built over a filled
        // list.
        buildItems();
        updateAdapter();
        // Set on every bind; a repeated call just replaces the same listener.
        btnPj.setOnClickListener(this);
        if(repair.getState()==2){
            btnPj.setVisibility(View.VISIBLE);
        }else {
            btnPj.setVisibility(View.GONE);
        }
        // Filling the list inside the ScrollView can move the scroll position; the 100 ms delay
        // lets that layout happen before returning to the top.
        mScrollContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollContent.scrollTo(0, 0);
            }
        }, 100);
    }
    @Override
    public void initView(int viewId) {
        super.initView(viewId);
        setHeadBack(true);
        setHeadTitle("进度详情");
        imgIcon = (ImageView) findViewById(R.id.repairhistorydetail_icon);
        listView = (ListViewOnScroll) findViewById(R.id.repairhistorydetail_progress);
        btnPj = (Button) findViewById(R.id.repairhistorydetail_pj);
        mScrollContent = (ScrollView) findViewById(R.id.repairhistorydetail_scrollcontent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other result codes leave the screen as it is.
        if(resultCode!=RESULT_OK){
            return;
        }
        switch (requestCode){
            case 1:
                LoadingDialog.show(this,"");
                // Reloads by the record's own id through flag 0, so the timeline and button
                // reflect the new state.
                requestVolley("N0065",0,new String[][]{{"id",repair.getId()+""}},false);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.repairhistorydetail_pj:
                Intent intent = new Intent(this, RepairAppraiseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("repair",repair);
                intent.putExtras(bundle);
                // Request code 1 is the value onActivityResult matches to reload.
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before request(0), which sends it.
        repairId = getIntent().getIntExtra("id",0);
        initView(R.layout.activity_repairhistorydetail);
        request(0);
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
                    JSONArray array = json.getJSONArray("data");
                    // Only the first element is used; an empty array throws and ends in the notice
                    // dialog below.
                    json = array.getJSONObject(0);
                    Repair repair = new Repair();
                    repair.setId(json.getInt("id"));
                    repair.setCode(json.getString("code"));
                    repair.setType(json.getInt("type"));
                    repair.setUpTime(json.getString("pubtime"));
                    repair.setState(json.getInt("state"));
                    repair.setUpName(json.getString("upname"));
                    repair.setUpTel(json.getString("uptel"));
                    repair.setContent(CommonUtils.decodeUrl(json.getString("content")));
                    repair.setReContent(CommonUtils.decodeUrl((json.getString("recontent"))));
                    repair.setAcceptTime(json.getString("accepttime"));
                    repair.setAcceptName(json.getString("staffname"));
                    repair.setAcceptCode(json.getString("staffcode"));
                    repair.setAcceptTel(json.getString("stafftel"));
                    repair.setAcceptNotic(json.getString("staffnotic"));
                    repair.setAcceptHead(json.getString("staffimg"));
                    repair.setExpTime(json.getString("exptime"));
                    repair.setDePartName(json.getString("departname"));
                    repair.setCompleteTime(json.getString("completetime"));
                    repair.setPjTime(json.getString("pjtime"));
                    // Binding happens only after every field has parsed, so a missing key shows
                    // the dialog without rebinding the views.
                    this.repair = repair;
                    bindDetail();
                }catch (Exception e){
                    e.printStackTrace();
                    CommonUtils.showNoticeDialog(this, "数据异常",null);
                }
                break;
        }
    }
}
