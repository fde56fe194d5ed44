/*
 * Loads one feedback entry by id and shows its text and publish time, plus the reply if it has
 * been answered. onCreate reads the id extra and builds the views, then requestDetail sends
 * request N0022 with that id. volleyResult checks the response state, fills a DocuBean from the
 * first element of the returned data array, and calls bindDetail to copy it into the views. The
 * header back button simply finishes.
 */
package com.galbedor.managepro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.DocuBean;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedBackDetail extends BaseActivity implements View.OnClickListener{
    private TextView headTitle;
    private ImageButton headBack;

    private TextView titleView;
    private TextView contentView;
    private TextView pubtimeView;
    private TextView replyContentView;
    private TextView replyTimeView;
    private TextView handlerNameView;
    private TextView arriveTimeView;
    private TextView contactPhoneView;

    /**
     * Taken from the "id" intent extra, is 0 when the extra is absent, and is sent as is.
     */
    private int docId = 0;

    /**
     * Stays null until a response is parsed, and bindDetail returns early while it is null.
     */
    private DocuBean detail;

    /**
     * Only the value 3 reveals the arrival-time and phone rows in bindDetail.
     */
    private int status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        docId = getIntent().getIntExtra("id",0);
        initView(R.layout.activity_feed_back_detail);
        requestDetail(0);
    }

    private  void  bindDetail(){
        if (detail == null){
            return;
        }
        // For an unanswered entry, only this button's label changes, and the reply views keep
        // their layout contents.
        Button btnReshow = findViewById(R.id.feedback_detail_reshow);
        titleView.setText(detail.getName());
        contentView.setText(detail.getContent());
        pubtimeView.setText(detail.getPubtime());

        if(!detail.isRe()){
            btnReshow.setText("未回复");
        }else {
            replyContentView.setText(detail.getRecontent());
            replyTimeView.setText("回复时间: " + detail.getRetime());

            // The literal text "null" is treated as absent, since org.json's getString turns a
            // JSON null into that string.
            if(detail.getReName() != null && !detail.getReName().equals("null")){
                handlerNameView.setText("受理人: " + detail.getReName());
            }else{
                handlerNameView.setVisibility(View.GONE);
            }


            // Arrival time and contact phone apply only when status is 3. For any other status
            // both rows are hidden.
            if(status == 3){
                arriveTimeView.setText("预计到达现场时间:" + detail.getRpretime());
                contactPhoneView.setText("联系电话:" + detail.getRetel());
            }else {
                arriveTimeView.setVisibility(View.GONE);
                contactPhoneView.setVisibility(View.GONE);
            }
        }
    }


    private void requestDetail(int number) {
        // Only number 0 is handled, and any other value does nothing.
        switch (number){
            case 0:
                LoadingDialog.show(this, "");
                // Parameters are passed as key/value pairs. Here the single pair is the id,
                // formatted as a string.
                String[][] request = {
                        {"id", "" + docId}
                };
                // Flag 0 ties this request to the case 0 branch in volleyResult.
                requestVolley("N0022", 0, request, false);
                break;

        }
    }

    @Override
    public void initView(int id) {
        super.initView(id);
        headTitle = findViewById(R.id.head_title);
        headTitle.setText("建议详情");
        headBack = findViewById(R.id.head_back);
        headBack.setOnClickListener(this);

        titleView = findViewById(R.id.feedback_detail_title);
        contentView = findViewById(R.id.feedback_detail_content);
        pubtimeView = findViewById(R.id.feedback_detail_fubtime);
        replyContentView = findViewById(R.id.feedback_detail_rcontent);
        replyTimeView = findViewById(R.id.feedback_detail_retime);
        handlerNameView = findViewById(R.id.feedbac_detail_rname);
        arriveTimeView = findViewById(R.id.feedbac_detail_rpretime);
        contactPhoneView = findViewById(R.id.feedbac_detail_rpretel);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.head_back:
                FeedBackDetail.this.finish();
                break;
        }
    }

    @Override
    protected void volleyResult(ResultBean resultBean) {
        super.volleyResult(resultBean);
        ResponseParser result = new ResponseParser();
        result.handleResult(this,resultBean);
        // Any state other than 1 goes to the action dialog, and the body is not parsed.
        if(result.getState() != 1){
            IntentNavigator.showActionDialog(this,result);
            return;
        }
        switch (resultBean.getFlag()){
            case 0:
                try{
                    JSONObject json = new JSONObject(resultBean.getStr_result());
                    // data is a string that holds a JSON array, and only its first element is
                    // used.
                    JSONArray jsonA = new JSONArray(json.getString("data"));
                    detail = new DocuBean();
                    if (jsonA.length() != 0){
                        detail.setId(jsonA.getJSONObject(0).getString("id"));
                        detail.setName(jsonA.getJSONObject(0).getString("title"));
                        detail.setPubtime(jsonA.getJSONObject(0).getString("pubtime"));
                        // content and recontent pass through CommonUtils.decodeUrl before they are
                        // stored, while the other fields are stored as received.
                        detail.setContent(CommonUtils.decodeUrl(jsonA.getJSONObject(0).getString("content")));
                        // isre, recontent and retime are read strictly. An entry lacking any of
                        // them throws and falls through to the load-failed dialog, even when it is
                        // unanswered.
                        detail.setRe(jsonA.getJSONObject(0).getBoolean("isre"));
                        detail.setRecontent(CommonUtils.decodeUrl(jsonA.getJSONObject(0).getString("recontent")));
                        detail.setRetime(jsonA.getJSONObject(0).getString("retime"));
                        bindDetail();
                    }else{
                        // An empty array means no entry exists for docId. detail stays an empty
                        // bean, and no view is filled.
                        CommonUtils.showNoticeDialog(this,"数据不存在", null);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    CommonUtils.showNoticeDialog(this,"数据加载失败", null);
                }
                break;
        }
    }
}
