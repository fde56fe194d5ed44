/*
 * Both fields are plain getter and setter pairs; a new instance has a null name and defau false.
 */
package com.galbedor.managepro.data;

/**
 * 上传图片 (name: 文件路径, defau: 添加按钮)
 */
public class UploadFile {
	private String name;
	private boolean defau;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isDefau() {
		return defau;
	}

	public void setDefau(boolean defau) {
		this.defau = defau;
	}
}
