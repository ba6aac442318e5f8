/*
 * Holds one club post as twelve string fields, filled one setter at a time. The numbered getters
 * are read-only aliases of named getters: value6 is the title, value7 the poster, value8 the date,
 * value11 the replies and value12 the views. Both forms therefore always report the same value.
 * boardId, subBoardId, clubName, joinStatus and filePath have setters only.
 */
package com.dramelor.section.channel.model;

import java.io.Serializable;

/**
 * 社团帖子 (club post). The parsers use the named setters, ClubPostListAdapter reads the
 * value slots of the same fields.
 */
public class ClubPost implements Serializable {

    private String id;// 帖子ID
    private String boardId;// 版块ID
    private String subBoardId;// 社团ID
    private String clubName;// 社团名称
    private String postTitle;// 贴子标题
    private String postUserName;// 发帖人
    private String createdDate;// 日期
    private String joinStatus;// 是否加入
    private String filePath;// 图片
    /**
     * Reply and view counts stay strings, so any arithmetic or comparison on them needs parsing
     * first, and an unset count is null rather than 0.
     */
    private String replyAmount;// 回复数
    private String viewAmount;// 浏览数
    /**
     * Has no numbered alias; only getPostContent reads it.
     */
    private String postContent;// 详细内容

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    public void setSubBoardId(String subBoardId) {
        this.subBoardId = subBoardId;
    }

    public void setClubName(String clubName) {
        this.clubName = clubName;
    }

    /**
     * Slot numbers here do not follow declaration order. postTitle is the fifth field yet is read
     * as slot 6, so don't derive a slot from a field's position.
     */
    public String getValue6() {
        return postTitle;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public String getValue7() {
        return postUserName;
    }

    public String getPostUserName() {
        return postUserName;
    }

    public void setPostUserName(String postUserName) {
        this.postUserName = postUserName;
    }

    public String getValue8() {
        return createdDate;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * Write-only, like filePath below: nothing in this class returns these values.
     */
    public void setJoinStatus(String joinStatus) {
        this.joinStatus = joinStatus;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getValue11() {
        return replyAmount;
    }

    public String getReplyAmount() {
        return replyAmount;
    }

    public void setReplyAmount(String replyAmount) {
        this.replyAmount = replyAmount;
    }

    public String getValue12() {
        return viewAmount;
    }

    public String getViewAmount() {
        return viewAmount;
    }

    public void setViewAmount(String viewAmount) {
        this.viewAmount = viewAmount;
    }

    public String getPostContent() {
        return postContent;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }
}
