/*
 * Read-only notification with a type code and content; no setters exist.
 */
package com.galbedor.managepro.data;

/**
 * 通知
 */
public class NotifyEntity {
	private int type;
	private String content;

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}
}
