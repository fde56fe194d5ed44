/*
 * Handles taps on the emoji grid in ChatActivity, where each grid item is a filename string. An
 * ordinary item is looked up by reflection as a field of SmileUtils, and the field's value is
 * turned into styled text and appended to the input. The delete item removes either a whole
 * bracketed emoji code or one character before the cursor. Nothing happens while speakButton is
 * visible, and any exception is caught and dropped.
 */
package com.galbedor.powerhelp.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.easemob.helpdeskdemo.adapter.ExpressionAdapter;
import com.easemob.helpdeskdemo.utils.SmileUtils;

import java.lang.reflect.Field;

/**
 * adapter中暴露的item回调
 */
class ExpressionClickListener implements OnItemClickListener{

	final ChatActivity activity;
	private final ExpressionAdapter adapter;
	ExpressionClickListener(ChatActivity activity, ExpressionAdapter adapter){
		this.activity=activity;
		this.adapter=adapter;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String filename = adapter.getItem(position);
		try {
			if (activity.speakButton.getVisibility()!=View.VISIBLE) {
				if (filename != "delete_expression") { // 不是删除键，显示表情
					// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
					Class clz = Class.forName("com.easemob.helpdeskdemo.utils.S"+"mileUtils");
					Field field = clz.getField(filename);
					activity.inputEdit.append(SmileUtils.getSmiledText(activity, (String) field.get(null)));
				} else { // 删除文字或者表情
					if (!TextUtils.isEmpty(activity.inputEdit.getText())) {

						// If the cursor is at position 0 there is nothing before it, so nothing is
						// deleted.
						int selectionStart = activity.inputEdit.getSelectionStart();
						if (selectionStart > 0) {
							String body = activity.inputEdit.getText().toString().substring(0, selectionStart);
							// This looks back to the last "[" before the cursor. For example, with
							// text "ab[x]" and the cursor at 5, tempStart is 2: "[x]" is removed
							// whole if SmileUtils knows it as a key, otherwise only "]" is
							// removed.
							int tempStart = body.lastIndexOf("[");
							if (tempStart != -1) {
								String tempStr = body.substring(tempStart,selectionStart).toString();
								if (SmileUtils.containsKey(tempStr))
									activity.inputEdit.getEditableText().delete(tempStart,selectionStart);
								else
									activity.inputEdit.getEditableText().delete(selectionStart - 1,selectionStart);
							} else {
								// With no "[" before the cursor, a single character is removed.
								activity.inputEdit.getEditableText().delete(selectionStart - 1, selectionStart);
							}
						}
					}

				}
			}
		} catch (Exception e) {}
	}
}
