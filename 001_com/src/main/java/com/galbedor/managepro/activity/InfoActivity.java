/*
 * Lets the user change their nickname. The edit box is filled from AppValue.m_info, which must be
 * non-null before initView runs. On confirm, the trimmed text is sent with flag 1. When the reply
 * carries "nickname", that value is stored in m_info, RESULT_OK is returned and the screen closes.
 */
package com.galbedor.managepro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galbedor.managepro.R;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.view.LoadingDialog;

import org.json.JSONObject;

/**
 * 个人资料(修改昵称)
 */
public class InfoActivity extends BaseActivity {

    private Button confirmButton = null;
    private EditText nameEdit = null;

    @Override
    public void initView(int resId) {
        super.initView(resId);

        setHeadTitle("个人资料");
        setHeadBack(true);

        confirmButton = (Button) findViewById(R.id.info_confirm);
        confirmButton.setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.info_name);

        nameEdit.setText(AppValue.m_info.getName());
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.info_confirm:
                // Trimming makes input of only spaces count as empty, so it shows the notice and
                // sends nothing.
                String str_name = nameEdit.getText().toString().trim();
                if (str_name == null || str_name.length() == 0){
                    CommonUtils.showNoticeDialog(this, "请输入昵称", null);
                    return;
                }
                LoadingDialog.show(this,"");
                // Flag 1 is the only case volleyResult handles for this screen.
                requestVolley("N1001", 1, new String[][]{{"name", str_name}}, false);
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_info);
    }


    @Override
    protected void volleyResult(ResultBean resultBean) {
        super.volleyResult(resultBean);
        ResponseParser parser = new ResponseParser();
        parser.handleResult(this, resultBean);
        if (parser.getState() != 1) {
            IntentNavigator.showActionDialog(this, parser);
            return;
        }
        switch (resultBean.getFlag()) {
            case 1:
                try {
                    JSONObject object = parser.getJson();
                    // Success requires a "nickname" key in the parsed reply, and the name stored
                    // is the server's value rather than the typed text. A missing key and a parse
                    // exception both show the same retry notice and keep the screen open.
                    if (object.has("nickname")) {
                        AppValue.m_info.setName(object.getString("nickname"));
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        CommonUtils.showNoticeDialog(this, "昵称更改失败,请重试", null);
                    }
                } catch (Exception e) {
                    CommonUtils.showNoticeDialog(this, "昵称更改失败,请重试", null);
                }
                break;

        }
    }
}
