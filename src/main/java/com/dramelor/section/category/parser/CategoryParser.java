/*
 * Turns a server JSON response into a list of CategoryItem objects, with one method per response
 * shape. Both methods read the top-level code and, only when it is 0, read the ret array and map
 * each element in order onto the same five CategoryItem fields. They differ only in the keys read
 * for those fields.
 */
package com.dramelor.section.category.parser;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dramelor.common.util.StringUtils;
import com.dramelor.section.category.b.CategoryItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对应分类对应的解析器
 */
public class CategoryParser {

    /**
     * 解析分类
     *
     * @param json 分类的json字符串
     * @return 解析后的分类列表
     * @throws JSONException 解析错误
     */
    public static List<CategoryItem> parseCategories(String json)
            throws JSONException {
        // Stays null unless code is 0 and ret has at least one element, so callers have to handle
        // null as well as a list.
        List<CategoryItem> list = null; // 分类容器
        JSONObject jo = JSONObjectInstrumentation.init(json);
        // getInt throws JSONException when code is missing or not numeric, as getJSONArray does
        // when code is 0 but ret is missing.
        int errorcode = jo.getInt("code");
        if (errorcode == 0) { // 返回成功
            JSONArray ja = jo.getJSONArray("ret");
            if (ja.length() > 0) {
                list = new ArrayList<CategoryItem>(); // 分类数据容器
                for (int i = 0; i < ja.length(); i++)
                {
                    JSONObject joi = ja.getJSONObject(i);
                    CategoryItem item = new CategoryItem(); // 分类项
                    // Each field goes through StringUtils.tryGetString with "0" as its third
                    // argument; level and sortOrder are then parsed by Integer.parseInt, which
                    // throws NumberFormatException rather than JSONException on a non-numeric
                    // string.
                    item.level = Integer.parseInt(StringUtils
                            .tryGetString(joi, "level", "0")); // 设置分类的值
                    item.sortOrder = Integer.parseInt(StringUtils
                            .tryGetString(joi, "ishavenext", "0"));
                    // classId is stored in iconUrl and channelType in parentId; callers read
                    // iconUrl back as the category id.
                    item.iconUrl = StringUtils.tryGetString(joi, "classId", "0");
                    item.name = StringUtils.tryGetString(joi, "name", "0");
                    item.parentId = StringUtils.tryGetString(joi, "channelType",
                            "0");
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * 解析二级分类
     *
     * @param json 二级分类的json字符串
     * @return 解析后的二级分类列表
     * @throws JSONException 解析错误
     */
    public static List<CategoryItem> parseClassifyCategories(String json)
            throws JSONException {
        // Same flow and null result as parseCategories, but reads classifyLevel, isLeafNode, id,
        // classifyName and channelType.
        List<CategoryItem> list = null;
        JSONObject jo = JSONObjectInstrumentation.init(json);
        int errorcode = jo.getInt("code");
        if (errorcode == 0) {
            JSONArray ja = jo.getJSONArray("ret");
            if (ja.length() > 0) {
                list = new ArrayList<CategoryItem>();
                for (int i = 0; i < ja.length(); i++)
                {
                    JSONObject joi = ja.getJSONObject(i);
                    CategoryItem item = new CategoryItem(); // 二级分类项
                    item.level = Integer.parseInt(StringUtils
                            .tryGetString(joi, "classifyLevel", "0"));
                    item.sortOrder = Integer.parseInt(StringUtils
                            .tryGetString(joi, "isLeafNode", "0"));
                    // Here id fills iconUrl and isLeafNode fills sortOrder, so the same fields
                    // carry the values under another key set.
                    item.iconUrl = StringUtils.tryGetString(joi, "id", "0");
                    item.name = StringUtils.tryGetString(joi, "classifyName",
                            "0");
                    item.parentId = StringUtils.tryGetString(joi, "channelType",
                            "0");

                    list.add(item);
                }
            }
        }
        return list;
    }
}
