package com.dramelor.section.channel.model;

import java.io.Serializable;

/**
 * 展会 (exhibition row of exhibitionDetailsListUrl).
 */
public class Exhibition implements Serializable {

    private String value1;// 唯一标识
    private String value2;// 展会标题
    private String value3;// 展会开始时间
    private String value4;// 展会结束时间
    private String value5;// 展会地址
    private String value6;// 展会主办方
    private String value7;// 展会封面
    private String value8;// 类别标识
    private String value9;// 展会状态 (2 未开始, 3 进行中, 4 已结束)

    public String getValue1() {
        return value1;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
    }

    public String getValue2() {
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    public String getValue3() {
        return value3;
    }

    public void setValue3(String value3) {
        this.value3 = value3;
    }

    public String getValue4() {
        return value4;
    }

    public void setValue4(String value4) {
        this.value4 = value4;
    }

    public String getValue5() {
        return value5;
    }

    public void setValue5(String value5) {
        this.value5 = value5;
    }

    public String getValue6() {
        return value6;
    }

    public void setValue6(String value6) {
        this.value6 = value6;
    }

    public String getValue7() {
        return value7;
    }

    public void setValue7(String value7) {
        this.value7 = value7;
    }

    public void setValue8(String value8) {
        this.value8 = value8;
    }

    public String getValue9() {
        return value9;
    }

    public void setValue9(String value9) {
        this.value9 = value9;
    }
}
