package com.galbedor.managepro.data;

/**
 * 选择器条目; the wheel shows its name.
 */
public class PickerOptionEntity {
	private String code;
	private String name;

	public PickerOptionEntity(String code, String name) {
		this.code = code;
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
