/*
 * One selectable specification of a life-service product: id, name and its own double price, each
 * with a plain getter and setter.
 */
package com.galbedor.managepro.data;

/**
 * 生活服务商品规格
 */
public class LifeServiceSpec {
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
