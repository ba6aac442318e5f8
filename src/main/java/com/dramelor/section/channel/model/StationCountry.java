package com.dramelor.section.channel.model;

import java.io.Serializable;

/**
 * 国家 (a country of a language station, HomeJsonParser.parseCountries).
 */
public class StationCountry implements Serializable {

    private String value1;// 国家名称
    private String value3;// 语言代码
    private int number1;// 国家ID
    private int number2;// 是否默认

    public String getValue1() {
        return value1;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
    }

    public void setValue3(String value3) {
        this.value3 = value3;
    }

    public void setNumber1(int number1) {
        this.number1 = number1;
    }

    public void setNumber2(int number2) {
        this.number2 = number2;
    }
}
