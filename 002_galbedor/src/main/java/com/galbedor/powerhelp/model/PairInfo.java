/*
 * A serializable id and name pair; the name starts as "" so an entry that was never filled reads
 * as empty rather than null.
 */
package com.galbedor.powerhelp.model;

import java.io.Serializable;

/**
 * 选择列表的条目 (province, city or type)
 */
public class PairInfo implements Serializable {

	private int id;
	private String name = "";

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
