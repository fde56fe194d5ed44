/*
 * Mutable cart line held as plain fields, with nothing here checking values, so num or price may
 * be zero or negative and listBtns may be null. A line joins the item's text fields with a double
 * price, a count, booking fields and a list of Items.
 */
package com.galbedor.managepro.data;

import java.util.List;

/**
 * 购物车商品
 */
public class Cart {
	private int id;
	private String name;
	private String specname;
	private String pic;
	/**
	 * price is a double here, unlike the String price of Goods.
	 */
	private double price;
	private int num;
	private String orderNote;
	private String yyTime;
	private int yytimeid;
	/**
	 * listBtns stays null until setListBtns runs; the setter stores the given list reference
	 * itself.
	 */
	private List<Items> listBtns;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSpecname() {
		return specname;
	}

	public void setSpecname(String specname) {
		this.specname = specname;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getOrderNote() {
		return orderNote;
	}

	public void setOrderNote(String orderNote) {
		this.orderNote = orderNote;
	}

	public String getYyTime() {
		return yyTime;
	}

	public void setYyTime(String yyTime) {
		this.yyTime = yyTime;
	}

	public int getYytimeid() {
		return yytimeid;
	}

	public void setYytimeid(int yytimeid) {
		this.yytimeid = yytimeid;
	}

	public List<Items> getListBtns() {
		return listBtns;
	}

	public void setListBtns(List<Items> listBtns) {
		this.listBtns = listBtns;
	}
}
