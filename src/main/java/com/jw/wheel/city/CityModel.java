/*
 * Immutable pair of a city's name and code, created by XmlParserHandler.
 */
package com.jw.wheel.city;

/**
 * 城市：名称和编码
 */
public class CityModel {
	private final String name;
	private final String code;

	public CityModel(String name, String code) {
		this.name = name;
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}
}
