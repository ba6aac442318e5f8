package com.dramelor.section.center.model;

/**
 * 当前登录的会员（LocaleManager.user）。
 * 登录时按商品式的名字写入（setBrand、setColor ...），界面按会员的名字读取（getUserId、getNickname ...）：
 * 同一个值只存一份，两个名字都指向它。
 */
public class Member {

    /** tbMemberId：setBrand 写入；userId、memberId 两个公开字段同值 */
    public String userId;
    public String memberId;

    /** memberName：setColor 写入；name、userName、memberName 同值 */
    public String memberName;
    public String name;
    public String userName;

    /** email：setCategory 写入；memberAccount 同值 */
    public String email;
    public String memberAccount;

    /** headImage：setSize 写入 */
    public String avatarUrl;

    /** tbMemberGroupId：setKeyword 写入 */
    public String groupId;

    /** regDate：setMemo 写入 */
    public String registerTime;

    /** memberLevel：setMaterial 写入，"-1" 为买家（无账户） */
    public String accountId;

    /** status：setOrigin 写入，"freeze" 为冻结 */
    private String status;

    /** virtualCurrency（余额）：setGrade / setTotalAmount 写入 */
    private String balance;

    private String address;

    private String companyName;

    private String isActive;

    private String openId;

    public void setBrand(String brand) {
        this.userId = brand;
        this.memberId = brand;
    }

    public String getBrand() {
        return userId;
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

    public void setColor(String color) {
        this.memberName = color;
        this.name = color;
        this.userName = color;
    }

    public String getNickname() {
        return memberName;
    }

    public void setCategory(String category) {
        this.email = category;
        this.memberAccount = category;
    }

    public void setSize(String size) {
        this.avatarUrl = size;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setKeyword(String keyword) {
        this.groupId = keyword;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setMemo(String memo) {
        this.registerTime = memo;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setMaterial(String material) {
        this.accountId = material;
    }

    public String getMaterial() {
        return accountId;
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

    public void setAmount(String amount) {
        this.address = amount;
    }

    public void setOwner(String owner) {
        this.companyName = owner;
    }

    public void setWeight(String weight) {
        this.isActive = weight;
    }

    public void setNote(String note) {
        this.openId = note;
    }

}
