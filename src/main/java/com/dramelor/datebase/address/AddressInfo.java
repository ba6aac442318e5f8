/*
 * Plain holder for one address record: a code, a name, an English province name, a numeric level
 * and country, province, city and district fields. All of them are written through setters or the
 * two-argument constructor and read back through getters. No method validates the fields or ties
 * them to each other.
 */
package com.dramelor.datebase.address;

public class AddressInfo {
    /**
     * 区域代号
     */
    String code;
    /**
     * 区域名称
     */
    String name;
    /**
     * 省份英文名称
     */
    String Provinceen;
    /*区域级别*/
    int level;

    /**
     * Only the setters write these fields; toString reads country, province and city.
     */
    String country;
    String countryEn;
    String countryCode;
    String province;
    String city;
    String cityCode;
    String district;

    /**
     * Joins country, province and city in that order, each followed by one space, and skips any
     * that is null. For example, country "A", province null and city "B" give "A B ", and all
     * three null give an empty string.
     */
    @Override
    public String toString() {
        StringBuffer logSb=new StringBuffer();
        if (this.country!=null){
            logSb.append(country).append(" ");
        }
        if (this.province!=null){
            logSb.append(province).append(" ");
        }
        if (this.city!=null){
            logSb.append(city).append(" ");
        }else {
            logSb.append("");
        }
        return logSb.toString();
    }

    public void setProvinceEn(String provinceen) {
        Provinceen = provinceen;
    }

    public String getProvinceEn() {
        return Provinceen;
    }

    public void setDistrict(String districtList) {
        this.district = districtList;
    }

    public String getDistrict() {
        return district;
    }
    public void setCity(String cityList) {
        this.city = cityList;
    }
    public String getCity() {
        return city;
    }
    public void setCityCode(String cityCodeList) {
        this.cityCode = cityCodeList;
    }

    public String getCityCode() {
        return cityCode;
    }
    public void setCountryCode(String countryCodeList) {
        this.countryCode = countryCodeList;
    }

    public String getCountryCode() {
        return countryCode;
    }
    public void setCountry(String countryl) {
        this.country = countryl;
    }

    public String getCountry() {
        return country;
    }
    public void setCountryEn(String countryEn) {
        this.countryEn = countryEn;
    }

    public String getCountryEn() {
        return countryEn;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String string) {
        province = string;
    }

    public void setCode(String string) {
        code = string;
    }

    public String getCode() {
        return code;
    }

    public void setName(String string) {
        name = string;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int i) {
        level = i;
    }

    public AddressInfo() {
        super();
    }

    /**
     * Sets only code and name; every other field stays null and level stays 0.
     */
    public AddressInfo(String code, String name) {
        this.code = code;
        this.name = name;
    }

}
