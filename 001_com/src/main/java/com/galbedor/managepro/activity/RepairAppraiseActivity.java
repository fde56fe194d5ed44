/*
 * Rating screen for a finished repair order that arrives in the Intent as the serializable extra
 * "repair". The worker's photo, name, code and note from that order are shown at the top, and four
 * rating bars default to 5 stars. Submitting sends the order id and code, the four ratings and the
 * trimmed comment text in one request with flag 0. When the reply parses with state 1, a success
 * dialog finishes the screen with RESULT_OK.
 */
package com.galbedor.managepro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galbedor.managepro.R;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.Repair;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.ImageOptions;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.view.ConfirmDialog;
import com.galbedor.managepro.view.LoadingDialog;

public class RepairAppraiseActivity extends BaseActivity {
    /**
     * Assigned in onCreate before initView so the header can be filled; if the extra is missing it
     * stays null and the header fields are left empty.
     */
    private Repair repair;

    private ImageView icon;// 头像
    private TextView nameText;
    private TextView codeText;
    private TextView introText;
    private RatingBar speedRating;
    private RatingBar qualityRating;// 维修效果
    private RatingBar skillRating;// 维修态度
    private RatingBar attitudeRating;// 现场卫生
    private EditText contentEdit;
    private Button submitButton;

    @Override
    public void initView(int resId) {
        super.initView(resId);
        setHeadBack(true);
        setHeadTitle("评价");

        icon = (ImageView) findViewById(R.id.repairappraise_icon);
        nameText = (TextView) findViewById(R.id.repairappraise_name);
        codeText = (TextView) findViewById(R.id.repairappraise_code);
        introText = (TextView) findViewById(R.id.repairappraise_intro);
        speedRating = (RatingBar) findViewById(R.id.repairappraise_fysd);
        // Each bar starts at 5, so any the user does not touch is submitted as 5.0.
        speedRating.setRating(5);
        qualityRating = (RatingBar) findViewById(R.id.repairappraise_wxxg);
        qualityRating.setRating(5);
        skillRating = (RatingBar) findViewById(R.id.repairappraise_wxtd);
        skillRating.setRating(5);
        attitudeRating = (RatingBar) findViewById(R.id.repairappraise_xcws);
        attitudeRating.setRating(5);
        submitButton = (Button) findViewById(R.id.repairappraise_confirm);
        submitButton.setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.repairappraise_content);

        // Image loading uses the shared ImageLoader singleton with options from ImageOptions,
        // which load the picture in the background.
        if(repair!=null){
            ImageLoader.getInstance().displayImage(repair.getAcceptHead(), icon, ImageOptions.createOptions(false));
            nameText.setText(repair.getAcceptName());
            codeText.setText(repair.getAcceptCode());
            introText.setText(repair.getAcceptNotic());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which reads repair to fill the header.
        repair = (Repair) getIntent().getSerializableExtra("repair");// 待评价的报修数据
        initView(R.layout.activity_repairappraise);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            default:
                break;
            case R.id.repairappraise_confirm:// 提交评价
                // Ratings are floats and are sent as Java float strings, so 4.5 stars becomes
                // "4.5" and 5 becomes "5.0".
                float fysdf = speedRating.getRating();
                float wxxgf = qualityRating.getRating();
                float wxtdf = skillRating.getRating();
                float xcwsf = attitudeRating.getRating();
                String content = contentEdit.getText().toString().trim();
                LoadingDialog.show(this, "");
                // The id is turned into text by concatenation; every value is sent as a string
                // pair.
                requestVolley("N0066", 0, new String[][]{
                        {"id", repair.getId() + ""},
                        {"code", repair.getCode()},
                        {"fysd", fysdf + ""},
                        {"wxxg", wxxgf + ""},
                        {"wxtd", wxtdf + ""},
                        {"xcws", xcwsf + ""},
                        {"suggest", content}
                }, false);
                break;
        }
    }

    @Override
    protected void volleyResult(ResultBean result) {
        super.volleyResult(result);
        LoadingDialog.dismiss();
        ResponseParser parser = new ResponseParser();
        parser.handleResult(this, result);
        // Any state other than 1 is passed to IntentNavigator.showActionDialog, so no success
        // dialog appears for a rejected submission.
        if (parser.getState() != 1) {
            IntentNavigator.showActionDialog(this, parser);
            return;
        }
        switch (result.getFlag()) {
            case 0:// 提交评价
                try {
                    CommonUtils.showNoticeDialog(RepairAppraiseActivity.this, "评价成功",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ConfirmDialog.dismiss();
                                    // The caller gets RESULT_OK with no data, only once the user
                                    // confirms the dialog.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                } catch (Exception e) {
                    CommonUtils.showNoticeDialog(RepairAppraiseActivity.this, "评价失败,请重试",
                            null);
                }
                break;
        }
    }
}
