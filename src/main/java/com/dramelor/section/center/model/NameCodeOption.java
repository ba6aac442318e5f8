package com.dramelor.section.center.model;

/**
 * 名称/代码对（语言、币种的选择项）：username=显示名称，password=代码，remember=是否选中。
 */
public class NameCodeOption {

    private String username;

    private String password;

    private boolean remember;

    public NameCodeOption() {
    }

    public NameCodeOption(String name, String code, boolean checked) {
        this.username = name;
        this.password = code;
        this.remember = checked;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCode() {
        return password;
    }

    public boolean isRemember() {
        return remember;
    }

}
