/*
 * Serializable record of one release: its ids, category, product text, price, pictures, review
 * result and times, release and certify states, areas and contact details. Each field is reached
 * under a release name and a second name, and the two always refer to the same data; for example
 * setPrice("80") followed by getCity() returns "80". Strings start as "" and numbers as 0.
 */
package com.galbedor.powerhelp.model;

import java.io.Serializable;

/**
 * 发布信息 (one published release)
 * ReleaseDetailActivity fills it under the release names, PayActivity under a second set of names
 * which the release list and editor read; each group of names below shares one field.
 */
public class UserInfo implements Serializable {

	/**
	 * Also read by getUserId and written by setUserId.
	 */
	private int releaseId;
	/**
	 * sortId also pairs with setLevel and getLevel.
	 */
	private int sortId;
	/**
	 * Read by getName and getTypeName and written by setName, so setName stores the category name
	 * rather than the field called name.
	 */
	private String sortName = "";
	/**
	 * Written by setPhone and read by getPhone; setName does not reach this field.
	 */
	private String name = "";
	/**
	 * brand pairs with setEmail and getEmail, spec with setAddress and getAddress, and production
	 * with setAvatar and getAvatar.
	 */
	private String brand = "";
	private String spec = "";
	private String production = "";
	/**
	 * The price is kept as text and is also reached by setCity and getCity; pics pairs with
	 * setNickname and getNickname, and intro with setGender and getGender.
	 */
	private String price = "";
	private String pics = "";
	private String intro = "";
	/**
	 * checkState pairs with setAge, checkResult with setSignature, checkId with setScore and
	 * checkTime with setBio.
	 */
	private int checkState;
	private String checkResult = "";
	private int checkId;
	private String checkTime = "";
	/**
	 * endDate pairs with setAvatarUrl and getAvatarUrl, and uptime with setTitle and getTitle.
	 */
	private String endDate = "";
	private String uptime = "";
	/**
	 * releaseState is also read by getPoints and written by setPoints.
	 */
	private int releaseState;
	/**
	 * areas is also written by setToken; location pairs with setRegion and getRegion, and
	 * oldNotice with setJob and getJob.
	 */
	private String areas = "";
	private String location = "";
	private String oldNotice = "";
	/**
	 * certifyState is also written by setRank.
	 */
	private int certifyState;
	/**
	 * linker pairs with setWebsite and getWebsite, linkTel with setCompany and getCompany, and
	 * linkAddress with setBirthday and getBirthday.
	 */
	private String linker = "";
	private String linkTel = "";
	private String linkAddress = "";

	public int getReleaseId() { return releaseId; }
	public int getUserId() { return releaseId; }
	public void setReleaseId(int releaseId) { this.releaseId = releaseId; }
	public void setUserId(int releaseId) { this.releaseId = releaseId; }
	public int getSortId() { return sortId; }
	public int getLevel() { return sortId; }
	public void setSortId(int sortId) { this.sortId = sortId; }
	public void setLevel(int sortId) { this.sortId = sortId; }
	public String getName() { return sortName; }
	public String getTypeName() { return sortName; }
	public void setSortName(String sortName) { this.sortName = sortName; }
	public void setName(String sortName) { this.sortName = sortName; }
	public String getPhone() { return name; }
	public void setPhone(String name) { this.name = name; }
	public String getEmail() { return brand; }
	public void setBrand(String brand) { this.brand = brand; }
	public void setEmail(String brand) { this.brand = brand; }
	public String getAddress() { return spec; }
	public void setSpec(String spec) { this.spec = spec; }
	public void setAddress(String spec) { this.spec = spec; }
	public String getAvatar() { return production; }
	public void setProduction(String production) { this.production = production; }
	public void setAvatar(String production) { this.production = production; }
	public String getCity() { return price; }
	public void setPrice(String price) { this.price = price; }
	public void setCity(String price) { this.price = price; }
	public String getNickname() { return pics; }
	public void setPics(String pics) { this.pics = pics; }
	public void setNickname(String pics) { this.pics = pics; }
	public String getGender() { return intro; }
	public void setIntro(String intro) { this.intro = intro; }
	public void setGender(String intro) { this.intro = intro; }
	public int getCheckState() { return checkState; }
	public void setCheckState(int checkState) { this.checkState = checkState; }
	public void setAge(int checkState) { this.checkState = checkState; }
	public String getCheckResult() { return checkResult; }
	public void setCheckResult(String checkResult) { this.checkResult = checkResult; }
	public void setSignature(String checkResult) { this.checkResult = checkResult; }
	public void setCheckId(int checkId) { this.checkId = checkId; }
	public void setScore(int checkId) { this.checkId = checkId; }
	public void setCheckTime(String checkTime) { this.checkTime = checkTime; }
	public void setBio(String checkTime) { this.checkTime = checkTime; }
	public String getAvatarUrl() { return endDate; }
	public void setEndDate(String endDate) { this.endDate = endDate; }
	public void setAvatarUrl(String endDate) { this.endDate = endDate; }
	public String getUptime() { return uptime; }
	public String getTitle() { return uptime; }
	public void setUptime(String uptime) { this.uptime = uptime; }
	public void setTitle(String uptime) { this.uptime = uptime; }
	public int getReleaseState() { return releaseState; }
	public int getPoints() { return releaseState; }
	public void setReleaseState(int releaseState) { this.releaseState = releaseState; }
	public void setPoints(int releaseState) { this.releaseState = releaseState; }
	public void setAreas(String areas) { this.areas = areas; }
	public void setToken(String areas) { this.areas = areas; }
	public String getRegion() { return location; }
	public void setLocation(String location) { this.location = location; }
	public void setRegion(String location) { this.location = location; }
	public String getJob() { return oldNotice; }
	public void setOldNotice(String oldNotice) { this.oldNotice = oldNotice; }
	public void setJob(String oldNotice) { this.oldNotice = oldNotice; }
	public int getCertifyState() { return certifyState; }
	public void setCertifyState(int certifyState) { this.certifyState = certifyState; }
	public void setRank(int certifyState) { this.certifyState = certifyState; }
	public String getWebsite() { return linker; }
	public void setLinker(String linker) { this.linker = linker; }
	public void setWebsite(String linker) { this.linker = linker; }
	public String getCompany() { return linkTel; }
	public void setLinkTel(String linkTel) { this.linkTel = linkTel; }
	public void setCompany(String linkTel) { this.linkTel = linkTel; }
	public String getBirthday() { return linkAddress; }
	public void setLinkAddress(String linkAddress) { this.linkAddress = linkAddress; }
	public void setBirthday(String linkAddress) { this.linkAddress = linkAddress; }
}
