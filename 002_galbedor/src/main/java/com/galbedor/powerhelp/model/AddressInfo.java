package com.galbedor.powerhelp.model;

/**
 * 登录用户 (the logged-in user, from the login reply). Its id (the reply key the code leaves blank,
 * kept in province) is the push alias HomeActivity registers.
 */
public class AddressInfo {

	private String name = "";// nickname
	private String phone = "";// headImg
	private String province = "";// 用户 id
	private String city = "";// favorites: the chosen cities
	private String district = "";// easename
	private String detail = "";// easepass

	public void setName(String name) { this.name = name; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getValue() { return province; }
	public void setProvince(String province) { this.province = province; }
	public void setCity(String city) { this.city = city; }
	public void setDistrict(String district) { this.district = district; }
	public void setDetail(String detail) { this.detail = detail; }
}
