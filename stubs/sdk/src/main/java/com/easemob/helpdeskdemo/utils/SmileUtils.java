// Stand-in for the easemob helpdesk demo's SmileUtils. Each emoji is a public static String field named after the emoji's
// file name and holding its text key ("[...]"); the chat reads the fields by reflection. The app's code and assets name
// no emoji, so none is declared here; containsKey reads whatever fields there are. Without pictures (a plain jar has
// none) getSmiledText leaves the text as it is.
package com.easemob.helpdeskdemo.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

import java.lang.reflect.Field;

public class SmileUtils {

	public static Spannable getSmiledText(Context context, CharSequence text) {
		return new SpannableString(text);
	}

	public static boolean containsKey(String key) {
		for (Field field : SmileUtils.class.getFields()) {
			try {
				if (key.equals(field.get(null))) {
					return true;
				}
			} catch (IllegalAccessException e) {
			}
		}
		return false;
	}
}
