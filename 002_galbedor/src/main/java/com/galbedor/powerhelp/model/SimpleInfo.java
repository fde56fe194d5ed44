package com.galbedor.powerhelp.model;

/**
 * 发布图片格: count 0 is the add cell, 1 a local file path in name, 2 a server picture url in name
 */
public class SimpleInfo {

	private int count;
	private String name = "";

	public int getCount() { return count; }
	public void setCount(int count) { this.count = count; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
