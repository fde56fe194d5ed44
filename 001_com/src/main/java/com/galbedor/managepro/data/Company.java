/*
 * Only getters are defined, so nothing in this class sets code, name or url.
 */
package com.galbedor.managepro.data;

/**
 * 物业公司
 */
public class Company {
	private String code;
	private String name;
	private String url;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
