/*
 * Holds a province's name and code plus its cities; the list is returned live, so XmlParserHandler
 * fills it through getCityList and callers can change it.
 */
package com.jw.wheel.city;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份：名称、编码和所辖城市
 */
public class ProvinceModel {
	private final String name;
	private final String code;
	private final List<CityModel> cityList = new ArrayList<CityModel>();

	public ProvinceModel(String name, String code) {
		this.name = name;
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public List<CityModel> getCityList() {
		return cityList;
	}
}
