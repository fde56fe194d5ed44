/*
 * Serializable goods record passed between screens in intent extras. Setters are named after the
 * reply keys, while most getters carry unrelated names, so pair them by field: getTitle returns
 * name, getName returns sortName, getRegion returns price. String fields start empty and pics
 * starts as an empty list, so a record built without the optional keys reads back empty rather
 * than null.
 */
package com.galbedor.powerhelp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品信息 (new or second-hand goods)
 * The parsers fill it by goods key, the lists and detail screens read it under other names; each
 * setter and the getters beside it share one field.
 */
public class DetailInfo implements Serializable {

	private int id;
	private String name = "";
	private String sortName = "";
	/**
	 * topNum is read back through getCount and certified through getLevel; ShopOldDetailActivity
	 * treats a level above 0 as certified.
	 */
	private int topNum;
	private int certified;
	private String brand = "";
	private String spec = "";
	private String production = "";
	private String location = "";
	private String price = "";
	/**
	 * setPics stores the caller's list itself and getTags returns that same list, so a change made
	 * through either shows in this record.
	 */
	private List<String> pics = new ArrayList<String>();
	private String intro = "";
	private String linker = "";
	private String linkTel = "";
	private String linkAddress = "";
	private String oldNotice = "";

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getTitle() { return name; }
	public void setName(String name) { this.name = name; }
	public String getName() { return sortName; }
	public void setSortName(String sortName) { this.sortName = sortName; }
	public int getCount() { return topNum; }
	public void setTopNum(int topNum) { this.topNum = topNum; }
	public int getLevel() { return certified; }
	public void setCertified(int certified) { this.certified = certified; }
	public String getSubtitle() { return brand; }
	public void setBrand(String brand) { this.brand = brand; }
	public String getPhone() { return spec; }
	public void setSpec(String spec) { this.spec = spec; }
	public String getAddress() { return production; }
	public void setProduction(String production) { this.production = production; }
	public String getCity() { return location; }
	public void setLocation(String location) { this.location = location; }
	public String getRegion() { return price; }
	public void setPrice(String price) { this.price = price; }
	public List<String> getTags() { return pics; }
	public void setPics(List<String> pics) { this.pics = pics; }
	public String getDetail() { return intro; }
	public void setIntro(String intro) { this.intro = intro; }
	public String getRemark() { return linker; }
	public void setLinker(String linker) { this.linker = linker; }
	/**
	 * getExtra is the contact phone; ShopOldDetailActivity dials it and checks its length, so it
	 * must stay non-null.
	 */
	public String getExtra() { return linkTel; }
	public void setLinkTel(String linkTel) { this.linkTel = linkTel; }
	public String getPhoto() { return linkAddress; }
	public void setLinkAddress(String linkAddress) { this.linkAddress = linkAddress; }
	public String getOldNotice() { return oldNotice; }
	public void setOldNotice(String oldNotice) { this.oldNotice = oldNotice; }
}
