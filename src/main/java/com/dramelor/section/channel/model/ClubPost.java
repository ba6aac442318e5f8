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
    private String value6;// 贴子标题
    private String value7;// 发帖人
    private String value8;// 日期
    private String joinStatus;// 是否加入
    private String filePath;// 图片
    private String value11;// 回复数
    private String value12;// 浏览数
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

    public String getValue6() {
        return value6;
    }

    public String getPostTitle() {
        return value6;
    }

    public void setPostTitle(String postTitle) {
        this.value6 = postTitle;
    }

    public String getValue7() {
        return value7;
    }

    public String getPostUserName() {
        return value7;
    }

    public void setPostUserName(String postUserName) {
        this.value7 = postUserName;
    }

    public String getValue8() {
        return value8;
    }

    public String getCreatedDate() {
        return value8;
    }

    public void setCreatedDate(String createdDate) {
        this.value8 = createdDate;
    }

    public void setJoinStatus(String joinStatus) {
        this.joinStatus = joinStatus;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getValue11() {
        return value11;
    }

    public String getReplyAmount() {
        return value11;
    }

    public void setReplyAmount(String replyAmount) {
        this.value11 = replyAmount;
    }

    public String getValue12() {
        return value12;
    }

    public String getViewAmount() {
        return value12;
    }

    public void setViewAmount(String viewAmount) {
        this.value12 = viewAmount;
    }

    public String getPostContent() {
        return postContent;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }
}
