package com.dramelor.section.channel.model;

import java.io.Serializable;

/**
 * 社团 (club) row of clubListUrl. ChannelClubDiscoveryClubActivity fills the value slots and
 * ChannelClubSearchResultClubListActivity the named setters: both name the same fields.
 */
public class Club implements Serializable {

    private String value1;// 社团ID
    private String value2;// 社团版块ID
    private String value3;// 社团版块名称
    private String value4;// 社团名称
    private String value5;// 社团描述
    private String value6;// 社团LOGO
    private String value7;// 话题数
    private String value8;// 社员数
    private String value9;// 队长
    private String value10;// 是否加入 (empty: no, 1: yes, 2: under audit)

    public String getValue1() {
        return value1;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
    }

    public String getId() {
        return value1;
    }

    public void setId(String id) {
        this.value1 = id;
    }

    public String getValue2() {
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    public String getBoardId() {
        return value2;
    }

    public void setBoardId(String boardId) {
        this.value2 = boardId;
    }

    public void setValue3(String value3) {
        this.value3 = value3;
    }

    public void setBoardName(String boardName) {
        this.value3 = boardName;
    }

    public String getValue4() {
        return value4;
    }

    public void setValue4(String value4) {
        this.value4 = value4;
    }

    public String getClubName() {
        return value4;
    }

    public void setClubName(String clubName) {
        this.value4 = clubName;
    }

    public String getValue5() {
        return value5;
    }

    public void setValue5(String value5) {
        this.value5 = value5;
    }

    public void setClubDesc(String clubDesc) {
        this.value5 = clubDesc;
    }

    public String getValue6() {
        return value6;
    }

    public void setValue6(String value6) {
        this.value6 = value6;
    }

    public void setClubLogo(String clubLogo) {
        this.value6 = clubLogo;
    }

    public String getValue7() {
        return value7;
    }

    public void setValue7(String value7) {
        this.value7 = value7;
    }

    public void setPostAmount(String postAmount) {
        this.value7 = postAmount;
    }

    public String getValue8() {
        return value8;
    }

    public void setValue8(String value8) {
        this.value8 = value8;
    }

    public void setMemberAmount(String memberAmount) {
        this.value8 = memberAmount;
    }

    public String getValue9() {
        return value9;
    }

    public void setValue9(String value9) {
        this.value9 = value9;
    }

    public String getMemberId() {
        return value9;
    }

    public void setMemberId(String memberId) {
        this.value9 = memberId;
    }

    public String getValue10() {
        return value10;
    }

    public void setValue10(String value10) {
        this.value10 = value10;
    }

    public void setJoinStatus(String joinStatus) {
        this.value10 = joinStatus;
    }
}
