/*
 * Serializable description of one life service: id, title, two picture addresses, a price with its
 * unit, and three text sections. Serializable lets the whole object be written through Java
 * serialization; every field is a plain getter and setter pair.
 */
package com.galbedor.managepro.data;

import java.io.Serializable;

/**
 * 生活服务
 */
public class LifeService implements Serializable {
	private int id;
	private String title;
	private String thumbPic;
	private String basePic;
	/**
	 * price is a double, so sums can carry binary rounding, e.g. 0.1 + 0.2 gives
	 * 0.30000000000000004; round before showing a total.
	 */
	private double price;
	private String unit;
	private String explain;
	private String process;
	private String promise;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbPic() {
		return thumbPic;
	}

	public void setThumbPic(String thumbPic) {
		this.thumbPic = thumbPic;
	}

	public String getBasePic() {
		return basePic;
	}

	public void setBasePic(String basePic) {
		this.basePic = basePic;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public String getProcess() {
		return process;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	public String getPromise() {
		return promise;
	}

	public void setPromise(String promise) {
		this.promise = promise;
	}
}
