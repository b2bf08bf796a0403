/*
 * Describes one stage by id, name, address, position and distance, each a String with a plain
 * getter and setter. It extends SerializableBean so instances can be serialized.
 */
package com.jw.bean;

public class StageList extends SerializableBean{
	private static final long serialVersionUID = 1L;
	
	private String stageId;
	private String stageName;
	/**
	 * stageLat, stageLon and stageDistance are text, so any map or distance math must parse them
	 * first and treat null as unset.
	 */
	private String stageLat;
	private String stageLon;
	private String stageDistance;
	private String stageAddress;
	
	public String getStageId() {
		return stageId;
	}
	public void setStageId(String stageId) {
		this.stageId = stageId;
	}
	public String getStageName() {
		return stageName;
	}
	public void setStageName(String stageName) {
		this.stageName = stageName;
	}
	public String getStageLat() {
		return stageLat;
	}
	public void setStageLat(String stageLat) {
		this.stageLat = stageLat;
	}
	public String getStageLon() {
		return stageLon;
	}
	public void setStageLon(String stageLon) {
		this.stageLon = stageLon;
	}
	public String getStageDistance() {
		return stageDistance;
	}
	public void setStageDistance(String stageDistance) {
		this.stageDistance = stageDistance;
	}
	
	public String getStageAddress() {
		return stageAddress;
	}
	public void setStageAddress(String stageAddress) {
		this.stageAddress = stageAddress;
	}

}
