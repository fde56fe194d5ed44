/*
 * Posts the release form as one multipart request on a background thread and reports the outcome
 * through activity.handler. The parts are the request code, the flag, every entry of
 * activity.params as text, and each picture item with count 1 as a file named pic0, pic1 and so
 * on. The result is 1 only when the HTTP status is 200 and the reply's rstate is 1; any other
 * status or reply, and any exception, sends 0.
 */
package com.galbedor.powerhelp.activity;

import com.galbedor.powerhelp.AppConstants;
import com.galbedor.powerhelp.model.SimpleInfo;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 上传发布信息和新加的图片(multipart)，结果交给 activity.handler：1 成功，0 失败
 */
class UploadThread extends Thread {

	final ReleaseEditActivity activity;
	private final int flag;

	UploadThread(ReleaseEditActivity activity, int flag) {
		this.activity = activity;
		this.flag = flag;
	}

	@Override
	public void run() {
		PostMethod post = new PostMethod(AppConstants.SERVER_URL);
		int what = 0;
		try {
			List<Part> parts = new ArrayList<Part>();
			parts.add(new StringPart("rcode", "701", "UTF-8"));
			parts.add(new StringPart("flag", flag + "", "UTF-8"));
			for (Map.Entry<String, Object> param : activity.params.entrySet()) {
				parts.add(new StringPart(param.getKey(), String.valueOf(param.getValue()), "UTF-8"));
			}
			int n = 0;
			// Items with other counts are skipped and do not advance n, so counts 2,1,1 give pic0
			// and pic1.
			for (SimpleInfo item : activity.picItems) {
				if (item.getCount() == 1) {
					parts.add(new FilePart("pic" + n++, new File(item.getName())));
				}
			}
			post.setRequestEntity(new MultipartRequestEntity(parts.toArray(new Part[parts.size()]), post.getParams()));
			if (new HttpClient().executeMethod(post) == 200
					&& new JSONObject(post.getResponseBodyAsString()).getInt("rstate") == 1) {
				what = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			post.releaseConnection();
		}
		activity.handler.sendEmptyMessage(what);
	}
}
