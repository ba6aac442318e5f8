package com.dramelor.section.center.model;

import java.io.Serializable;

/**
 * 站内信详情（字段名与接口返回的键一致）
 */
public class MailMessage implements Serializable {

    public String id;

    public String title;

    public String content;

    public String createTime;

    public String sendUserId;

    public String sendName;

    public String sendMail;

    public String receiveId;

    public String receiveName;

    public String receiveMail;

    private static final long serialVersionUID = 1L;

}
