/*
 * Serializable receiver address holding a name, phone, province, city, district, street address,
 * zip code and a default flag; the strings start as "" so parts that were never set read as empty.
 */
package com.galbedor.powerhelp.model;

import java.io.Serializable;

/**
 * 收货地址
 * Filled by setter name from the address list; the screens read the same fields under the getter
 * names beside each setter.
 */
public class SettingInfo implements Serializable {

	private int id;
	private String name = "";
	private String tel = "";
	private String province = "";
	private String city = "";
	private String district = "";
	private String address = "";
	private String zipcode = "";
	private boolean isDefault;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	/**
	 * getValue returns the phone number, and getLabel on the next pair returns the province.
	 */
	public String getValue() { return tel; }
	public void setTel(String tel) { this.tel = tel; }
	public String getLabel() { return province; }
	public void setProvince(String province) { this.province = province; }
	/**
	 * getHint returns the city, getNote the district, getExtra the street address and getKey the
	 * zip code.
	 */
	public String getHint() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getNote() { return district; }
	public void setDistricts(String district) { this.district = district; }
	public String getExtra() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getKey() { return zipcode; }
	public void setZipcode(String zipcode) { this.zipcode = zipcode; }
	/**
	 * isEnabled reports the default-address flag that setDefault stores.
	 */
	public boolean isEnabled() { return isDefault; }
	public void setDefault(boolean isDefault) { this.isDefault = isDefault; }
}
