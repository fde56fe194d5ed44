/*
 * Serializable record of a nearby place: name, category name, address, phone, distance text,
 * description and a list of picture addresses. id can be set but has no getter here.
 */
package com.galbedor.managepro.data;

import java.io.Serializable;
import java.util.List;

/**
 * 周边
 */
public class Surround implements Serializable {
	private int id;
	private String name;
	private String sortName;
	private String address;
	private String tel;
	/**
	 * distance is text, not a number, so sorting places by it needs parsing first.
	 */
	private String distance;
	private String description;
	/**
	 * pics is held by reference: getPics returns the very list setPics received, so edits through
	 * either reach this object.
	 */
	private List<String> pics;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<String> getPics() {
		return pics;
	}

	public void setPics(List<String> pics) {
		this.pics = pics;
	}
}
