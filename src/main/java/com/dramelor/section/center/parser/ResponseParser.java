/*
 * Turns server response strings into member-center model objects, one static method per kind of
 * response. Every method builds a JSONObject from the text through the instrumentation wrapper and
 * checks its "code" field. It then copies fields onto new model objects, usually one per element
 * of the "ret.datas" array, in the array's order. Two success tests appear: some methods compare
 * code as the exact text "000000", others read it with getInt and compare it to 0. Methods differ
 * in what they return when nothing is found and in whether JSON errors are thrown to the caller or
 * caught and printed. The class has no fields, so calls share no state and need no particular
 * order.
 */
package com.dramelor.section.center.parser;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dramelor.R;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.search.model.StoreInfo;
import com.dramelor.search.model.ProductAttribute;
import com.dramelor.section.center.model.AccountCashItem;
import com.dramelor.section.center.model.PurchaseRequestItem;
import com.dramelor.section.center.model.NameCodeOption;
import com.dramelor.section.center.model.CollectProductItem;
import com.dramelor.section.center.model.SysMailItem;
import com.dramelor.section.center.model.Enquiry;
import com.dramelor.section.center.model.KeyValue;
import com.dramelor.section.center.model.SupplyProductItem;
import com.dramelor.section.center.model.MailMessage;
import com.dramelor.section.center.model.MailItem;
import com.dramelor.section.center.model.QuotedItem;
import com.dramelor.section.center.model.MerchantInvestItem;
import com.dramelor.section.center.model.SubscribeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * class is used to parse response content
 *
 */
public class ResponseParser {

    /**
     * parse inquiries from response content which is in a JSON format
     *
     * @param content
     * @return the result list
     * @throws Exception
     */
    public static List<Enquiry> parseInquiries(String content) throws Exception {
        // Returns null when code is not "000000", an empty list when ret.datas is empty, and
        // otherwise one Enquiry per element in array order. Nothing is caught here, so JSON errors
        // and a non-integer inquiryType reach the caller as exceptions.
        JSONObject jsonResult = JSONObjectInstrumentation.init(
                content);

        // The success test is a string comparison, so the code field must read exactly "000000";
        // any other text, such as "0", falls through to the null return.
        if (jsonResult.getString("code").equals("000000")) {
            List<Enquiry> items = new ArrayList<Enquiry>();
            // getJSONObject and getJSONArray throw JSONException when ret or datas is absent or
            // has the wrong type, and this method passes that on.
            JSONArray jsonArray = jsonResult.getJSONObject("ret")
                    .getJSONArray("datas");

            // This length test only skips the loop, so a successful response with no data still
            // returns an empty, non-null list.
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    Enquiry enquiry = new Enquiry();
                    enquiry.title = StringUtils.tryGetString(jsonObject, "title", "");
                    enquiry.id = StringUtils.tryGetString(jsonObject, "id", "");
                    enquiry.sellUserId = StringUtils.tryGetString(jsonObject, "sellUserId", "");
                    enquiry.buyUserId = StringUtils.tryGetString(jsonObject, "buyUserId", "");
                    enquiry.productId = StringUtils.tryGetString(jsonObject, "productId", "");

                    enquiry.createTime = StringUtils.tryGetString(jsonObject, "createTime", "");
                    enquiry.endTime = StringUtils.tryGetString(jsonObject, "endTime", "");
                    enquiry.shopId = StringUtils.tryGetString(jsonObject, "shopId", "");
                    // buyColourSign is given "0" as its last argument, while the other string
                    // fields here are given "".
                    enquiry.buyColourSign = StringUtils.tryGetString(jsonObject, "buyColourSign", "0");
                    enquiry.buyCommentExplain = StringUtils.tryGetString(jsonObject, "buyCommentExplain", "");
                    // Integer.parseInt needs a plain decimal integer string. For example "2" gives
                    // 2, while "2.0" or "" throws NumberFormatException, which ends the whole
                    // parse.
                    enquiry.inquiryType = Integer.parseInt(StringUtils.tryGetString(jsonObject, "inquiryType", "0"));

                    items.add(enquiry);
                }
            }

