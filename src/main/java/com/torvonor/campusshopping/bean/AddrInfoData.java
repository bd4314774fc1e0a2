/*
 * Holds one delivery address as exchanged with the server; unset fields stay null or 0.
 */
package com.torvonor.campusshopping.bean;

/**
 * 收货地址; 字段名即JSON键(Gson双向使用)。IsDefault为1表示默认地址。
 */
public class AddrInfoData {
	/**
	 * Has only a getter, so its value comes from parsed JSON, not from app code.
	 */
	private int AddressId;
	/**
	 * Has only a setter, so the user id can be sent but is never read back through this class.
	 */
	private int UserId;
	private String UserName;
	private String Mobile;
	private String Dormitory;
	private String FloorId;
	private String FullAddress;
	private String Address;
	/**
	 * An int, so a missing key reads as 0, the non-default case.
	 */
	private int IsDefault;
	private int SchoolId;

	public int getAddressId() {
		return AddressId;
	}
	public void setUserId(int userId) {
		UserId = userId;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getMobile() {
		return Mobile;
	}
	public void setMobile(String mobile) {
		Mobile = mobile;
	}
	public void setDormitory(String dormitory) {
		Dormitory = dormitory;
	}
	public void setFloorId(String floorId) {
		FloorId = floorId;
	}
	public String getFullAddress() {
		return FullAddress;
	}
	public void setFullAddress(String fullAddress) {
		FullAddress = fullAddress;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public int getIsDefault() {
		return IsDefault;
	}
	public void setIsDefault(int isDefault) {
		IsDefault = isDefault;
	}
	public void setSchoolId(int schoolId) {
		SchoolId = schoolId;
	}
}
