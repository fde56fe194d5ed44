/*
 * Mutable record of a life-service product for listing: id, name, picture, a display price string,
 * a sold count and its list of LifeServiceSpec options.
 */
package com.galbedor.managepro.data;

import java.util.List;

/**
 * 生活服务商品
 */
public class LifeServiceItem {
	private int id;
	private String name;
	private String pic;
	/**
	 * priceShow is ready-made text, separate from the numeric price held in each spec.
	 */
	private String priceShow;
	private int soldNum;
	/**
	 * spec stays null until set, and getSpec returns the same list object it holds, so edits
	 * through that list change this item.
	 */
	private List<LifeServiceSpec> spec;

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

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPriceShow() {
		return priceShow;
	}

	public void setPriceShow(String priceShow) {
		this.priceShow = priceShow;
	}

	public int getSoldNum() {
		return soldNum;
	}

	public void setSoldNum(int soldNum) {
		this.soldNum = soldNum;
	}

	public List<LifeServiceSpec> getSpec() {
		return spec;
	}

	public void setSpec(List<LifeServiceSpec> spec) {
		this.spec = spec;
	}
}