            return items;
        }

        return null;
    }

    /**
     * Reads the same ret.datas layout as parseInquiries but fills a wider set of fields: both user
     * names, buyNum, and the seller's colour sign and comment in place of the buyer's. It catches
     * JSONException instead of declaring it. The result is null for a non-success code or for an
     * error raised before the list exists. An error partway through the loop returns the items
     * built so far.
     */
    public static List<Enquiry> parseInquiriesQuietly(String content) {
        List<Enquiry> items = null;

        try {
            JSONObject jsonResult = JSONObjectInstrumentation.init(
                    content);

            if (jsonResult.getString("code").equals("000000")) {
                // Because the list is assigned before datas is read, any JSONException caught
                // after this point leaves a non-null list that may be partial. For example, a
                // failure on the third element returns two items.
                items = new ArrayList<Enquiry>();
                JSONArray jsonArray = jsonResult.getJSONObject("ret")
                        .getJSONArray("datas");

                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        Enquiry enquiry = new Enquiry();
                        enquiry.endTime = StringUtils
                                .tryGetString(jsonObject, "endTime", "");
                        enquiry.sellUserId = StringUtils.tryGetString(jsonObject, "sellUserId", "");
                        enquiry.buyUserId = StringUtils.tryGetString(jsonObject, "buyUserId", "");
                        enquiry.sellUserName = StringUtils.tryGetString(jsonObject, "sellUserName", "");
                        // createTime is given "0" here rather than the "" that parseInquiries
                        // passes, so code reading both lists must allow for either value.
                        enquiry.createTime = StringUtils.tryGetString(jsonObject, "createTime", "0");
                        enquiry.id = StringUtils.tryGetString(jsonObject, "id", "");
                        enquiry.productId = StringUtils.tryGetString(jsonObject, "productId", "");
                        enquiry.sellColourSign = StringUtils.tryGetString(jsonObject, "sellColourSign", "0");
                        enquiry.sellCommentExplain = StringUtils.tryGetString(jsonObject, "sellCommentExplain", "");
                        enquiry.title = StringUtils.tryGetString(jsonObject, "title", "");
                        enquiry.buyNum = StringUtils.tryGetString(jsonObject, "buyNum", "");
                        enquiry.buyUserName = StringUtils.tryGetString(jsonObject, "buyUserName", "");
                        // NumberFormatException is not a JSONException, so a non-integer
                        // inquiryType is not handled by the catch below and reaches the caller.
                        enquiry.inquiryType = Integer.parseInt(StringUtils.tryGetString(jsonObject, "inquiryType", "0"));

                        items.add(enquiry);
                    }
                }
            }
        } catch (JSONException e) {
            // The error is only printed. Callers see it only as a null or shortened list.
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Maps quote entries from ret.datas onto QuotedItem objects with the seller's colour sign. The
     * result is never null: it is empty for a non-success code, and it holds whatever items were
     * built before a failure. The catch covers every Exception, not just JSONException.
     */
    public static List<QuotedItem> parseTrades(String content) {
        List<QuotedItem> items = new ArrayList<QuotedItem>();

        try {
            JSONObject jsonResult = JSONObjectInstrumentation.init(
                    content);

            if (jsonResult.getString("code").equals("000000")) {
                JSONArray jsonArray = jsonResult.getJSONObject("ret").getJSONArray("datas");

                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        QuotedItem item = new QuotedItem();
                        item.endTime = StringUtils.tryGetString(jsonObject, "endTime", "");
                        item.price = StringUtils.tryGetString(jsonObject, "price", "0");
                        // Each field has its own last argument: price gets "0", createTime gets
                        // "--", and sellColourSign below gets "0". Screens that show these lists
                        // may rely on those exact strings.
                        item.createTime = StringUtils.tryGetString(jsonObject, "createTime", "--");
                        item.title = StringUtils.tryGetString(jsonObject, "title", "");
                        item.shopId = StringUtils.tryGetString(jsonObject, "shopId", "");
                        item.buyUserId = StringUtils.tryGetString(jsonObject, "buyUserId", "");
                        item.sellUserId = StringUtils.tryGetString(jsonObject, "sellUserId", "");
                        item.id = StringUtils.tryGetString(jsonObject, "id", "");

                        item.sellColourSign = StringUtils.tryGetString(jsonObject, "sellColourSign", "0");
                        items.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Has the same never-null, catch-everything contract as parseTrades. It fills the detail
     * fields, namely currencyRemark, unitName, both user names and buyId. It reads the buyer's
     * colour sign where parseTrades reads the seller's.
     */
    public static List<QuotedItem> parseTradeDetails(String content) {
        List<QuotedItem> items = new ArrayList<QuotedItem>();

        try {
            JSONObject jsonResult = JSONObjectInstrumentation.init(
                    content);

            if (jsonResult.getString("code").equals("000000")) {
                JSONArray jsonArray = jsonResult.getJSONObject("ret").getJSONArray("datas");

                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        QuotedItem item = new QuotedItem();
                        item.currencyRemark = StringUtils.tryGetString(jsonObject, "currencyRemark", "");
                        item.unitName = StringUtils.tryGetString(jsonObject, "unitName", "");
                        item.endTime = StringUtils.tryGetString(jsonObject, "endTime", "");
                        // price is given "" here, whereas parseTrades gives "0", so the same field
                        // can differ between the two lists.
                        item.price = StringUtils.tryGetString(jsonObject, "price", "");
                        item.createTime = StringUtils.tryGetString(jsonObject, "createTime", "");
                        item.title = StringUtils.tryGetString(jsonObject, "title", "");
                        item.shopId = StringUtils.tryGetString(jsonObject, "shopId", "");
                        item.buyUserName = StringUtils.tryGetString(jsonObject, "buyUserName", "");
                        item.sellUserName = StringUtils.tryGetString(jsonObject, "sellUserName", "");
                        item.buyUserId = StringUtils.tryGetString(jsonObject, "buyUserId", "");
                        item.sellUserId = StringUtils.tryGetString(jsonObject, "sellUserId", "");
                        item.id = StringUtils.tryGetString(jsonObject, "id", "");
                        item.buyId = StringUtils.tryGetString(jsonObject, "buyId", "");
                        item.buyColourSign = StringUtils.tryGetString(jsonObject, "buyColourSign", "0");
                        items.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Success is code read as an int and equal to 0; otherwise the result is null. A successful
     * response with an empty datas gives an empty list. JSON errors and a bad tbSubscribeInfoId
     * propagate to the caller.
     */
    public static List<SubscribeInfo> parseSubscriptions(String content) throws JSONException {
        JSONObject jsonResult = JSONObjectInstrumentation.init(
                content);
        List<SubscribeInfo> subscriptionItems = null;

        // getInt throws JSONException when code is missing or cannot be read as a number, and this
        // method does not catch it.
        if (jsonResult.getInt("code") == 0) {
            subscriptionItems = new ArrayList<SubscribeInfo>();
            JSONArray jsonArray = jsonResult.getJSONObject("ret").getJSONArray("datas");

            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    SubscribeInfo subscriptionItem = new SubscribeInfo();

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    subscriptionItem.area = StringUtils.tryGetString(jsonObject, "area", "");
                    subscriptionItem.areaName = StringUtils.tryGetString(jsonObject, "areaName", "");
                    subscriptionItem.infoTypeName = StringUtils.tryGetString(jsonObject, "infoTypeName", "");
                    subscriptionItem.infoType = StringUtils.tryGetString(jsonObject, "infoType", "");
                    subscriptionItem.site = StringUtils.tryGetString(jsonObject, "site", "");
                    subscriptionItem.frequency = StringUtils.tryGetString(jsonObject, "frequency", "");
                    subscriptionItem.category = StringUtils.tryGetString(jsonObject, "category", "");
                    subscriptionItem.categoryName = StringUtils.tryGetString(jsonObject, "categoryName", "");
                    // optInt returns 0 when categoryLevel is absent or not numeric, so this field
                    // never throws, unlike the parseInt a few lines below.
                    subscriptionItem.categoryLevel = jsonObject.optInt("categoryLevel");
                    subscriptionItem.email = StringUtils.tryGetString(jsonObject, "email", "");
                    subscriptionItem.continent = StringUtils.tryGetString(jsonObject, "continent", "");
                    subscriptionItem.country = StringUtils.tryGetString(jsonObject, "country", "");
                    subscriptionItem.province = StringUtils.tryGetString(jsonObject, "province", "");
                    subscriptionItem.frequencyName = StringUtils.tryGetString(jsonObject, "frequencyName", "");
                    subscriptionItem.city = StringUtils.tryGetString(jsonObject, "city", "");
                    // tbSubscribeInfoId must be an integer string within int range. For example
                    // "42" gives 42, while "4.2" or "3000000000" throws NumberFormatException out
                    // of this method.
                    subscriptionItem.tbSubscribeInfoId = Integer.parseInt(StringUtils.tryGetString(jsonObject, "tbSubscribeInfoId", "0"));

                    subscriptionItems.add(subscriptionItem);
                }
            }
        }

        return subscriptionItems;
    }

    /**
     * Maps favourite products from ret.datas. Returns null for a non-zero code and an empty list
     * for an empty array. The id fields map as itemId to itemId, storeID to storeId and
     * tbMemberFavoritesId to favoritesId.
     */
    public static List<CollectProductItem> parseFavorites(String content) throws JSONException {
        JSONObject jsonResult = JSONObjectInstrumentation.init(
                content);
        List<CollectProductItem> items = null;

        if (jsonResult.getInt("code") == 0) {
            items = new ArrayList<CollectProductItem>();
            JSONArray jsonArray = jsonResult.getJSONObject("ret").getJSONArray("datas");

            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    CollectProductItem collectProductItem = new CollectProductItem();

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // JSON keys are case-sensitive, so these mixed-case keys (cURRENCY, ISGRAB,
                    // iMGURL, pRICE, tITLE) and storeID must match the response spelling letter
                    // for letter. A key written as "currency" would not be found.
                    collectProductItem.currency = StringUtils.tryGetString(jsonObject, "cURRENCY", "");
                    collectProductItem.isGrab = StringUtils.tryGetString(jsonObject, "ISGRAB", "");
                    collectProductItem.imgUrl = StringUtils.tryGetString(jsonObject, "iMGURL", "");
                    collectProductItem.price = StringUtils.tryGetString(jsonObject, "pRICE", "");
                    collectProductItem.title = StringUtils.tryGetString(jsonObject, "tITLE", "");
                    collectProductItem.itemId = StringUtils.tryGetString(jsonObject, "itemId", "");
                    collectProductItem.storeId = StringUtils.tryGetString(jsonObject, "storeID", "");
                    collectProductItem.favoritesId = StringUtils.tryGetString(jsonObject, "tbMemberFavoritesId", "");
                    items.add(collectProductItem);
                }
            }
        }

        return items;
    }

    public static List<StoreInfo> parseStores(String content) throws JSONException {
        JSONObject jsonResult = JSONObjectInstrumentation.init(
                content);
        List<StoreInfo> items = null;

        if (jsonResult.getInt("code") == 0) {
            items = new ArrayList<StoreInfo>();
            // ret is kept in a local because the loop reads from it again. Every store in one
            // response therefore gets the same storeStatus and levelFlag.
            JSONObject retObj = jsonResult.getJSONObject("ret");
            JSONArray jsonArray = retObj.getJSONArray("datas");

            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    StoreInfo company = new StoreInfo();

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    company.imgUrl = StringUtils.tryGetString(jsonObject, "imgUrl", "");
                    company.storeId = StringUtils.tryGetString(jsonObject, "tbMemberStoreId", "");
                    company.setShopName(StringUtils.tryGetString(jsonObject, "shopName", ""));
                    company.setUserName(StringUtils.tryGetString(jsonObject, "userName", ""));
                    company.memberId = StringUtils.tryGetString(jsonObject, "tbMemberId", "");

                    // store status and level flag are read from the "ret" object, not from the item
                    company.storeStatus = Integer.parseInt(StringUtils.tryGetString(retObj, "storeStatus", "0"));
                    company.levelFlag = Integer.parseInt(StringUtils.tryGetString(retObj, "levelFlag", "0"));
                    // isCrawl is the one store field given "1" as its last argument; the other
                    // string fields get "".
                    company.isCrawl = StringUtils.tryGetString(jsonObject, "isCrawl", "1");
                    company.favoritesId = StringUtils.tryGetString(jsonObject,
                            "tbMemberFavoritesId", "");
                    // getJSONArray throws JSONException when auditUrl is absent or is not an
                    // array. Every store element must carry one, and a single element without it
                    // aborts the whole method.
                    JSONArray auditUrls = jsonObject.getJSONArray("auditUrl");

                    // When the array is empty, productAttributes is left as the new StoreInfo had
                    // it; a list is attached only when there is at least one audit entry.
                    if (auditUrls != null && auditUrls.length() > 0) {
                        List<ProductAttribute> productAttributes
                                = new ArrayList<ProductAttribute>();

                        for (int j = 0; j < auditUrls.length(); j++) {
                            ProductAttribute productAttribute = new ProductAttribute();
                            // Audit entries use getString rather than tryGetString, so
                            // identifyFlag, identifyName and operateTime are all required. A
                            // missing one throws JSONException and ends the parse.
                            productAttribute.identifyFlag = auditUrls.getJSONObject(j).getString("identifyFlag");
                            productAttribute.identifyName = auditUrls.getJSONObject(j).getString("identifyName");
                            productAttribute.operateTime = auditUrls.getJSONObject(j).getString("operateTime");
                            productAttributes.add(productAttribute);
                        }

                        company.productAttributes = productAttributes;
                    }

                    items.add(company);
                }
            }
        }

        return items;
    }

    /**
     * Returns null for a non-zero code and an empty list for an empty datas. JSON errors
     * propagate. The star comes from colourSign1, status and isGarbage are given "-1", and star is
     * given "0".
     */
    public static List<MailItem> parseMails(String content, boolean check) throws Exception {
        JSONObject jsonResult = JSONObjectInstrumentation.init(
                content);

        if (jsonResult.getInt("code") == 0) {
            List<MailItem> items = new ArrayList<MailItem>();
            JSONArray jsonArray = jsonResult.getJSONObject("ret")
                    .getJSONArray("datas");

            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    MailItem mail = new MailItem();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // MailItem setters carry mail fields here. Id holds id, name holds
                    // sendName, subject holds title, star holds colourSign1, status holds status,
                    // time holds the timestamp and garbage holds isGarbage. Code reading the list
                    // must use the same mapping.
                    mail.setId(StringUtils.tryGetString(jsonObject, "id", ""));
                    mail.setName(StringUtils.tryGetString(jsonObject, "sendName", ""));
                    mail.setSubject(StringUtils.tryGetString(jsonObject, "title", ""));
                    mail.setStar(StringUtils.tryGetString(jsonObject, "colourSign1", "0"));
                    mail.setStatus(StringUtils.tryGetString(jsonObject, "status", "-1"));

                    // check chooses which timestamp fills time: createTime when true, createTime1
                    // otherwise.
                    if (check) {
                        mail.setTime(StringUtils.tryGetString(jsonObject, "createTime", ""));
                    } else {
                        mail.setTime(StringUtils.tryGetString(jsonObject, "createTime1", ""));
                    }

                    mail.setGarbage(StringUtils.tryGetString(jsonObject, "isGarbage", "-1"));
                    items.add(mail);
                }
            }

            return items;
        }

        return null;
    }

    /**
     * Uses the MailItem mapping of parseMails with these differences: success is the text
     * "000000", star comes from colourSign, status comes from status2, and time always comes from
     * createTime. Each item is also marked unchecked.
     */
    public static List<MailItem> parseMailsUnread(String content) throws Exception {
        JSONObject jsonResult = JSONObjectInstrumentation.init(
                content);

        if (jsonResult.getString("code").equals("000000")) {
            List<MailItem> items = new ArrayList<MailItem>();
            JSONArray jsonArray = jsonResult.getJSONObject("ret")
                    .getJSONArray("datas");

            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    MailItem mail = new MailItem();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    mail.setId(StringUtils.tryGetString(jsonObject, "id", ""));
                    mail.setName(StringUtils.tryGetString(jsonObject, "sendName", ""));
                    mail.setSubject(StringUtils.tryGetString(jsonObject, "title", ""));
                    mail.setStar(StringUtils.tryGetString(jsonObject, "colourSign", "0"));
                    mail.setStatus(StringUtils.tryGetString(jsonObject, "status2", "-1"));
                    mail.setTime(StringUtils.tryGetString(jsonObject, "createTime", ""));
                    mail.setGarbage(StringUtils.tryGetString(jsonObject, "isGarbage", "-1"));
                    // Only this mail parser calls setChecked; parseMails leaves the checked state
                    // as MailItem has it when built.
                    mail.setChecked(false);
                    items.add(mail);
                }
            }

            return items;
        }

        return null;
    }

    /**
     * Maps system notices from ret.datas onto SysMailItem. Returns null when code is not the text
     * "000000" and an empty list when there are no entries. JSON errors and a non-integer status
     * are thrown to the caller.
     */
    public static List<SysMailItem> parseNotices(String content) throws Exception {
        JSONObject jsonResult = JSONObjectInstrumentation.init(
                content);

        if (jsonResult.getString("code").equals("000000")) {
            List<SysMailItem> items = new ArrayList<SysMailItem>();
            JSONArray jsonArray = jsonResult.getJSONObject("ret")
                    .getJSONArray("datas");

            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    SysMailItem item = new SysMailItem();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // Subject holds title, time holds createTime, body holds content, id holds id,
                    // and status holds status parsed as an int.
                    item.setSubject(StringUtils.tryGetString(jsonObject, "title", ""));
                    item.setTime(StringUtils.tryGetString(jsonObject, "createTime", ""));
                    item.setBody(StringUtils.tryGetString(jsonObject, "content", ""));
                    item.setId(StringUtils.tryGetString(jsonObject, "id", ""));
                    // status must parse as an int. For example "1" gives 1, while "" or "read"
                    // throws NumberFormatException out of this method.
                    item.setStatus(Integer.parseInt(StringUtils.tryGetString(jsonObject, "status", "0")));
                    items.add(item);
                }
            }

            return items;
        }

        return null;
    }

    /**
     * Reads datas from the top level, not from under ret. Returns null both for a non-zero code
     * and for an empty array, so callers cannot tell the two apart. For example
     * {"code":0,"datas":[{"currencycode":"A","currencyname":"B"}]} gives one option with code A
     * and name B.
     */
    public static List<NameCodeOption> parseCodeNamePairs(String content) throws JSONException {
        JSONObject jsonObj = JSONObjectInstrumentation.init(content);
        List<NameCodeOption> currencies = null;

        if (jsonObj.getInt("code") == 0) {
            JSONArray jsonArray = jsonObj.getJSONArray("datas");

            if (jsonArray != null && jsonArray.length() > 0) {
                currencies = new ArrayList<NameCodeOption>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    // jsonObj is reused for each element; the top-level object is no longer needed
                    // once datas has been read.
                    jsonObj = jsonArray.getJSONObject(i);
                    NameCodeOption currency = new NameCodeOption();
                    // Code holds the currency code and name the currency name. These keys
                    // are all lower case, unlike currencyCode and currencyName in parseCurrencies.
                    currency.setCode(StringUtils.tryGetString(jsonObj, "currencycode", ""));
                    currency.setName(StringUtils.tryGetString(jsonObj, "currencyname", ""));
                    currencies.add(currency);
                }
            }
        }

        return currencies;
    }

    /**
     * Here ret is itself the array of currencies. The pairing is reversed from NameCodeOption: key
     * receives the name and value the code. For example {"currencyCode":"C1","currencyName":"N1"}
     * gives key N1 and value C1. Returns null for a non-zero code or an empty array.
     */
    public static List<KeyValue> parseCurrencies(String content) throws JSONException {
        JSONObject jsonObj = JSONObjectInstrumentation.init(content);
        List<KeyValue> currencies = null;

        if (jsonObj.getInt("code") == 0) {
            JSONArray jsonArray = jsonObj.getJSONArray("ret");

            if (jsonArray != null && jsonArray.length() > 0) {
                currencies = new ArrayList<KeyValue>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObj = jsonArray.getJSONObject(i);
                    KeyValue cur = new KeyValue();
                    cur.setValue(StringUtils.tryGetString(jsonObj, "currencyCode", ""));
                    cur.setKey(StringUtils.tryGetString(jsonObj, "currencyName", ""));
                    currencies.add(cur);
                }
            }
        }

        return currencies;
    }

    /**
     * Maps transaction records from ret.datas. Returns null for a non-zero code or an empty array.
     * Every field, money included, is kept as the string read, and no parseInt is done here.
     */
    public static List<AccountCashItem> parseTransactions(String content) throws JSONException {
        JSONObject jsonResult = JSONObjectInstrumentation.init(
                content);
        List<AccountCashItem> accountCashItems = null;

        if (jsonResult.getInt("code") == 0) {
            JSONArray jsonArray = jsonResult.getJSONObject("ret").getJSONArray("datas");

            if (jsonArray != null && jsonArray.length() > 0) {
                // The list is created only once the array is known to be non-empty, which is why
                // an empty response returns null rather than an empty list.
                accountCashItems = new ArrayList<AccountCashItem>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    AccountCashItem item = new AccountCashItem();
                    item.storeName = StringUtils.
                            tryGetString(jsonObj, "storeName", "");
                    item.tbMemberId = StringUtils.
                            tryGetString(jsonObj, "tbMemberId", "");
                    item.memberName = StringUtils.
                            tryGetString(jsonObj, "memberName", "");
                    item.language = StringUtils.
                            tryGetString(jsonObj, "language", "");
                    item.tranNumber = StringUtils.
                            tryGetString(jsonObj, "tranNumber", "");
                    item.tranSummary = StringUtils.
                            tryGetString(jsonObj, "tranSummary", "");
                    item.currency = StringUtils.
                            tryGetString(jsonObj, "currency", "");
                    item.tranTime = StringUtils.tryGetString(jsonObj, "tranTime", "");
                    item.tranType = StringUtils.tryGetString(jsonObj, "tranType", "");
                    item.tranTypeName = StringUtils.
                            tryGetString(jsonObj, "tranTypeName", "");
                    item.tbTranDetailsId = StringUtils.
                            tryGetString(jsonObj, "tbTranDetailsId", "");
                    item.tbVirtualTranDetailsId = StringUtils.
                            tryGetString(jsonObj, "tbVirtualTranDetailsId", "");
                    item.money = StringUtils.tryGetString(jsonObj, "money", "");
                    item.regCompanyName = StringUtils.
                            tryGetString(jsonObj, "regCompanyName", "");
                    item.payTerminalStr = StringUtils.
                            tryGetString(jsonObj, "payTerminalStr", "");
                    item.payTypeStr = StringUtils.
                            tryGetString(jsonObj, "payTypeStr", "");
                    item.invoiceTypeStr = StringUtils.
                            tryGetString(jsonObj, "invoiceTypeStr", "");
                    item.invoiceContent = StringUtils.
                            tryGetString(jsonObj, "invoiceContent", "");
                    item.invoiceTitle = StringUtils.
                            tryGetString(jsonObj, "invoiceTitle", "");
                    item.virtualCurrency = StringUtils.
                            tryGetString(jsonObj, "virtualCurrency", "");

                    accountCashItems.add(item);
                }
            }
        }

        return accountCashItems;
    }

    /**
     * Maps offer summaries from ret.datas onto PurchaseRequestItem. Returns null both for a
     * non-success code and for an empty array. createTime is given "0000-00-00 00:00:00" and
     * endTime is given "-".
     */
    public static List<PurchaseRequestItem> parseOfferSummaries(String content) throws Exception {
        JSONObject jsonResult = JSONObjectInstrumentation.init(
                content);

        if (jsonResult.getString("code").equals("000000")) {
            List<PurchaseRequestItem> items = new ArrayList<PurchaseRequestItem>();
            JSONArray jsonArray = jsonResult.getJSONObject("ret").getJSONArray("datas");

            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    PurchaseRequestItem item = new PurchaseRequestItem();
                    // PurchaseRequestItem fields carry offer data: title, offerNum as the offer count,
                    // id, createTime and endTime.
                    item.setTitle(StringUtils.tryGetString(jsonObject, "title", ""));
                    item.setOfferCount(StringUtils.tryGetString(jsonObject, "offerNum", ""));
                    item.setId(StringUtils.tryGetString(jsonObject, "id", ""));
                    item.setCreateTime(StringUtils.tryGetString(jsonObject, "createTime",
                            "0000-00-00 00:00:00"));
                    item.setEndTime(StringUtils.tryGetString(jsonObject, "endTime", "-"));

                    items.add(item);
                }

                // The list is returned only inside the length test, so an empty datas falls
                // through to the null at the end.
                return items;
            }
        }

        return null;
    }

    /**
     * Follows the shape of parseOfferSummaries but fills MerchantInvestItem and adds imgUrl. It
     * returns null when code is not "000000" or when datas is empty. createTime and endTime are
     * given the same "0000-00-00 00:00:00" and "-".
     */
    public static List<MerchantInvestItem> parseOffers(String content) throws Exception {
        JSONObject jsonResult = JSONObjectInstrumentation.init(
                content);

        if (jsonResult.getString("code").equals("000000")) {
            List<MerchantInvestItem> items = new ArrayList<MerchantInvestItem>();
            JSONArray jsonArray = jsonResult.getJSONObject("ret").getJSONArray("datas");

            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    MerchantInvestItem item = new MerchantInvestItem();
                    // MerchantInvestItem fields carry offer data. Type holds offerNum; title,
                    // imageUrl, id, createTime and endTime hold what their names say.
                    item.setTitle(StringUtils.tryGetString(jsonObject, "title", ""));
                    item.setType(StringUtils.tryGetString(jsonObject, "offerNum", ""));
                    item.setImageUrl(StringUtils.tryGetString(jsonObject, "imgUrl", ""));
                    item.setId(StringUtils.tryGetString(jsonObject, "id", ""));
                    item.setCreateTime(StringUtils.tryGetString(jsonObject, "createTime",
                            "0000-00-00 00:00:00"));
                    item.setEndTime(StringUtils.tryGetString(jsonObject, "endTime", "-"));

                    items.add(item);
                }

                return items;
            }
        }

        return null;
    }

    /**
     * Follows the same shape again for SupplyProductItem. It returns null for a non-success code
     * or an empty datas, and reads imgUrl, count and channelNames as well as the common title, id
     * and time fields.
     */
    public static List<SupplyProductItem> parseTopics(String content) throws Exception {
        JSONObject jsonResult = JSONObjectInstrumentation.init(
                content);

        if (jsonResult.getString("code").equals("000000")) {
            List<SupplyProductItem> items = new ArrayList<SupplyProductItem>();
            JSONArray jsonArray = jsonResult.getJSONObject("ret").getJSONArray("datas");

            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    SupplyProductItem item = new SupplyProductItem();
                    // SupplyProductItem fields carry topic data. EnquiryCount holds count and type
                    // holds channelNames; imageUrl, title, id, createTime and endTime hold what
                    // their names say.
                    item.setImageUrl(StringUtils.tryGetString(jsonObject, "imgUrl", ""));
                    item.setTitle(StringUtils.tryGetString(jsonObject, "title", ""));
                    item.setEnquiryCount(StringUtils.tryGetString(jsonObject, "count", ""));
                    item.setType(StringUtils.tryGetString(jsonObject, "channelNames", ""));
                    item.setId(StringUtils.tryGetString(jsonObject, "id", ""));
                    item.setCreateTime(StringUtils.tryGetString(jsonObject, "createTime",
                            "0000-00-00 00:00:00"));
                    item.setEndTime(StringUtils.tryGetString(jsonObject, "endTime", "-"));

                    items.add(item);
                }

                return items;
            }
        }

        return null;
    }

    /**
     * Reads a single mail from the ret object itself, not from an array. Returns null when code is
     * not 0. A missing ret throws JSONException out of getJSONObject, so callers must handle the
     * exception as well as null.
     */
    public static MailMessage parseMailDetail(String content) throws JSONException {
        JSONObject jsonObj = JSONObjectInstrumentation.init(content);
        MailMessage mailMessage = null;

        if (jsonObj.getInt("code") == 0) {
            // jsonObj is reassigned to ret, so every field below is read from ret and none from
            // the top level.
            jsonObj = jsonObj.getJSONObject("ret");
            if (jsonObj != null) {
                mailMessage = new MailMessage();
                mailMessage.content = StringUtils
                        .tryGetString(jsonObj, "content", "");
                mailMessage.createTime = StringUtils.tryGetString(jsonObj, "createTime", "");
                mailMessage.receiveId = StringUtils.tryGetString(jsonObj, "receiveId", "");
                mailMessage.receiveMail = StringUtils.tryGetString(jsonObj, "receiveMail", "");
                mailMessage.receiveName = StringUtils.tryGetString(jsonObj, "receiveName", "");
                mailMessage.sendMail = StringUtils.tryGetString(jsonObj, "sendMail", "");
                mailMessage.sendName = StringUtils.tryGetString(jsonObj, "sendName", "");
                mailMessage.sendUserId = StringUtils.tryGetString(jsonObj, "sendUserId", "");
                mailMessage.title = StringUtils.tryGetString(jsonObj, "title", "");
                mailMessage.id = StringUtils.tryGetString(jsonObj, "id", "");
            }
        }

        return mailMessage;
    }

    /**
     * Here ret is an array of languages, read in order, with name taken from languageName and code
     * from languageType. Returns null for a non-zero code or an empty array.
     */
    public static List<NameCodeOption> parseLanguages(String content) throws JSONException {
        JSONObject jsonObj = JSONObjectInstrumentation.init(content);
        List<NameCodeOption> languages = null;

        if (jsonObj.getInt("code") == 0) {
            JSONArray jsonArray = jsonObj.getJSONArray("ret");

            if (jsonArray != null && jsonArray.length() > 0) {
                languages = new ArrayList<NameCodeOption>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    NameCodeOption language = new NameCodeOption();
                    jsonObj = jsonArray.getJSONObject(i);
                    // Name holds languageName and code holds languageType.
                    language.setName(StringUtils.tryGetString(jsonObj, "languageName", ""));
                    language.setCode(StringUtils.tryGetString(jsonObj, "languageType", ""));
                    languages.add(language);
                }
            }
        }

        return languages;
    }

    /**
     * Unlike parseLanguages, ret is an object keyed by language mark. The marks to look up, and
     * their order, come from the languages_mark string array resource, not from the response. For
     * example, marks [m1, m2] and ret {"m1":"Name1"} build an option with code m1 and name Name1
     * for m1.
     */
    public static List<NameCodeOption> parseLanguagesByMark(String content) throws JSONException {
        JSONObject jsonObj = JSONObjectInstrumentation.init(content);
        List<NameCodeOption> options = null;

        if (jsonObj.getInt("code") == 0) {
            jsonObj = jsonObj.getJSONObject("ret");
            // The list is created before ret is tested, so a code of 0 always returns a non-null
            // list, which may be empty.
            options = new ArrayList<NameCodeOption>();

            if (jsonObj != null && jsonObj.length() > 0) {
                // Keys in ret that are not in languages_mark are never read, and the output
                // follows the resource's order, not the response's.
                String[] languages = UIUtils.getStringArray(R.array.languages_mark);
                // only languages with a non-empty name in the response are kept
                for (int i = 0; i < languages.length; i++) {
                    NameCodeOption option = new NameCodeOption();
                    // Code holds the mark itself and name the name the response gives for
                    // it.
                    option.setCode(languages[i]);
                    option.setName(StringUtils.tryGetString(jsonObj, languages[i], ""));

                    if (StringUtils.isNotEmpty(option.getUsername())) {
                        options.add(option);
                    }
                }
            }
        }

        return options;
    }
}
