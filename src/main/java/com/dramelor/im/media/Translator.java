/*
 * Turns an HTML or plain message into an original-plus-translation string. translateHtml cuts the
 * text into segments at img, p, div and br tags and builds the batch request for them through
 * buildRequest. It then writes each segment's translation, or the segment itself when none is set,
 * back into the original markup. The target language comes from a per-contact preference holding a
 * localized language name, which toApiLanguageCode maps to an API code.
 */
package com.dramelor.im.media;

import android.content.Context;
import android.util.Log;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dramelor.R;
import com.dramelor.common.net.NetPostRequest;
import com.dramelor.common.util.UIUtils;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 翻译器,由一段文本或者html得到翻译结果
 * 
 */
public class Translator {

    /**
     * The backslashes let this one constant work twice: as a replaceAll replacement they escape
     * the braces and dollar signs, inserting the literal {$IMG_GREATDRAGON$}, and as a split regex
     * they match that same literal.
     */
    public static final String IMG_PLACEHOLDER = "\\{\\$IMG_GREATDRAGON\\$\\}";
    
    /**
     * @param tarId 对方id
     * @param html 需要翻译的文本或者html
     * @return 含有翻译结果的文本或html
     */
    public static String translateHtml(String html, long tarId) {
        // 先用placeholder将UI元素标签替换
        String _html = html.replaceAll("<img[^<>]*>", IMG_PLACEHOLDER)
                .replaceAll("<p[^<>]*>", IMG_PLACEHOLDER)
                .replaceAll("<div[^<>]*>", IMG_PLACEHOLDER)
                .replaceAll("<br>", IMG_PLACEHOLDER);
        // Only opening img, p and div tags and a bare <br> become separators, so closing tags such
        // as </p> stay inside segments. A leading tag yields an empty first segment, and split
        // drops trailing empty ones.
        String[] placeholders = _html
                .split(IMG_PLACEHOLDER);
        List<TranslateItem> contents = new ArrayList<TranslateItem>();
        for (String content : placeholders) {
            TranslateItem t = new TranslateItem();
            t.text = content;
            contents.add(t);
        }
        buildRequest(contents, tarId);
        // Each segment is replaced back into the original html, so tags stay in place.
        // Segments are located in order, so only each segment's own occurrence changes.
        String result = html;
        int from = 0;
        // Example: "Hi<br>there" splits into "Hi" and "there". "Hi" is found at 0 and replaced,
        // and from moves past the inserted text, so "there" is searched for only after the first
        // translation.
        for (TranslateItem translateItem : contents) {
            int at = result.indexOf(translateItem.text, from);
            // Empty segments are skipped, since an empty string matches at any position.
            if (translateItem.text.length() == 0 || at < 0) continue;
            String translated = translateItem.translation != null ? translateItem.translation : translateItem.text;
            result = result.substring(0, at) + translated + result.substring(at + translateItem.text.length());
            from = at + translated.length();
        }
        // The output holds both versions joined by a <br>: the untouched html first, then the
        // rebuilt text.
        return "原文:"+html+"<br>"+"译文:"+result.replaceAll("& Lt;", "<").replaceAll("& lt;", "<")
                .replaceAll("& lt ;", "<").replaceAll("& Gt;", ">")
                .replaceAll("& gt;", ">").replaceAll("& nbsp;", " ")
                .replaceAll("& gt ;", ">").replaceAll("< br >", "<br>");//把替换过程中生成的特殊标签重新换回
    }

    
    /**
     * 依据对方id和待翻译文本生成网络调用的request
     * 
     * @param contents
     *            待翻译文本
     * @param tarId
     *            对方id
     * @return request 如果有内容，生成的request会调用翻译接口
     */
    public static synchronized NetPostRequest buildRequest(
            List<TranslateItem> contents, long tarId) {
        // Every parameter is fixed except "to", taken from the contact's language, and "text", one
        // array element per segment in contents order. Any exception while building returns null.
        JSONObject orderObject = null;
        try {
            orderObject = new JSONObject();
            // 设置必要的请求参数
            orderObject.put("ak", "YOUR_APP_KEY");
            orderObject.put("m", "translate.queryList");
            orderObject.put("v", "1.0");
            orderObject.put("f", "json");
            orderObject.put("locale", "zh_CN");
            orderObject.put("isHtml", "0");
            // 动态设置翻译目的语言
            JSONArray to = new JSONArray();
            String lan = getLanguageCode(tarId);
            if (lan.equals("")) {
                return null;
            } else {
                Log.i("id", "lanCode=" + lan);
                to.put(lan);
            }
            orderObject.put("to", to);

            JSONArray text = new JSONArray();
            for (TranslateItem content : contents) {
                text.put(content.text);
            }
            orderObject.put("text", text);
            //other
            orderObject.put("client_id", "YOUR_CLIENT_ID");
            orderObject.put("from", "auto");
            
        } catch (Exception e) {
            return null;
        }
        // The JSON object is serialized to a string and passed as the request's parameters.
        RequestParams params = new RequestParams(JSONObjectInstrumentation.toString(orderObject));
        return new NetPostRequest("http://translate.example/webservice/v1/jlzxWs/translateBatch", params);
    }
    
    
    /**
     *根据和对方的id 获取翻译的目标语言 
     */
    public static String getLanguageCode(long id) {
        // Example: contact id 42 reads key "language42" from the "lan" preference file. It gets ""
        // when unset, which toApiLanguageCode turns into "en".
        String key = "language" + id;
        return toApiLanguageCode(UIUtils.getContext().getSharedPreferences("lan", Context.MODE_PRIVATE).getString(key, ""));
        
    }
    
