package com.galbedor.powerhelp.model;

/**
 * 公告 (notice row): name is the title, email the time, phone the content
 */
public class ContactInfo {

	private int id;
	private String name = "";
	private String email = "";
	private String phone = "";

	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
}
