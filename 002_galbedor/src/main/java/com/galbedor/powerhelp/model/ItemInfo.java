package com.galbedor.powerhelp.model;

/**
 * 当前城市 (the chosen city partner)
 * HomeActivity and MainActivity/ListSelectActivity fill it under two sets of names. The field read
 * under a blanked key (info) is the partner's service phone, which the top menu dials.
 */
public class ItemInfo {

	private int id;
	private String name = "";
	private String info = "";
	private String chatCode = "";
	private String notice = "";

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getServicePhone() { return info; }
	public void setInfo(String info) { this.info = info; }
	public void setCode(String info) { this.info = info; }
	public void setChatCode(String chatCode) { this.chatCode = chatCode; }
	public void setTitle(String chatCode) { this.chatCode = chatCode; }
	public void setNotice(String notice) { this.notice = notice; }
	public void setRemark(String notice) { this.notice = notice; }
}
