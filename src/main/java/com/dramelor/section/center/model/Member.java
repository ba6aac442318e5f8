package com.dramelor.section.center.model;

/**
 * 当前登录的会员（LocaleManager.user）。
 * 登录时按会员的名字写入（setMemberId、setMemberName ...），界面也按会员的名字读取（getUserId、getNickname ...）：
 * 同一个值只存一份，两个名字都指向它。
 */
public class Member {

    /** tbMemberId：setMemberId 写入；userId、memberId 两个公开字段同值 */
    public String userId;
    public String memberId;

    /** memberName：setMemberName 写入；name、userName、memberName 同值 */
    public String memberName;
    public String name;
    public String userName;

    /** email：setEmail 写入；memberAccount 同值 */
    public String email;
    public String memberAccount;

    /** headImage：setAvatarUrl 写入 */
    public String avatarUrl;

    /** tbMemberGroupId：setGroupId 写入 */
    public String groupId;

    /** regDate：setRegisterTime 写入 */
    public String registerTime;

    /** memberLevel：setMemberLevel 写入，"-1" 为买家（无账户） */
    public String memberLevel;

    /** status：setOrigin 写入，"freeze" 为冻结 */
    private String status;

    /** virtualCurrency（余额）：setGrade / setTotalAmount 写入 */
    private String balance;

    private String address;

    private String companyName;

    private String isActive;

    private String openId;

    public void setMemberId(String memberId) {
        this.userId = memberId;
        this.memberId = memberId;
    }

    public String getUserId() {
        return userId;
    }

    public String getId() {
        return userId;
    }

    public String getMemberId() {
        return userId;
    }

    public String getUserNo() {
        return userId;
    }

    public String getLoginId() {
        return userId;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
        this.name = memberName;
        this.userName = memberName;
    }

    public String getNickname() {
        return memberName;
    }

    public void setEmail(String email) {
        this.email = email;
        this.memberAccount = email;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setMemberLevel(String memberLevel) {
        this.memberLevel = memberLevel;
    }

    public String getMemberLevel() {
        return memberLevel;
    }

    public void setOrigin(String origin) {
        this.status = origin;
    }

    public String getOrigin() {
        return status;
    }

    public String getAccountStatus() {
        return status;
    }

    public void setGrade(String grade) {
        this.balance = grade;
    }

    public void setTotalAmount(String totalAmount) {
        this.balance = totalAmount;
    }

    public String getBalance() {
        return balance;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setActive(String isActive) {
        this.isActive = isActive;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

}
