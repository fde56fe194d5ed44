package com.galbedor.powerhelp.util;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地区数据: each element of the given name in an assets xml file, as a map of its attributes.
 * The callers read the id under a blanked key (map.get("")); no attribute can have that name, so
 * the element's place in the file, from 1, is kept under it.
 */
public class XmlDataLoader {

	public static List<Map<String, String>> load(Context context, String fileName, String elementName) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		try {
			InputStream in = context.getAssets().open(fileName);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && elementName.equals(parser.getName())) {
					Map<String, String> row = new HashMap<String, String>();
					row.put("", String.valueOf(rows.size() + 1));
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						row.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					rows.add(row);
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rows;
	}

	public static List<Map<String, String>> loadList(Context context, String fileName, String elementName) {
		return load(context, fileName, elementName);
	}
}
