/*
 * Holds one system message row behind private fields and simple accessors, with no parsing or
 * checks. Besides the message data it keeps two view flags: the selection mark and visibility.
 */
package com.dramelor.section.center.model;

/**
 * 系统消息的一行：id=消息id，subject=标题，time=时间，body=HTML正文，
 * status=状态(0未读/1已读)；selected 与 checked 是同一个勾选标记。
 */
public class SysMailItem {

    private String id;

    private String subject;

    private String time;

    /**
     * Kept as raw HTML text; nothing here escapes or renders it.
     */
    private String body;

    /**
     * Stays 0 until setStatus is called, so a new item reads as unread under the 0/1 scheme.
     */
    private int status;

    private boolean checked;

    /**
     * Independent of the selection mark and false on each new item.
     */
    private boolean visible;

    public String getTitle() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSelected() {
        return checked;
    }

    public void setSelected(boolean selected) {
        this.checked = selected;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

}
