/*
 * Builds a customer-service chat screen where sending is local only. sendText adds the
 * smiley-converted text to MessageAdapter and scrolls through RefreshSelectLastRunnable, with no
 * network call in this class. Below the input sit an emoji grid and a more area that shows either
 * buttons or shortcut texts. The emoji and more buttons each hide the keyboard and the other
 * panel. Small listener classes that receive this activity handle touches, input focus and
 * shortcuts, so most fields are package-visible. orderType comes from the "chatFlag" extra and,
 * when non-zero, adds a button to view the order.
 */
package com.galbedor.powerhelp.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.easemob.helpdeskdemo.adapter.ExpressionAdapter;
import com.easemob.helpdeskdemo.adapter.MessageAdapter;
import com.easemob.helpdeskdemo.utils.SmileUtils;
import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.base.BaseActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 客服聊天(chatFlag 10/11/13 维修, 20 工程, 30 在线咨询)
 */
public class ChatActivity extends BaseActivity {

	int orderType;
	MessageAdapter messageAdapter;
	EditText inputEdit;
	View inputBar, moreLayout, emojiLayout, emojiNormalView, emojiCheckedView, buttonLayout, shortcutLayout, speakButton;
	// 语音录制动画(AnimationFrameHandler)：客服替身只收发文字，没有录音
	ImageView recordAnimImage;
	Drawable[] recordAnimFrames;
	private ListView messageList;

	void sendText() {
		String text = inputEdit.getText().toString();
		// Text of only whitespace is rejected, but accepted text is added untrimmed.
		if (text.trim().length() > 0) {
			messageAdapter.add(SmileUtils.getSmiledText(this, text));
			inputEdit.setText("");
			// Posted so the scroll runs after the current UI work has handled the new row.
			messageList.post(new RefreshSelectLastRunnable(this));
		}
	}

	void hideKeyboard() {
		// With no focused view there is no window token, so there is no keyboard to hide.
		View focus = getCurrentFocus();
		if (focus != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					focus.getWindowToken(), 0);
		}
	}

	private void showEmoji(boolean show) {
		emojiLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		// INVISIBLE rather than GONE keeps the space, so the two emoji icons swap in place.
		emojiNormalView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
		emojiCheckedView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void initView(int layoutId) {
		super.initView(layoutId);
		setHeadBack("在线客服");
		// Without a chatFlag extra orderType is 0 and no order button is shown.
		if (orderType != 0) {
			setHeadRBtn("查看订单");
			findViewById(R.id.head_btn_right2).setOnClickListener(new OrderTypeClickListener(this));
		}
		messageList = (ListView) findViewById(R.id.chat_list);
		messageAdapter = new MessageAdapter(this, messageList);
		messageList.setAdapter(messageAdapter);
		messageList.setOnTouchListener(new TouchHidePanelsListener(this));

		inputBar = findViewById(R.id.chat_inputbar);
		inputEdit = (EditText) findViewById(R.id.chat_input);
		inputEdit.setOnClickListener(new InputBarClickListener(this));
		inputEdit.setOnFocusChangeListener(new InputBarFocusListener(this));
		speakButton = findViewById(R.id.chat_speak);
		moreLayout = findViewById(R.id.chat_more);
		buttonLayout = findViewById(R.id.chat_buttons);
		shortcutLayout = findViewById(R.id.chat_shortcuts);
		emojiLayout = findViewById(R.id.chat_emoji);
		emojiNormalView = findViewById(R.id.chat_emoji_normal);
		emojiCheckedView = findViewById(R.id.chat_emoji_checked);

		List<String> names = new ArrayList<String>();
		// One grid cell per public field of SmileUtils, in the order getFields returns them, which
		// Java does not fix; the delete cell is appended last.
		for (Field field : SmileUtils.class.getFields()) {
			names.add(field.getName());
		}
		names.add("delete_expression");
		ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, names);
		GridView emojiGrid = (GridView) findViewById(R.id.chat_emoji_grid);
		emojiGrid.setAdapter(expressionAdapter);
		emojiGrid.setOnItemClickListener(new ExpressionClickListener(this, expressionAdapter));

		findViewById(R.id.chat_text_color).setOnClickListener(new ColorTextClickListener(this));
		findViewById(R.id.chat_text_kuaidi).setOnClickListener(new ExpressTextClickListener(this));
		findViewById(R.id.chat_text_fahuo).setOnClickListener(new ShipTextClickListener(this));
		findViewById(R.id.chat_text_weight).setOnClickListener(new WeightTextClickListener(this));
		setListener(emojiNormalView, emojiCheckedView, findViewById(R.id.chat_btn_more),
				findViewById(R.id.chat_btn_shortcut), findViewById(R.id.chat_btn_send));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.chat_emoji_normal:
			hideKeyboard();
			moreLayout.setVisibility(View.GONE);
			showEmoji(true);
			break;
		case R.id.chat_emoji_checked:
			showEmoji(false);
			break;
		case R.id.chat_btn_more:
			hideKeyboard();
			showEmoji(false);
			// The same button opens and closes the more area.
			moreLayout.setVisibility(moreLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			// Opening more always shows the button set, so shortcuts shown earlier are swapped
			// back out.
			buttonLayout.setVisibility(View.VISIBLE);
			shortcutLayout.setVisibility(View.GONE);
			break;
		case R.id.chat_btn_shortcut:
			buttonLayout.setVisibility(View.GONE);
			shortcutLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.chat_btn_send:
			sendText();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderType = getIntent().getIntExtra("chatFlag", 0);
		initView(R.layout.activity_chat);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posted on every resume so the list is refreshed each time the screen returns.
		messageList.post(new RefreshRunnable(this));
	}
}
