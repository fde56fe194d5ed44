/*
 * Serializable entry with an id, louType and name, plus select and auth flags that start false;
 * being Serializable, it can be put in a Bundle or Intent extra.
 */
package com.galbedor.managepro.data;

import java.io.Serializable;

/**
 * 小区 / 楼号 / 门号
 */
public class Buildings implements Serializable {
	private int id;
	private int louType;
	private String name;
	/**
	 * select is a mutable flag stored on the entry itself, so it travels with the object.
	 */
	private boolean select;
	private boolean auth;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLouType() {
		return louType;
	}

	public void setLouType(int louType) {
		this.louType = louType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public boolean isAuth() {
		return auth;
	}

	public void setAuth(boolean auth) {
		this.auth = auth;
	}
}
