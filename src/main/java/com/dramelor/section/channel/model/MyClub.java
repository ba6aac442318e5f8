package com.dramelor.section.channel.model;

import java.io.Serializable;

/**
 * 我的社团 (one of my clubs, myClubListUrl). The parser uses the named setters, MyClubAdapter
 * reads the value slots of the same fields.
 */
public class MyClub implements Serializable {

    private String memberName;// 社员名称
    private String value6;// 社团状态 (2: 待审核)
    private String value7;// 社团名称
    private String value8;// 社团描述
    private String value9;// 社团LOGO
    private String createdDate;// 创建日期
    private String isManager;// 是否管理员 (N: no)
    private String memberId;// 社员ID
    private String value11;// 话题数
    private String status;// 状态
    private String subBoardId;// 社团ID
    private String boardId;// 版块ID

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getValue6() {
        return value6;
    }

    public String getClubStatus() {
        return value6;
    }

    public void setClubStatus(String clubStatus) {
        this.value6 = clubStatus;
    }

    public String getValue7() {
        return value7;
    }

    public String getClubName() {
        return value7;
    }

    public void setClubName(String clubName) {
        this.value7 = clubName;
    }

    public String getValue8() {
        return value8;
    }

    public String getClubDesc() {
        return value8;
    }

    public void setClubDesc(String clubDesc) {
        this.value8 = clubDesc;
    }

    public String getValue9() {
        return value9;
    }

    public String getClubLogo() {
        return value9;
    }

    public void setClubLogo(String clubLogo) {
        this.value9 = clubLogo;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getIsManager() {
        return isManager;
    }

    public void setIsManager(String isManager) {
        this.isManager = isManager;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getValue11() {
        return value11;
    }

    public String getPostCount() {
        return value11;
    }

    public void setPostCount(String postCount) {
        this.value11 = postCount;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSubBoardId() {
        return subBoardId;
    }

    public void setSubBoardId(String subBoardId) {
        this.subBoardId = subBoardId;
    }

    public String getBoardId() {
        return boardId;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }
}
