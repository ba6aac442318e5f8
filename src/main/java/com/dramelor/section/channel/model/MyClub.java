/*
 * Holds one club of the current member as twelve string fields. Five numbered getters alias named
 * ones: value6 is clubStatus, value7 clubName, value8 clubDesc, value9 clubLogo and value11
 * postCount. memberName, createdDate and status have setters only. Every field is raw text, so
 * flags and counts are compared as strings.
 */
package com.dramelor.section.channel.model;

import java.io.Serializable;

/**
 * 我的社团 (one of my clubs, myClubListUrl). The parser uses the named setters, MyClubAdapter
 * reads the value slots of the same fields.
 */
public class MyClub implements Serializable {

    private String memberName;// 社员名称
    /**
     * Distinct from the status field further down. The two are stored separately, and only this
     * one can be read back.
     */
    private String clubStatus;// 社团状态 (2: 待审核)
    private String clubName;// 社团名称
    private String clubDesc;// 社团描述
    private String clubLogo;// 社团LOGO
    private String createdDate;// 创建日期
    /**
     * Stored as given, with no case or spacing normalised, so "n" and "N" stay distinct values.
     */
    private String isManager;// 是否管理员 (N: no)
    private String memberId;// 社员ID
    private String postCount;// 话题数
    /**
     * Write-only: no getter returns it.
     */
    private String status;// 状态
    private String subBoardId;// 社团ID
    private String boardId;// 版块ID

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    /**
     * Slot numbers don't match declaration order; clubStatus is the second field but slot 6.
     */
    public String getValue6() {
        return clubStatus;
    }

    public String getClubStatus() {
        return clubStatus;
    }

    public void setClubStatus(String clubStatus) {
        this.clubStatus = clubStatus;
    }

    public String getValue7() {
        return clubName;
    }

    public String getClubName() {
        return clubName;
    }

    public void setClubName(String clubName) {
        this.clubName = clubName;
    }

    public String getValue8() {
        return clubDesc;
    }

    public String getClubDesc() {
        return clubDesc;
    }

    public void setClubDesc(String clubDesc) {
        this.clubDesc = clubDesc;
    }

    public String getValue9() {
        return clubLogo;
    }

    public String getClubLogo() {
        return clubLogo;
    }

    public void setClubLogo(String clubLogo) {
        this.clubLogo = clubLogo;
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
        return postCount;
    }

    public String getPostCount() {
        return postCount;
    }

    public void setPostCount(String postCount) {
        this.postCount = postCount;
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
