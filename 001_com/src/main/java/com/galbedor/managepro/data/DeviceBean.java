/*
 * Mutable record of one door key, made of strings and int codes with no checks; ints start at 0
 * and strings at null. Unlike Buildings and Goods, it does not implement Serializable.
 */
package com.galbedor.managepro.data;

/**
 * 蓝牙门禁钥匙
 */
public class DeviceBean {
	private String name;
	private String devSn;
	private String devMac;
	/**
	 * eKey is read with geteKey and written with seteKey.
	 */
	private String eKey;
	private int devType;
	/**
	 * privilege has a setter but no getter here.
	 */
	private int privilege;
	private int openType;
	private int verified;
	/**
	 * startDate and endDate are plain strings; nothing parses them or checks that the start comes
	 * before the end.
	 */
	private String startDate;
	private String endDate;
	/**
	 * useCount starts at 0, and nothing here changes it except setUseCount.
	 */
	private int useCount;
	private int type;
	private String imgUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDevSn() {
		return devSn;
	}

	public void setDevSn(String devSn) {
		this.devSn = devSn;
	}

	public String getDevMac() {
		return devMac;
	}

	public void setDevMac(String devMac) {
		this.devMac = devMac;
	}

	public String geteKey() {
		return eKey;
	}

	public void seteKey(String eKey) {
		this.eKey = eKey;
	}

	public int getDevType() {
		return devType;
	}

	public void setDevType(int devType) {
		this.devType = devType;
	}

	public void setPrivilege(int privilege) {
		this.privilege = privilege;
	}

	public int getOpenType() {
		return openType;
	}

	public void setOpenType(int openType) {
		this.openType = openType;
	}

	public int getVerified() {
		return verified;
	}

	public void setVerified(int verified) {
		this.verified = verified;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public int getUseCount() {
		return useCount;
	}

	public void setUseCount(int useCount) {
		this.useCount = useCount;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
