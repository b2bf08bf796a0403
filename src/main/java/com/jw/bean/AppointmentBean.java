/*
 * Carries one appointment record as plain text: each of its fourteen fields is a String with a
 * matching getter and setter, and no method parses, validates or links one field to another.
 * Because it extends SerializableBean it can go through java.io serialization, and the private
 * serialVersionUID of 1L fixes the stream identity of this class.
 */
package com.jw.bean;

public class AppointmentBean extends SerializableBean{
	/**
	 * Serialization reads this constant separately for each class, so each subclass declares its
	 * own. Changing it makes previously serialized instances fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Counts, points and times below are kept as raw strings. A caller doing arithmetic or numeric
	 * comparison must parse them first and handle null, which is what any field holds until its
	 * setter is called.
	 */
	private String  minWaybillCount;
	private String  businessAreaId;
	private String  businessAreaName;
	private String  startTime;
	private String  endTime;
	private String  invitationCourierCount;
	private String  agreeCourierCount;
	private String  everyRewardPoints;
	private String  poorDeductPoints;
	private String  courierAppointmentId;
	private String  statusId;
	private String  endWaybillCount;
	private String  needEndWaybillCount;
	private String  inComePoints;
	
	public String getMinWaybillCount() {
		return minWaybillCount;
	}

	public void setMinWaybillCount(String minWaybillCount) {
		this.minWaybillCount = minWaybillCount;
	}

	public String getBusinessAreaId() {
		return businessAreaId;
	}

	public void setBusinessAreaId(String businessAreaId) {
		this.businessAreaId = businessAreaId;
	}

	public String getBusinessAreaName() {
		return businessAreaName;
	}

	public void setBusinessAreaName(String businessAreaName) {
		this.businessAreaName = businessAreaName;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getInvitationCourierCount() {
		return invitationCourierCount;
	}

	public void setInvitationCourierCount(String invitationCourierCount) {
		this.invitationCourierCount = invitationCourierCount;
	}

	public String getAgreeCourierCount() {
		return agreeCourierCount;
	}

	public void setAgreeCourierCount(String agreeCourierCount) {
		this.agreeCourierCount = agreeCourierCount;
	}

	public String getEveryRewardPoints() {
		return everyRewardPoints;
	}

	public void setEveryRewardPoints(String everyRewardPoints) {
		this.everyRewardPoints = everyRewardPoints;
	}

	public String getPoorDeductPoints() {
		return poorDeductPoints;
	}

	public void setPoorDeductPoints(String poorDeductPoints) {
		this.poorDeductPoints = poorDeductPoints;
	}

	public String getCourierAppointmentId() {
		return courierAppointmentId;
	}

	public void setCourierAppointmentId(String courierAppointmentId) {
		this.courierAppointmentId = courierAppointmentId;
	}

	public String getStatusId() {
		return statusId;
	}

	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}

	public String getEndWaybillCount() {
		return endWaybillCount;
	}

	public void setEndWaybillCount(String endWaybillCount) {
		this.endWaybillCount = endWaybillCount;
	}

	public String getNeedEndWaybillCount() {
		return needEndWaybillCount;
	}

	public void setNeedEndWaybillCount(String needEndWaybillCount) {
		this.needEndWaybillCount = needEndWaybillCount;
	}

	public String getInComePoints() {
		return inComePoints;
	}

	public void setInComePoints(String inComePoints) {
		this.inComePoints = inComePoints;
	}

	/**
	 * Static, so it hides rather than overrides the method of the same name in SerializableBean.
	 * The type the call is written against decides which class's constant is returned; both are 1L
	 * as written.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