    /**
     * Compares against localized string resources, so a stored value must equal the current
     * locale's text for that language. Chinese keeps its region and the others use a bare code.
     * Unmatched text, including "", falls back to "en", so the result is never empty.
     */
    public static String toApiLanguageCode(String displayText) {
        String lan = "";
        if (displayText.equals(UIUtils.getString(R.string.languages_stations_zh_CN))) {
            lan = "zh-CN";
        } else if (displayText.equals(UIUtils.getString(R.string.languages_stations_zh_TW))) {
            lan = "zh-TW";
        } else if (displayText.equals(UIUtils.getString(R.string.languages_stations_en_US))) {
            lan = "en";
        } else if (displayText.equals(UIUtils.getString(R.string.languages_stations_fr_FR))) {
            lan = "fr";
        } else if (displayText.equals(UIUtils.getString(R.string.languages_stations_de_DE))) {
            lan = "de";
        } else if (displayText.equals(UIUtils.getString(R.string.languages_stations_es_ES))) {
            lan = "es";
        } else if (displayText.equals(UIUtils.getString(R.string.languages_stations_th_TH))) {
            lan = "th";
        } else if (displayText.equals(UIUtils.getString(R.string.languages_stations_ja_JP))) {
            lan = "ja";
        } else if (displayText.equals(UIUtils.getString(R.string.languages_stations_ko_KR))) {
            lan = "ko";
        } else if (displayText.equals(UIUtils.getString(R.string.languages_stations_vi_VN))) {
            lan = "vi";
        } else if (displayText.equals(UIUtils.getString(R.string.languages_stations_it_IT))) {
            lan = "it";
        } else if (displayText.equals(UIUtils.getString(R.string.languages_stations_ru_RU))) {
            lan = "ru";
        } else if (displayText.equals(UIUtils.getString(R.string.languages_stations_ms_MY))) {
            lan = "ms";
        } else if (displayText.equals(UIUtils.getString(R.string.languages_stations_ar_SA))) {
            lan = "ar";
        } else if (displayText.equals(UIUtils.getString(R.string.languages_stations_in_ID))) {
            lan = "id";
        } else if (displayText.equals(UIUtils.getString(R.string.languages_stations_pt_PT))) {
            lan = "pt";
        } else {
            lan = "";
        }
        
        if (lan.equals("")) lan = "en";
        
        return lan;
    }
    
    
    
}
