/*
 * Keeps SharedPreferences objects keyed by name in a LinkedHashMap, which preserves insertion
 * order.
 */
package com.galbedor.managepro.base;

import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.Map;

public class SharedPrefsCache {
	Map<String, SharedPreferences> prefsByName = new LinkedHashMap<String, SharedPreferences>();
}
