/*
 * Mutable house record of ints, strings and two flags, where clone gives a field-by-field copy.
 * Setters without getters cover bid, sex, floor and isfz.
 */
package com.galbedor.managepro.data;

/**
 * 房产
 */
public class House implements Cloneable {
	private int uid;
	private int bid;
	private String name;
	private String sex;
	private String tel;
	private String aname;
	private String part;
	private String lou;
	private String floor;
	private String door;
	private int authtype;
	private boolean isfz;
	/**
	 * isdefault starts false and is read through isIsdefault.
	 */
	private boolean isdefault;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAname() {
		return aname;
	}

	public void setAname(String aname) {
		this.aname = aname;
	}

	public String getPart() {
		return part;
	}

	public void setPart(String part) {
		this.part = part;
	}

	public String getLou() {
		return lou;
	}

	public void setLou(String lou) {
		this.lou = lou;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getDoor() {
		return door;
	}

	public void setDoor(String door) {
		this.door = door;
	}

	public int getAuthtype() {
		return authtype;
	}

	public void setAuthtype(int authtype) {
		this.authtype = authtype;
	}

	public void setIsfz(boolean isfz) {
		this.isfz = isfz;
	}

	public boolean isIsdefault() {
		return isdefault;
	}

	public void setIsdefault(boolean isdefault) {
		this.isdefault = isdefault;
	}

	/**
	 * Object.clone copies each field; since every field is a primitive or an immutable String, the
	 * copy shares no mutable state with the original.
	 */
	@Override
	public Object clone() {
		try {
			// This cannot throw, because the class implements Cloneable, so the catch turns an
			// impossible case into an AssertionError instead of a checked exception.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
