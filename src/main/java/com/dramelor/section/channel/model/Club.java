/*
 * Holds one club row as ten string fields, each reachable through two names. A numbered setter
 * (setValue1 to setValue10) and a named setter write the same field, so whichever runs last wins.
 * Numbered getters exist for every slot but 3. Named getters exist only for id, boardId, clubName
 * and memberId. boardName can be stored through either setter but never read back through this
 * class.
 */
package com.dramelor.section.channel.model;

import java.io.Serializable;

/**
 * 社团 (club) row of clubListUrl. ChannelClubDiscoveryClubActivity fills the value slots and
 * ChannelClubSearchResultClubListActivity the named setters: both name the same fields.
 */
public class Club implements Serializable {

    private String id;// 社团ID
    private String boardId;// 社团版块ID
    /**
     * Slot 3: setValue3 and setBoardName both store it, and no getter returns it.
     */
    private String boardName;// 社团版块名称
    private String clubName;// 社团名称
    private String clubDesc;// 社团描述
    private String clubLogo;// 社团LOGO
    private String postAmount;// 话题数
    private String memberAmount;// 社员数
    private String memberId;// 队长
    /**
     * Held as raw text, so callers compare against strings such as "1" rather than numbers, and an
     * unset field is null rather than empty.
     */
    private String joinStatus;// 是否加入 (empty: no, 1: yes, 2: under audit)

    /**
     * Numbered slots follow the field order above. value N is the Nth declared field, e.g.
     * getValue4 returns clubName and getValue10 returns joinStatus.
     */
    public String getValue1() {
        return id;
    }

    /**
     * Same store as setId; mixing numbered and named setters on one object is safe only if both
     * carry the same value.
     */
    public void setValue1(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue2() {
        return boardId;
    }

    public void setValue2(String boardId) {
        this.boardId = boardId;
    }

    public String getBoardId() {
        return boardId;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    public void setValue3(String boardName) {
        this.boardName = boardName;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    public String getValue4() {
        return clubName;
    }

    public void setValue4(String clubName) {
        this.clubName = clubName;
    }

    public String getClubName() {
        return clubName;
    }

    public void setClubName(String clubName) {
        this.clubName = clubName;
    }

    public String getValue5() {
        return clubDesc;
    }

    public void setValue5(String clubDesc) {
        this.clubDesc = clubDesc;
    }

    public void setClubDesc(String clubDesc) {
        this.clubDesc = clubDesc;
    }

    public String getValue6() {
        return clubLogo;
    }

    public void setValue6(String clubLogo) {
        this.clubLogo = clubLogo;
    }

    public void setClubLogo(String clubLogo) {
        this.clubLogo = clubLogo;
    }

    public String getValue7() {
        return postAmount;
    }

    public void setValue7(String postAmount) {
        this.postAmount = postAmount;
    }

    public void setPostAmount(String postAmount) {
        this.postAmount = postAmount;
    }

    public String getValue8() {
        return memberAmount;
    }

    public void setValue8(String memberAmount) {
        this.memberAmount = memberAmount;
    }

    public void setMemberAmount(String memberAmount) {
        this.memberAmount = memberAmount;
    }

    public String getValue9() {
        return memberId;
    }

    public void setValue9(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getValue10() {
        return joinStatus;
    }

    public void setValue10(String joinStatus) {
        this.joinStatus = joinStatus;
    }

    public void setJoinStatus(String joinStatus) {
        this.joinStatus = joinStatus;
    }
}
