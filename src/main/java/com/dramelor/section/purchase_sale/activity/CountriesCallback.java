/*
 * Turns the cover-country reply into BriefItems stored on the introduction activity's countryList,
 * then asks the activity for the continent introduction. A good reply, a malformed one and a
 * network failure all end in requestIntroduction, so the introduction still loads when the country
 * list does not.
 */
package com.dramelor.section.purchase_sale.activity;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.util.StringUtils;
import com.dramelor.section.home.model.BriefItem;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 洲简介页：覆盖国家列表的回调。
 * The list fills the cover-country dialog. Whatever the reply, the continent introduction is
 * requested next.
 */
class CountriesCallback extends NetCallback {

    private IntroductionAvtivity activity;

    CountriesCallback(IntroductionAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String result) {
        try {
            JSONObject json = JSONObjectInstrumentation.init(result);
            // Only code 0 gives a list; any other code leaves countryList null.
            if (json.getInt("code") == 0) {
                JSONArray ret = json.getJSONArray("ret");
                List<BriefItem> items = new ArrayList<BriefItem>();
                for (int i = 0; i < ret.length(); i++) {
                    JSONObject obj = ret.getJSONObject(i);
                    BriefItem item = new BriefItem();
                    // Missing keys become empty strings, so every item has non-null id, name and
                    // alternateName.
                    item.setId(StringUtils.tryGetString(obj, "id", ""));
                    item.setName(StringUtils.tryGetString(obj, "name", ""));
                    item.setAlternateName(StringUtils.tryGetString(obj, "countryName", ""));
                    items.add(item);
                }
                // The list is stored only after every entry has parsed; an exception partway
                // through keeps whatever list the activity held before.
                activity.countryList = items;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.requestIntroduction();
    }

    @Override
    public void onFailure(HttpException error, String content) {
        activity.requestIntroduction();
    }
}
