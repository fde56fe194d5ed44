/*
 * Serializable goods record as the shop lists it. It carries a String price, a unit string dw, a
 * sold count, a GoodsType and a list of GoodsSpec options. ShopGoodsAdapter reads its id, name,
 * pic, price, soldNum and dw to draw each row.
 */
package com.galbedor.managepro.data;

import java.io.Serializable;
import java.util.List;

/**
 * 商品
 */
public class Goods implements Serializable {
	private int id;
	private int sortId;
	private String name;
	private String pic;
	/**
	 * price is a String, unlike the double in GoodsSpec, so it is shown exactly as received.
	 */
	private String price;
	/**
	 * dw starts as an empty string, not null, but setDw can still store null; ShopGoodsAdapter
	 * treats both null and the text "null" as blank.
	 */
	private String dw = "";
	private String notes;
	private String brand;
	private String life;
	private int soldNum;
	private String spec;
	private GoodsType type;
	private List<GoodsSpec> listSpecs;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSortId() {
		return sortId;
	}

	public void setSortId(int sortId) {
		this.sortId = sortId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDw() {
		return dw;
	}

	public void setDw(String dw) {
		this.dw = dw;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getLife() {
		return life;
	}

	public void setLife(String life) {
		this.life = life;
	}

	public int getSoldNum() {
		return soldNum;
	}

	public void setSoldNum(int soldNum) {
		this.soldNum = soldNum;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public void setType(GoodsType type) {
		this.type = type;
	}

	public List<GoodsSpec> getListSpecs() {
		return listSpecs;
	}

	public void setListSpecs(List<GoodsSpec> listSpecs) {
		this.listSpecs = listSpecs;
	}

	public enum GoodsType {
		/**
		 * Has one constant only. Java serializes enum values by name, so renaming SHOP stops
		 * stored objects from being read back.
		 */
		SHOP
	}
}
