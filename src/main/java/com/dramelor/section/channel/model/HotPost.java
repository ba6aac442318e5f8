/*
 * Holds one hot post for display. id, title, content, image path and club logo can be read back;
 * replyAmount can only be written.
 */
package com.dramelor.section.channel.model;

import java.io.Serializable;

/**
 * 热门帖子 (hot post, boardHotPostListUrl).
 */
public class HotPost implements Serializable {

    private String id;// 帖子ID
    private String title;// 标题
    private String content;// 内容 (HTML)
    /**
     * filePath and clubLogo are separate image references. Either may be null or empty
     * independently of the other.
     */
    private String filePath;// 图片路径
    private String replyAmount;// 回复数
    private String clubLogo;// 社团LOGO

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * No getter pairs with this setter, so the count stored here cannot be read through this
     * class.
     */
    public void setReplyAmount(String replyAmount) {
        this.replyAmount = replyAmount;
    }

    public String getClubLogo() {
        return clubLogo;
    }

    public void setClubLogo(String clubLogo) {
        this.clubLogo = clubLogo;
    }
}
