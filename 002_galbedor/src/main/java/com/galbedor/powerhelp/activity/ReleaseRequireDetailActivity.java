/*
 * Shows the purchase request passed in the modifyRelease extra, with its content and date. The
 * delete button sends request 722. After a status 1 reply, a confirmation dialog handled by
 * ReleaseRequireDetailDialogClickListener is shown.
 */
package com.galbedor.powerhelp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.base.BaseActivity;
import com.galbedor.powerhelp.model.CommentInfo;
import com.galbedor.powerhelp.model.PagedResult;
import com.galbedor.powerhelp.model.ResponseWrapper;
import com.galbedor.managepro.view.ConfirmDialog;
import com.galbedor.powerhelp.util.ToastUtil;
import com.galbedor.managepro.view.LoadingDialog;

/**
 * 求购详情
 */
public class ReleaseRequireDetailActivity extends BaseActivity {

	private CommentInfo require;

	@Override
	public void initView(int layoutId) {
		super.initView(layoutId);
		setHeadBack("求购详情");
		((TextView) findViewById(R.id.releaserequiredetail_content)).setText(require.getContent());
		((TextView) findViewById(R.id.releaserequiredetail_time)).setText(ToastUtil.formatDate(require.getTitle(), "yyyy-MM-dd"));
		// The date shown above comes from the title, which the list screen fills with the upload
		// time.
		setListener(findViewById(R.id.releaserequiredetail_del));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.releaserequiredetail_del) {
			LoadingDialog.show(this, "");
			requestVolley("722", 0, new String[][] { { "", require.getId() + "" } }, false, true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initView, which reads its content and title.
		require = (CommentInfo) getIntent().getSerializableExtra("modifyRelease");
		initView(R.layout.activity_releaserequiredetail);
	}

	@Override
	protected void volleyResult(ResponseWrapper rw) {
		super.volleyResult(rw);
		// Dismissed before parsing so it also closes when the delete fails.
		LoadingDialog.dismiss();
		PagedResult result = new PagedResult();
		result.parse(this, rw);
		if (result.getStatus() == 1) {
			ConfirmDialog.show(this, "删除成功", new ReleaseRequireDetailDialogClickListener(this));
		}
	}
}
