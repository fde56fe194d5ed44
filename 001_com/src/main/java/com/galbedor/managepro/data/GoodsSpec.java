/*
 * Serializable spec option with an id, a name and a price held as a double, while Goods keeps its
 * price as a String.
 */
package com.galbedor.managepro.data;

import java.io.Serializable;

/**
 * 商品规格
 */
public class GoodsSpec implements Serializable {
	private int id;
	private String name;
	private double price;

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

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
