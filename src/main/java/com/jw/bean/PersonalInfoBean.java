/*
 * Holds a courier's profile as loose fields with getters and setters and no logic between them.
 * Unlike AppointmentBean, SavedPersonalInfo, StageList and WaybillBean, it does not extend
 * SerializableBean or implement Serializable, so it cannot be passed where java.io serialization
 * is required. Monthly counts are strings, while courierRank and statusId are ints that read as 0
 * until set.
 */
package com.jw.bean;

public class PersonalInfoBean {
	
	private String id;
	/**
	 * Public as well as wrapped by getCourierRank and setCourierRank, so code may write it
	 * directly and bypass the setter. Any check later added to the setter would not cover those
	 * writes.
	 */
	public int courierRank;  //骑手等级
	private String degreeName;	//骑士等级描述
	private String degreeBigUrl;//骑士等级大图标
	
	
	/**
	 * These counters are stored as text, so summing or comparing them needs parsing, and an unset
	 * one is null rather than zero.
	 */
	private String payTimes;
	private String courierCanPackgeCountDoing;
	private String monthCompletedWaybills;
	private String monthServeredShops;
	private String name;
	private String workNum;
	private String phoneNum;
	private String cardNum;
	private String workArea;
	/**
	 * Kept as a String here, whereas SavedPersonalInfo holds vehicle as an int, so copying a value
	 * between the two classes needs a conversion.
	 */
	private String vehicle;
	private String workExp;
	private String reason;
	private String shareUrl;
	/**
	 * A primitive int, so an unset status reads as 0 and cannot be told apart from a real status
	 * of 0.
	 */
	private int statusId;
	public int getCourierRank() {
		return courierRank;
	}
	public void setCourierRank(int courierRank) {
		this.courierRank = courierRank;
	}
	public String getDegreeName() {
		return degreeName;
	}
	public void setDegreeName(String degreeName) {
		this.degreeName = degreeName;
	}
	public String getDegreeBigUrl() {
		return degreeBigUrl;
	}
	public void setDegreeBigUrl(String degreeBigUrl) {
		this.degreeBigUrl = degreeBigUrl;
	}
	public String getPayTimes() {
		return payTimes;
	}
	public void setPayTimes(String payTimes) {
		this.payTimes = payTimes;
	}
	public String getCourierCanPackgeCountDoing() {
		return courierCanPackgeCountDoing;
	}
	public void setCourierCanPackgeCountDoing(String courierCanPackgeCountDoing) {
		this.courierCanPackgeCountDoing = courierCanPackgeCountDoing;
	}
	public String getMonthCompletedWaybills() {
		return monthCompletedWaybills;
	}
	public void setMonthCompletedWaybills(String monthCompletedWaybills) {
		this.monthCompletedWaybills = monthCompletedWaybills;
	}
	public String getMonthServeredShops() {
		return monthServeredShops;
	}
	public void setMonthServeredShops(String monthServeredShops) {
		this.monthServeredShops = monthServeredShops;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getWorkNum() {
		return workNum;
	}
	public void setWorkNum(String workNum) {
		this.workNum = workNum;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	public String getCardNum() {
		return cardNum;
	}
	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}
	public String getWorkArea() {
		return workArea;
	}
	public void setWorkArea(String workArea) {
		this.workArea = workArea;
	}
	public String getVehicle() {
		return vehicle;
	}
	public void setVehicle(String vehicle) {
		this.vehicle = vehicle;
	}
	public String getWorkExp() {
		return workExp;
	}
	public void setWorkExp(String workExp) {
		this.workExp = workExp;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	public int getStatusId() {
		return statusId;
	}
	public void setStatusId(int statusId) {
		this.statusId = statusId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	
	
}
