package com.dramelor.section.center.model;

/**
 * 系统消息的一行：title=消息id，subtitle=标题，content=时间，footer=HTML正文，
 * count=状态(0未读/1已读)；selected 与 checked 是同一个勾选标记。
 */
public class SysMailItem {

    private String title;

    private String subtitle;

    private String content;

    private String footer;

    private int count;

    private boolean checked;

    private boolean visible;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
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
