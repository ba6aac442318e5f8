/*
 * Holds one subscription record in public fields, with no accessors or logic; tbSubscribeInfoId
 * and categoryLevel are ints and every other field is text.
 */
package com.dramelor.section.center.model;

/**
 * 订阅信息
 */
public class SubscribeInfo {

    public int tbSubscribeInfoId;

    public String infoType;

    public String infoTypeName;

    public String category;

    public String categoryName;

    public int categoryLevel;

    public String area;

    public String areaName;

    public String continent;

    public String country;

    public String province;

    public String city;

    public String site;

    public String frequency;

    public String frequencyName;

    public String email;

}
