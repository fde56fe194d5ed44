/*
 * Mutable line of a life-service cart: its own id, the item id, name, chosen spec text, unit price
 * and quantity. itemId can be set but has no getter here.
 */
package com.galbedor.managepro.data;

/**
 * 生活服务购物车
 */
public class LifeServiceCart {
	private int id;
	private int itemId;
	private String name;
	private String spec;
	/**
	 * price is per unit; nothing here multiplies it by num, e.g. 12.5 with num 3 makes a 37.5 line
	 * only if a caller computes it.
	 */
	private double price;
	private int num;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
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
}
