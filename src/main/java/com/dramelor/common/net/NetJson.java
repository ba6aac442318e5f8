/*
 * Builds a JSON object string from key/value pairs through one shared instance. start() resets the
 * pair list and add() appends pairs in call order. end() writes them with JSONStringer and clears
 * the list. Because the singleton keeps a single list, each start-add-end sequence must finish
 * before another begins. des3 separately encrypts a string with ParamEncryptor.
 */
package com.dramelor.common.net;

import com.dramelor.crypto.ParamEncryptor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONStringer;

/**
 * 
 * Title: NetJson.java
 * 
 * Description: 对构造JSON字符串的封装
 * 
 */
public class NetJson {

    /**
     * 单例
     */
    private static NetJson singleton = new NetJson();

    /**
     * Stays null until the first start(), so calling add() before any start() throws
     * NullPointerException.
     */
    private List<KeyValueBean> list = null;

    private NetJson() {
    }

    public static NetJson getInstance() {
        return singleton;
    }

    /**
     * 字符串加密
     * 
     * @param str
     * @return
     */
    public static String des3(String str) {
        // Any encryption error is printed and null is returned instead.
        try {
            return ParamEncryptor.encrypt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 向json串添加一对键值对;
     * 
     * @param key 键值
     * @param value
     * @return
     */
    public NetJson add(String key, Object value) {
        KeyValueBean bean = new KeyValueBean(key, value);
        list.add(bean);
        return this;
    }

    /**
     * 开始构造json串;内部维护一个键值对集合
     * 
     * @return
     */
    public NetJson start() {
        // The list is reused after the first call; clearing drops pairs left by a sequence that
        // never reached end().
        if (list == null) {
            list = new ArrayList<KeyValueBean>();
        } else {
            list.clear();
        }
        return this;
    }

    /**
     * 结束构造json串，返回闭合后的json对象字符串
     */
    public String end() {
        return end(true);
    }

    /**
     * 结束构造json串
     * 
     * @param isNto 是否闭合json对象
     * @return
     */
    public String end(boolean isNto) {
        String s = null;
        try {
            JSONStringer stringer = new JSONStringer();
            // With no pairs the result stays null rather than {}. A null key makes JSONStringer
            // throw JSONException, which is caught, so null is returned then too.
            if (list != null && list.size() != 0) {
                stringer.object(); // 如果存在键值对，对象添加一个对象头，并循环添加键值对
                for (KeyValueBean bean : list) {
                    stringer.key(bean.getKey());
                    stringer.value(bean.getValue());
                }
                // With isNto false the closing brace is left off: pairs a=1, b="x" give
                // {"a":1,"b":"x" instead of {"a":1,"b":"x"}.
                if (isNto) {
                    s = stringer.endObject().toString();
                } else {
                    s = stringer.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Clearing in finally means each end() consumes the pairs even on error, so a second
            // end() without new adds returns null.
            if (list != null) {
                list.clear();
            }
        }
        return s;
    }

    /**
     * 
     * Title: NetJson.java
     * 
     * Description: 键值对bean
     * 
     */
    private class KeyValueBean {
        private String key;
        private Object value;

        public KeyValueBean() {
        }

        public KeyValueBean(String key, Object value) {
            super();
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }
    }
}
