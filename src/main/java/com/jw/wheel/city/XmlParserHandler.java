/*
 * Builds the province list while SAX parses the data: each province element starts a new province,
 * and city elements are added to the most recent one.
 */
package com.jw.wheel.city;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析assets/province_data.xml：&lt;province name code&gt;&lt;city name code/&gt;&lt;/province&gt;
 */
public class XmlParserHandler extends DefaultHandler {
	private final List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
	private ProvinceModel province;

	public List<ProvinceModel> getDataList() {
		return provinceList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Elements are matched on qName, so the names must appear without a namespace prefix.
		if (qName.equals("province")) {
			province = new ProvinceModel(attributes.getValue("name"), attributes.getValue("code"));
			provinceList.add(province);
		} else if (qName.equals("city") && province != null) {
			province.getCityList().add(new CityModel(attributes.getValue("name"), attributes.getValue("code")));
		}
	}
}
