/*
 * Specification row with public fields; only name, price and stoke have getters, and nothing is
 * checked.
 */
package com.galbedor.managepro.data;

/**
 * 生活服务商品规格
 */
public class LivesItemSpec {
	public int id;
	public int itemId;
	public String name;
	public double price;
	public int isok;
	public int stoke;

	public String getName() {
		return name;
	}

	public double getPrice() {
		return price;
	}

	public int getStoke() {
		return stoke;
	}
}
