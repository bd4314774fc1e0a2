/*
 * Mutable holder for one user's account, contact, shop and status data, with a getter and setter
 * per field and no validation or conversion. Every field except the int user id is a String, so
 * callers parse numbers, dates and flags themselves.
 */
package com.torvonor.campusshopping.bean;

public class UserBean {

	/**
	 * 用户实体类
	 */

	private int UserId;  //用户Id
	/**
	 * Dormitory identifier, kept as text even though UserId is an int.
	 */
	private String DormitoryId;
	
	private String UserName;//用户帐号
	private String TrueName;//真实姓名
	private String Nickname;//昵称
	private String Marry;//婚否
	private String Address;//详的收集地址
	private String Telphone;//座机号码
	private String Mobile;//手机号码
	private String ZipCode;//邮政编码
	private String Birthday;//生日
	private String Gender;//性别
	private String CreateTime;//注册时间
	private String LastLoginTime;//上次登录时间
	private String LastLoginIP;//上次登录ＩＰ
	private String QQ;//qq
	private String Password;//密码
	private String Email;//邮箱
	private String CardId;//卡号
	/**
	 * OpenShoped, IsActived, IsDel and IsLocked are Strings rather than booleans, so an unset flag
	 * reads back as null, not false.
	 */
	private String OpenShoped;//是否开启店铺
	private String ShopId;//店铺Id
	private String IsActived;//账户是否激活
	private String IsDel;//用户是否被删除
	/**
	 * Points are held as text, so the caller must parse them before doing arithmetic.
	 */
	private String PointValue;//积分
	private String UpdateTime;//修改时间
	private String IsLocked;//用户是否被锁定
	/**
	 * UserIco and userlogo are two independent fields; setting one leaves the other unchanged.
	 */
	private String UserIco;//头像路径
	private String userlogo;//头像路径
	/**
	 * Separate from Address; nothing here builds one from the other.
	 */
	private String fullAddress;
	public String getDormitoryId() {
		return DormitoryId;
	}
	public void setDormitoryId(String dormitoryId) {
		// Assigns the field directly; the parameter name differs from the field only in case, so
		// no this qualifier is needed.
		DormitoryId = dormitoryId;
	}
	/**
	 * Returns 0 until setUserId is called, the default for an unset int.
	 */
	public int getUserId() {
		return UserId;
	}
	public void setUserId(int userId) {
		UserId = userId;
	}
	public String getEmail() {
		return Email;
	}
	public void setEmail(String email) {
		Email = email;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getTrueName() {
		return TrueName;
	}
	public void setTrueName(String trueName) {
		TrueName = trueName;
	}
	public String getUserIco() {
		return UserIco;
	}
	public void setUserIco(String userIco) {
		this.UserIco = userIco;
	}
	public String getMarry() {
		return Marry;
	}
	public void setMarry(String marry) {
		Marry = marry;
	}
	public String getGender() {
		return Gender;
	}
	public void setGender(String gender) {
		Gender = gender;
	}
	public String getTelphone() {
		return Telphone;
	}
	public void setTelphone(String telphone) {
		Telphone = telphone;
	}
	public String getZipCode() {
		return ZipCode;
	}
	public void setZipCode(String zipCode) {
		ZipCode = zipCode;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public String getBirthday() {
		return Birthday;
	}
	public void setBirthday(String birthday) {
		Birthday = birthday;
	}
	public String getQQ() {
		return QQ;
	}
	public void setQQ(String qQ) {
		QQ = qQ;
	}
	public String getLastLoginTime() {
		return LastLoginTime;
	}
	public void setLastLoginTime(String lastLoginTime) {
		LastLoginTime = lastLoginTime;
	}
	public String getLastLoginIP() {
		return LastLoginIP;
	}
	public void setLastLoginIP(String lastLoginIP) {
		LastLoginIP = lastLoginIP;
	}
	public String getIsLocked() {
		return IsLocked;
	}
	public void setIsLocked(String isLocked) {
		IsLocked = isLocked;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getOpenShoped() {
		return OpenShoped;
	}
	public void setOpenShoped(String openShoped) {
		OpenShoped = openShoped;
	}
	public String getNickname() {
		return Nickname;
	}
	public void setNickname(String nickname) {
		Nickname = nickname;
	}
	public String getIsActived() {
		return IsActived;
	}
	public void setIsActived(String isActived) {
		IsActived = isActived;
	}
	public String getIsDel() {
		return IsDel;
	}
	public void setIsDel(String isDel) {
		IsDel = isDel;
	}
	public String getPointValue() {
		return PointValue;
	}
	public void setPointValue(String pointValue) {
		PointValue = pointValue;
	}
	public String getUpdateTime() {
		return UpdateTime;
	}
	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}
	public String getPassword() {
		return Password;
	}
	public void setPassword(String password) {
		Password = password;
	}
	public String getMobile() {
		return Mobile;
	}
	public void setMobile(String mobile) {
		Mobile = mobile;
	}
	public String getShopId() {
		return ShopId;
	}
	public void setShopId(String shopId) {
		ShopId = shopId;
	}
	public String getCardId() {
		return CardId;
	}
	public void setCardId(String cardId) {
		CardId = cardId;
	}
	public String getUserlogo() {
		return userlogo;
	}
	public void setUserlogo(String userlogo) {
		this.userlogo = userlogo;
	}
	/**
	 * The fullAddress accessors use a lowercase letter after get and set, unlike the rest, so
	 * callers must use these exact names.
	 */
	public String getfullAddress() {
		return fullAddress;
	}
	public void setfullAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}
	

}
