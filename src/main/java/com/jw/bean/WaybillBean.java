/*
 * Holds one waybill as a flat record: shop and consignee details, coordinates, prices, status text
 * and a set of int flags, each reached through a getter and setter with no logic between them. It
 * extends SerializableBean so it can be serialized, and it keeps its own serialVersionUID of 1L.
 * No method ties fields together; for instance, nothing checks that canCancel agrees with status.
 */
package com.jw.bean;

public class WaybillBean extends SerializableBean{
	/**
	 * Serialization checks this value for this class on its own, so changing it breaks reading
	 * instances serialized before the change.
	 */
	private static final long serialVersionUID = 1L;
	
	private String you;
	private String distanceWalk;
	/**
	 * isAppointment and canGrab are ints with no documented meaning here. Like every int field in
	 * this class, they read as 0 until a setter is called.
	 */
	private int    isAppointment;
	private String shopAdd;
	private String wayBillId;
	private String wayBillCode;
	private String shopLogo;
	private String shopName;
	private String shopTel;
	private String consigneeTel;
	/**
	 * Coordinates are Strings, so any distance or map calculation must parse both the shop pair
	 * and the consignee pair and cope with null or non-numeric text.
	 */
	private String shopLat;
	private String shopLon;
	private String consigneeLat;
	private String consigneeLon;
	private String distance;
	private int    canGrab;
	/**
	 * A String, unlike the int flags, so status checks compare text. Comparing with == instead of
	 * equals tests identity, not content.
	 */
	private String  status;
	/**
	 * The field defaults to 0, so a bean built without this value reads as not allowed to hand
	 * over. The same holds for canReceive, canCancel, isGenerationOfOperating, isPaidAdvance and
	 * isCod, whose documented 0 also means no.
	 */
	private int    canHandover;			//是否可交单（分批交单入口） 1是  0否
	/**
	 * Money values such as this one, waybillPrice, platformFreight and shopFreight are text.
	 * Adding them, for example "3.5" and "2" to get 5.5, needs parsing first.
	 */
	private String freight;			//运费
	private String killedReasonId;		//取消原因id	
	private String waybillPrice;		//接单价--配送费
	private String consigneeName;		//收单人姓名
	private String rejectPhoto;
	private int    canReceive;			//是否可接单 1是   0否
	private String shuoming;//命令说明
	private String mark;
	private String platformFreight;
	private String shopFreight;
	private String quickType;
	private String content;	    // 物流内容
	/**
	 * Stored as text in whatever format was supplied. Nothing here parses or orders it, so sorting
	 * by this field compares strings character by character.
	 */
	private String createTime; // 派单时间
	private int    canCancel; //是否能取消  1是 0 否
	private int    isGenerationOfOperating;//代运营标识0 非代运营 1 代运营
	private String consigneeAddress;		//目的地址
	private String needTimeRange;			//期望送达时间段
	private int isPaidAdvance;//是否垫付0 否 1 垫付
	private int isCod;//是否代收0 否 1是
	
	
	
	public String getYou() {
		return you;
	}

	public void setYou(String you) {
		this.you = you;
	}

	public String getDistanceWalk() {
		return distanceWalk;
	}

	public void setDistanceWalk(String distanceWalk) {
		this.distanceWalk = distanceWalk;
	}

	public int getIsAppointment() {
		return isAppointment;
	}

	public void setIsAppointment(int isAppointment) {
		this.isAppointment = isAppointment;
	}

	public String getShopAdd() {
		return shopAdd;
	}

	public void setShopAdd(String shopAdd) {
		this.shopAdd = shopAdd;
	}

	public String getFreight() {
		return freight;
	}

	public void setFreight(String freight) {
		this.freight = freight;
	}

	public String getKilledReasonId() {
		return killedReasonId;
	}

	public void setKilledReasonId(String killedReasonId) {
		this.killedReasonId = killedReasonId;
	}

	public String getWaybillPrice() {
		return waybillPrice;
	}

	public void setWaybillPrice(String waybillPrice) {
		this.waybillPrice = waybillPrice;
	}

	public int getCanCancel() {
		return canCancel;
	}

