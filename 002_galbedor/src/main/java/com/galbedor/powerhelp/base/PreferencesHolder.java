/*
 * Holds an insertion-ordered map from string keys to SharedPreferences instances; the map starts
 * empty.
 */
package com.galbedor.powerhelp.base;

import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 对SharedPreferences进行二次封装
 */
public class PreferencesHolder {
	Map<String, SharedPreferences> preferences = new LinkedHashMap<String, SharedPreferences>();
}
