/*
 * Holds one numbered server entry with a name, a city id, a price, an enabled flag and an info
 * text; only the id, name, city id and price can be read back.
 */
package com.galbedor.powerhelp.model;

/**
 * 编号+名称的条目: a city partner (cities list) or a goods category with its price
 */
public class OrderInfo {

	private int id;
	private String name = "";
	private int cityId;
	private double price;
	private boolean enabled;
	private String info = "";

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getNumber() { return name; }
	public void setName(String name) { this.name = name; }
	public void setNumber(String name) { this.name = name; }
	public int getCityId() { return cityId; }
	/**
	 * getCount returns the city id field, not a separate count.
	 */
	public int getCount() { return cityId; }
	public void setCityId(int cityId) { this.cityId = cityId; }
	public double getPrice() { return price; }
	public void setPrice(double price) { this.price = price; }
	/**
	 * A null Double here throws NullPointerException when it is unboxed into the price.
	 */
	public void setAmount(Double price) { this.price = price; }
	public void setValue(Double price) { this.price = price; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public void setInfo(String info) { this.info = info; }
}
