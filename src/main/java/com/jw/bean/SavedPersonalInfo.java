/*
 * Stores a courier's saved profile, location codes, picture links and rank as public fields,
 * filled through a single 21-argument constructor. It extends SerializableBean so instances can be
 * serialized. There are no accessors, so callers read and write the fields directly, and nothing
 * stops later changes to them.
 */
package com.jw.bean;

public class SavedPersonalInfo extends SerializableBean{
	private static final long serialVersionUID = 1L;
	
	public int statusId;
	public String provinceCode;
	public String provinceName;
	public String cityCode;
	public String cityName;
	public String telCode;
	public String countyCode;
	public String countyName;
	public String courierCode; //骑士编号，即工号
	public String courierName;
	public String idNumber;
	public int vehicle;
	public int deliveryExperience;
	public String headPortraitUrl;
	public String idPic1Url;
	public String idPic2Url;
	public String reason;
	public String shareUrl;
	
	public int courierRank;  //骑手等级
	public String courierRankName;  //骑手等级名称
	public String courierRankUrl;  //骑手等级大图标URL
	
	/**
	 * There is no no-argument constructor, so every value must be given by position. Many
	 * neighbouring parameters are Strings, so swapping two of them still compiles and silently
	 * stores each value in the wrong field.
	 */
	public SavedPersonalInfo(int statusId, String provinceCode, String provinceName, String cityCode, String cityName, String telCode, String countyCode, String countyName,
			String courierCode, String courierName, String idNumber, int vehicle, int deliveryExperience, String headPortraitUrl, String idPic1Url, String idPic2Url,
			String reason, String shareUrl, int courierRank, String courierRankName, String courierRankUrl) {
		super();
		this.statusId = statusId;
		this.provinceCode = provinceCode;
		this.provinceName = provinceName;
		this.cityCode = cityCode;
		this.cityName = cityName;
		this.telCode = telCode;
		this.countyCode = countyCode;
		this.countyName = countyName;
		this.courierCode = courierCode;
		this.courierName = courierName;
		this.idNumber = idNumber;
		this.vehicle = vehicle;
		this.deliveryExperience = deliveryExperience;
		this.headPortraitUrl = headPortraitUrl;
		this.idPic1Url = idPic1Url;
		this.idPic2Url = idPic2Url;
		this.reason = reason;
		this.shareUrl = shareUrl;
		this.courierRank = courierRank;
		this.courierRankName = courierRankName;
		this.courierRankUrl = courierRankUrl;
	}
	
	
}
