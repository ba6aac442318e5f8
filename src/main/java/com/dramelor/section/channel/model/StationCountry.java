/*
 * Holds one country of a language station. Only countryName can be read back; the language code,
 * id and default flag have setters alone.
 */
package com.dramelor.section.channel.model;

import java.io.Serializable;

/**
 * 国家 (a country of a language station, HomeJsonParser.parseCountries).
 */
public class StationCountry implements Serializable {

    private String countryName;// 国家名称
    private String languageCode;// 语言代码
    /**
     * The id and the default flag are ints, so an unset value reads as 0 rather than null.
     */
    private int countryId;// 国家ID
    private int isDefault;// 是否默认

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
}