	public void setCanCancel(int canCancel) {
		this.canCancel = canCancel;
	}

	public String getShopTel() {
		return shopTel;
	}

	public void setShopTel(String shopTel) {
		this.shopTel = shopTel;
	}

	public String getConsigneeTel() {
		return consigneeTel;
	}

	public void setConsigneeTel(String consigneeTel) {
		this.consigneeTel = consigneeTel;
	}

	public String getShopLat() {
		return shopLat;
	}

	public void setShopLat(String shopLat) {
		this.shopLat = shopLat;
	}

	public String getShopLon() {
		return shopLon;
	}

	public void setShopLon(String shopLon) {
		this.shopLon = shopLon;
	}

	public String getConsigneeLat() {
		return consigneeLat;
	}

	public void setConsigneeLat(String consigneeLat) {
		this.consigneeLat = consigneeLat;
	}

	public String getConsigneeLon() {
		return consigneeLon;
	}

	public void setConsigneeLon(String consigneeLon) {
		this.consigneeLon = consigneeLon;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getCanGrab() {
		return canGrab;
	}

	public void setCanGrab(int canGrab) {
		this.canGrab = canGrab;
	}

	public String getShuoming() {
		return shuoming;
	}

	public void setShuoming(String shuoming) {
		this.shuoming = shuoming;
	}

	public String getConsigneeName() {
		return consigneeName;
	}

	public void setConsigneeName(String consigneeName) {
		this.consigneeName = consigneeName;
	}

	public int getCanHandover() {
		return canHandover;
	}

	public void setCanHandover(int canHandover) {
		this.canHandover = canHandover;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getCanReceive() {
		return canReceive;
	}

	public void setCanReceive(int canReceive) {
		this.canReceive = canReceive;
	}

	public String getRejectPhoto() {
		return rejectPhoto;
	}

	public void setRejectPhoto(String rejectPhoto) {
		this.rejectPhoto = rejectPhoto;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getQuickType() {
		return quickType;
	}

	public void setQuickType(String quickType) {
		this.quickType = quickType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}



	public String getPlatformFreight() {
		return platformFreight;
	}



	public void setPlatformFreight(String platformFreight) {
		this.platformFreight = platformFreight;
	}



	public String getShopFreight() {
		return shopFreight;
	}



	public void setShopFreight(String shopFreight) {
		this.shopFreight = shopFreight;
	}



	/**
	 * Static, so it hides SerializableBean's method of the same name instead of overriding it. The
	 * reference type at the call site picks which constant comes back; both are 1L as written.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}


	public String getWayBillId() {
		return wayBillId;
	}

	public void setWayBillId(String wayBillId) {
		this.wayBillId = wayBillId;
	}

	public String getWayBillCode() {
		return wayBillCode;
	}

	public void setWayBillCode(String wayBillCode) {
		this.wayBillCode = wayBillCode;
	}

	public String getShopLogo() {
		return shopLogo;
	}

	public void setShopLogo(String shopLogo) {
		this.shopLogo = shopLogo;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public int getIsGenerationOfOperating() {
		return isGenerationOfOperating;
	}

	public void setIsGenerationOfOperating(int isGenerationOfOperating) {
		this.isGenerationOfOperating = isGenerationOfOperating;
	}

	public String getConsigneeAddress() {
		return consigneeAddress;
	}

	public void setConsigneeAddress(String consigneeAddress) {
		this.consigneeAddress = consigneeAddress;
	}

	public String getNeedTimeRange() {
		return needTimeRange;
	}

	public void setNeedTimeRange(String needTimeRange) {
		this.needTimeRange = needTimeRange;
	}

	public int getIsPaidAdvance() {
		return isPaidAdvance;
	}

	/**
	 * Like every setter here, it stores the given value as is with no range check, so a flag set
	 * to 2 or to a negative number is kept and reaches every reader unchanged.
	 */
	public void setIsPaidAdvance(int isPaidAdvance) {
		this.isPaidAdvance = isPaidAdvance;
	}

	public int getIsCod() {
		return isCod;
	}

	public void setIsCod(int isCod) {
		this.isCod = isCod;
	}


	

}
