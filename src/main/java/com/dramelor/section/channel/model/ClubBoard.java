/*
 * Holds one discussion board as seven string fields. Only id and boardName can be read back; the
 * rest have setters alone.
 */
package com.dramelor.section.channel.model;

import java.io.Serializable;

/**
 * 社团版块 (discussion board, boardListUrl). The parser sets boardName, the adapters read
 * it as value2.
 */
public class ClubBoard implements Serializable {

    private String id;// 版块ID
    private String boardName;// 版块名称
    private String boardDesc;// 版块描述
    /**
     * Kept as text, so any ordering by it compares strings unless a caller parses it, e.g. "10"
     * sorts before "9".
     */
    private String seq;// 排序
    private String clubAmount;// 社团数
    private String createdBy;// 创建人
    private String createdDate;// 创建日期

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Same field as getBoardName. The slot number matches boardName being the second declared
     * field.
     */
    public String getValue2() {
        return boardName;
    }

    public String getBoardName() {
        return boardName;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    public void setBoardDesc(String boardDesc) {
        this.boardDesc = boardDesc;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public void setClubAmount(String clubAmount) {
        this.clubAmount = clubAmount;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
