/*
 * Plain holder for a bank's name and type code, with no checks on either value.
 */
package com.jw.wheel.city;

/**
 * 银行：名称和类型编码
 */
public class BankModel {
	private String name;
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
