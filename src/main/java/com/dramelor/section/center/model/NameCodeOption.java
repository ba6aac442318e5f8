package com.dramelor.section.center.model;

/**
 * 名称/代码对（语言、币种的选择项）：name=显示名称，code=代码，checked=是否选中。
 */
public class NameCodeOption {

    private String name;

    private String code;

    private boolean checked;

    public NameCodeOption() {
    }

    public NameCodeOption(String name, String code, boolean checked) {
        this.name = name;
        this.code = code;
        this.checked = checked;
    }

    public String getUsername() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public boolean isChecked() {
        return checked;
    }

}
