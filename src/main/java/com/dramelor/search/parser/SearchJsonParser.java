/*
 * Turns JSON response strings from search, product, store, buy-demand, company and dynamic
 * endpoints into model objects and lists. Every public method takes the same path: it builds the
 * root object with JSONObjectInstrumentation.init and reads the integer "code". Only when that
 * code equals 0 does it read the "ret" object and copy its keys into fresh models through
 * StringUtils.tryGetString, passing a default for each key. Any other code returns null, so
 * callers must treat null as "no data" and not as an empty result. Each method that reads a price
 * formats it with the same two-decimal DecimalFormat pattern.
 */
package com.dramelor.search.parser;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dramelor.common.util.StringUtils;
import com.dramelor.search.model.BuyDemand;
import com.dramelor.search.model.CompanyInfo;
import com.dramelor.search.model.StoreInfo;
import com.dramelor.search.model.Product;
import com.dramelor.search.model.ProductAttribute;
import com.dramelor.search.model.ProductDetail;
import com.dramelor.search.model.SearchResultItem;
import com.dramelor.search.model.ShopStory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields, so each static method stands alone and no call order between them is needed.
 */
public class SearchJsonParser {

	// 搜索的结果
	public static List<ProductDetail> parseSearchItems(String json)
			throws JSONException {
		// Stays null unless code is 0. When code is 0 the list is created before any array is
		// read, so a successful response with three empty arrays returns an empty list rather than
		// null.
		List<ProductDetail> mList = null;
		JSONObject jsonObject = JSONObjectInstrumentation.init(json);
		ProductDetail product;
		JSONObject searchJson;
		// getInt throws JSONException when "code" is missing or not numeric, so a malformed
		// envelope reaches the caller as an exception instead of a null result.
		int code = jsonObject.getInt("code");
		if (code == 0) {
			mList = new ArrayList<ProductDetail>();
			// getJSONObject and getJSONArray throw JSONException on an absent key, so "ret" must
			// carry "bidKing", "biddingRank" and "results", even when they are empty. The result
			// lists every bidKing entry first, then every biddingRank entry, then every ordinary
			// result, and each block keeps the server's order.
			searchJson = jsonObject.getJSONObject("ret");
			// 竞价王
			JSONArray bidKing = searchJson.getJSONArray("bidKing");
			if (bidKing != null && bidKing.length() > 0) {
				for (int j = 0; j < bidKing.length(); j++) {
					JSONObject item = bidKing.getJSONObject(j);
					product = new ProductDetail();
					// The two flags record which block an entry came from. A bidKing entry has
					// only bidKing set, a biddingRank entry has only biddingRank set, and an
					// ordinary result has neither.
					product.setBidKing(true);
					product.setBiddingRank(false);
					product.address = StringUtils.tryGetString(item, "address", "");
					product.brand = StringUtils.tryGetString(item, "brand", "");
					product.minOrderQuantity = StringUtils.tryGetString(item, "miniNum", "");
					product.minOrderUnit = StringUtils.tryGetString(item, "unitFlagDanwei",
							"");
					product.isGrab = StringUtils.tryGetString(item, "isGrab", "");
					product.prdType = StringUtils.tryGetString(item, "prdType", "");
					product.sortScore = StringUtils.tryGetString(item, "sortScore", "");
					product.firstCategoryId = StringUtils.tryGetString(item, "1stCtgId", "");
					product.currencyMark = StringUtils.tryGetString(item, "currency", "");
					product.imageUrl = StringUtils.tryGetString(item, "imgUrl", "");
					product.productId = StringUtils.tryGetString(item, "prdId", "");
					product.unit = StringUtils.tryGetString(item, "unit", "");
					product.title = StringUtils.tryGetString(item, "title", "");
					// The price is read as a double and rendered with the pattern "######0.00": at
					// least one integer digit, exactly two decimals, no grouping, and a decimal
					// separator that follows the default locale. For example, 12.5 becomes
					// "12.50", 0.456 becomes "0.46" and 1234 becomes "1234.00". If the price is
					// missing or not numeric, getDouble throws inside the try and price is set to
					// "".
					try {
						Double doubleInfo = item.getDouble("price");
						DecimalFormat df = new DecimalFormat("######0.00");
						String weightPriceCN = df.format(doubleInfo);
						if (StringUtils.isNotEmpty(weightPriceCN)) {
							product.price = weightPriceCN;
						} else {
							product.price = "";
						}
					} catch (Exception e) {
						product.price = "";
					}
					product.valueAdded = StringUtils
							.tryGetString(item, "valueAdded", "");
					product.valueAddedImg = StringUtils.tryGetString(item, "valueAddedImg",
							"");
					// The map is first read as a string, and only a non-empty string leads to
					// reading it as an object. A non-empty value must be a JSON object, because
					// getJSONObject otherwise throws JSONException and aborts the whole parse, not
					// only this entry.
					if (StringUtils.isNotEmpty(StringUtils.tryGetString(item,
							"valueAddedMap", ""))) {// 有增值服务
						JSONObject jsonObject2 = item
								.getJSONObject("valueAddedMap");
						if (jsonObject2 != null) {
							// Icon URLs are appended in the key order "1", "3", "9", and empty
							// values are skipped. A map holding only "9" therefore gives a
							// one-element list. The code adds to trustIconUrls instead of
							// assigning it, so a new ProductDetail must already hold a non-null
							// list there.
							String str1 = StringUtils.tryGetString(jsonObject2,
									"1", "");
							if (StringUtils.isNotEmpty(str1)) {
								product.trustIconUrls.add(str1);
							}
							String str2 = StringUtils.tryGetString(jsonObject2,
									"3", "");
							if (StringUtils.isNotEmpty(str2)) {
								product.trustIconUrls.add(str2);
							}
							String str3 = StringUtils.tryGetString(jsonObject2,
									"9", "");
							if (StringUtils.isNotEmpty(str3)) {
								product.trustIconUrls.add(str3);
							}
						}
					}
					product.shopId = StringUtils.tryGetString(item, "shopId", "");
					// Bid-king entries go into the list before the other two blocks are read,
					// which puts them at the top of the result.
					mList.add(product);
				}
			}
			// Reads the same per-entry fields as the bidKing loop and sets the opposite pair of
			// flags.
			JSONArray biddingRank = searchJson.getJSONArray("biddingRank");
			if (biddingRank != null && biddingRank.length() > 0) {
				for (int j = 0; j < biddingRank.length(); j++) {
					JSONObject item = biddingRank.getJSONObject(j);
					product = new ProductDetail();
					product.setBiddingRank(true);
					product.setBidKing(false);
					product.address = StringUtils.tryGetString(item, "address", "");
					product.brand = StringUtils.tryGetString(item, "brand", "");
					product.minOrderQuantity = StringUtils.tryGetString(item, "miniNum", "");
					product.minOrderUnit = StringUtils.tryGetString(item, "unitFlagDanwei",
							"");
					// Only this loop passes "1" as the isGrab default; the bidKing and results
					// loops pass "".
					product.isGrab = StringUtils.tryGetString(item, "isGrab", "1");
					product.prdType = StringUtils.tryGetString(item, "prdType", "");
					product.sortScore = StringUtils.tryGetString(item, "sortScore", "");
					product.firstCategoryId = StringUtils.tryGetString(item, "1stCtgId", "");
					product.currencyMark = StringUtils.tryGetString(item, "currency", "");
					product.imageUrl = StringUtils.tryGetString(item, "imgUrl", "");
					product.productId = StringUtils.tryGetString(item, "prdId", "");
					product.unit = StringUtils.tryGetString(item, "unit", "");
					product.title = StringUtils.tryGetString(item, "title", "");

					try {
						Double doubleInfo = item.getDouble("price");
						DecimalFormat df = new DecimalFormat("######0.00");
						String weightPriceCN = df.format(doubleInfo);
						if (StringUtils.isNotEmpty(weightPriceCN)) {
							product.price = weightPriceCN;
						} else {
							product.price = "";
						}
					} catch (Exception e) {
						product.price = "";
					}

					product.valueAddedImg = StringUtils.tryGetString(item, "valueAddedImg",
							"");
					if (StringUtils.isNotEmpty(StringUtils.tryGetString(item,
							"valueAddedMap", ""))) {// 有增值服务
						JSONObject jsonObject2 = item
								.getJSONObject("valueAddedMap");
						if (jsonObject2 != null) {
							String str1 = StringUtils.tryGetString(jsonObject2,
									"1", "");
							if (StringUtils.isNotEmpty(str1)) {
								product.trustIconUrls.add(str1);
							}
							String str2 = StringUtils.tryGetString(jsonObject2,
									"3", "");
							if (StringUtils.isNotEmpty(str2)) {
								product.trustIconUrls.add(str2);
							}
							String str3 = StringUtils.tryGetString(jsonObject2,
									"9", "");
							if (StringUtils.isNotEmpty(str3)) {
								product.trustIconUrls.add(str3);
							}
						}
					}
					product.valueAdded = StringUtils
							.tryGetString(item, "valueAdded", "");
					product.shopId = StringUtils.tryGetString(item, "shopId", "");
					mList.add(product);
				}
			}
			// Ordinary results read every shared field and also the four location display strings,
			// which the two bid blocks do not read.
			JSONArray jsonArray = searchJson.getJSONArray("results");
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					product = new ProductDetail();
					JSONObject temp = jsonArray.getJSONObject(i);
					product.setBiddingRank(false);
					product.setBidKing(false);
					product.address = StringUtils.tryGetString(temp, "address", "");
					product.brand = StringUtils.tryGetString(temp, "brand", "");
					product.minOrderQuantity = StringUtils.tryGetString(temp, "miniNum", "");
					product.minOrderUnit = StringUtils.tryGetString(temp, "unitFlagDanwei",
							"");
					product.isGrab = StringUtils.tryGetString(temp, "isGrab", "");
					product.prdType = StringUtils.tryGetString(temp, "prdType", "");
					product.sortScore = StringUtils.tryGetString(temp, "sortScore", "");
					product.firstCategoryId = StringUtils.tryGetString(temp, "1stCtgId", "");
					product.currencyMark = StringUtils.tryGetString(temp, "currency", "");
					product.imageUrl = StringUtils.tryGetString(temp, "imgUrl", "");
					product.productId = StringUtils.tryGetString(temp, "prdId", "");
					product.unit = StringUtils.tryGetString(temp, "unit", "");
					product.title = StringUtils.tryGetString(temp, "title", "");

					try {
						// The price is formatted the same way as in the bid blocks, so one missing
						// price never stops the loop; it only leaves that entry's price empty.
						Double doubleInfo = temp.getDouble("price");
						DecimalFormat df = new DecimalFormat("######0.00");
						String weightPriceCN = df.format(doubleInfo);
						if (StringUtils.isNotEmpty(weightPriceCN)) {
							product.price = weightPriceCN;
						} else {
							product.price = "";
						}
					} catch (Exception e) {
						product.price = "";
					}

					product.valueAddedImg = StringUtils.tryGetString(temp, "valueAddedImg",
							"");
					product.valueAdded = StringUtils
							.tryGetString(temp, "valueAdded", "");
					if (StringUtils.isNotEmpty(StringUtils.tryGetString(temp,
							"valueAddedMap", ""))) {// 有增值服务
						JSONObject jsonObject2 = temp
								.getJSONObject("valueAddedMap");
						if (jsonObject2 != null) {
							String str1 = StringUtils.tryGetString(jsonObject2,
									"1", "");
							if (StringUtils.isNotEmpty(str1)) {
								product.trustIconUrls.add(str1);
							}
							String str2 = StringUtils.tryGetString(jsonObject2,
									"3", "");
							if (StringUtils.isNotEmpty(str2)) {
								product.trustIconUrls.add(str2);
							}
							String str3 = StringUtils.tryGetString(jsonObject2,
									"9", "");
							if (StringUtils.isNotEmpty(str3)) {
								product.trustIconUrls.add(str3);
							}
						}
					}
					product.shopId = StringUtils.tryGetString(temp, "shopId", "");
					// Only entries from "results" get continent, country, province and city; the
					// bid loops never assign these fields.
					product.continent = StringUtils.tryGetString(temp,
							"continentIdString", "");
					product.country = StringUtils.tryGetString(temp,
							"countryIdString", "");
					product.province = StringUtils.tryGetString(temp,
							"provinceIdString", "");
					product.city = StringUtils
							.tryGetString(temp, "cityIdString", "");
					product.name = product.title; // 分类广告位（CategoryAdAdapter）读 name、type
					// The fields are reassigned here rather than kept in sync. Later changes to
					// title or isGrab on this object do not reach name or type.
					product.type = product.isGrab;

					mList.add(product);
				}
			}
		}

		return mList;
	}

	// 搜索商店的结果
	public static List<SearchResultItem> parseShopLocations(String json)
			throws JSONException {
		// Null only for a non-zero code. When code is 0 the list exists before "results" is read,
		// so an empty array gives an empty list.
		List<SearchResultItem> mList = null;
		JSONObject jsonObject = JSONObjectInstrumentation.init(json);

		int code = jsonObject.getInt("code");
		if (code == 0) {
			mList = new ArrayList<SearchResultItem>();
			JSONArray jsonArray = null;
			JSONObject searchJson = jsonObject.getJSONObject("ret");
			// "results" must be present, because getJSONArray throws JSONException on a missing
			// key.
			jsonArray = searchJson.getJSONArray("results");
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject temp = jsonArray.getJSONObject(i);
					SearchResultItem sri = new SearchResultItem();
					// Each shop carries both an id and a display string for four location levels
					// (continent, country, province, city), and both are kept as strings.
					sri.continentId = StringUtils.tryGetString(temp, "continentId", "");
					sri.continentIdString = StringUtils.tryGetString(temp,
							"continentIdString", "");
					sri.countryId = StringUtils.tryGetString(temp, "countryId", "");
					sri.countryIdString = StringUtils.tryGetString(temp, "countryIdString", "");
					sri.provinceId = StringUtils.tryGetString(temp, "provinceId", "");
					sri.provinceIdString = StringUtils.tryGetString(temp,
							"provinceIdString", "");
					sri.cityId = StringUtils.tryGetString(temp, "cityId", "");
					sri.cityIdString = StringUtils.tryGetString(temp, "cityIdString", "");
					sri.isGrab = StringUtils.tryGetString(temp, "isGrab", "");
					sri.industryOtherId = StringUtils.tryGetString(temp, "industryOtherId", "");
					// The display strings under "industryOtherString" and "industryString" go into
					// otherBusiness and mainBusiness. The keys "industryOtherId" and "industry"
					// keep their own names.
					sri.otherBusiness = StringUtils.tryGetString(temp,
							"industryOtherString", "");
					sri.shopId = StringUtils.tryGetString(temp, "shopId", "");
					sri.title = StringUtils.tryGetString(temp, "shopTitle", "");
					sri.valueAdded = StringUtils.tryGetString(temp, "valueAdded", "");
					sri.businessMode = StringUtils.tryGetString(temp, "businessMode", "");
					sri.businessModeString = StringUtils.tryGetString(temp,
							"businessModeString", "");
					sri.email = StringUtils.tryGetString(temp, "email", "");
					sri.address = StringUtils.tryGetString(temp, "address", "");
					sri.userId = StringUtils.tryGetString(temp, "userId", "");
					sri.industry = StringUtils.tryGetString(temp, "industry", "");
					sri.mainBusiness = StringUtils.tryGetString(temp, "industryString", "");
					sri.id = sri.shopId; // 供求页面（PurchaseRecyclerAdapter、BusinessDetailActivity）读 id、type、shopType
					// The chained assignment runs right to left, so shopType and type both receive
					// the same isGrab string.
					sri.type = sri.shopType = sri.isGrab;

					mList.add(sri);
				}
			}

		}

		return mList;
	}

	/**
	 * 产品详情
	 */
	public static Product parseProductDetail(String json) throws JSONException {
		// Null for a non-zero code. Otherwise a Product is returned whose attribute, norm and
		// image lists are assigned only when their arrays have entries.
		Product product = null;
		JSONObject jsonObject = JSONObjectInstrumentation.init(json);
		int code = jsonObject.getInt("code");
		if (code == 0) {
			product = new Product();
			JSONObject prod = jsonObject.getJSONObject("ret");
			product.status = StringUtils.tryGetString(prod, "status", "");
			product.title = StringUtils.tryGetString(prod, "title", "");
			try {
				// Same two-decimal formatting as the search parsers: 9.9 becomes "9.90", and a
				// missing price becomes "".
				Double doubleInfo = prod.getDouble("price");
				DecimalFormat df = new DecimalFormat("######0.00");
				String weightPriceCN = df.format(doubleInfo);
				if (StringUtils.isNotEmpty(weightPriceCN)) {
					product.price = weightPriceCN;
				} else {
					product.price = "";
				}
			} catch (Exception e) {
				product.price = "";
			}
			product.brandName = StringUtils.tryGetString(prod, "brandName", "");
			product.currencyRemark = StringUtils.tryGetString(prod, "currencyRemark", "");
			product.customAttrOne = StringUtils.tryGetString(prod, "customAttrOne", "");
			product.customAttrTwo = StringUtils.tryGetString(prod, "customAttrTwo", "");
			product.customAttrThree = StringUtils.tryGetString(prod, "customAttrThree", "");
			product.goodsNum = StringUtils.tryGetString(prod, "goodsNum", "");
			product.imgUrl = StringUtils.tryGetString(prod, "imgUrl", "");
			// shopId is parsed from a string read with a "" default. If that string is empty or
			// not numeric, Integer.parseInt throws NumberFormatException. This is not a
			// JSONException, so it passes the throws clause unchecked and aborts the parse.
			product.shopId = Integer.parseInt(StringUtils.tryGetString(prod,
					"shopId", ""));
			product.unit = StringUtils.tryGetString(prod, "unit", "");
			product.unitName = StringUtils.tryGetString(prod, "unitName", "");
			product.id = StringUtils.tryGetString(prod, "id", "");
			product.isGrab = StringUtils.tryGetString(prod, "isGrab", "");
			product.miniNum = StringUtils.tryGetString(prod, "miniNum", "");
			product.goodsNum = StringUtils.tryGetString(prod, "goodsNum", "");
			product.detailAddress = StringUtils.tryGetString(prod, "detailAddress", "");

			// "listAttribute", "listNorms" and "listImg" must all exist, because getJSONArray
			// throws on a missing key. An empty array only leaves the matching list unassigned.
			JSONArray jsonArray = prod.getJSONArray("listAttribute");
			if (jsonArray != null && jsonArray.length() > 0) {
				List<Product.ProductAttrVo> list = new ArrayList<Product.ProductAttrVo>();
				for (int j = 0; j < jsonArray.length(); j++) {
					// ProductAttrVo and ProductAttrValue are inner classes, so they are created
					// through their owning instance (product.new, pv.new) and each keeps a
					// reference to it.
					Product.ProductAttrVo pv = product.new ProductAttrVo();
					JSONObject temp = jsonArray.getJSONObject(j);
					pv.attributeDesc = StringUtils.tryGetString(temp, "attributeDesc", "");
					pv.keyName = StringUtils.tryGetString(temp, "keyName", "");
					JSONArray jsonArray2 = temp.getJSONArray("listAttrVo");
					if (jsonArray2 != null && jsonArray2.length() > 0) {
						List<Product.ProductAttrVo.ProductAttrValue> list2 = new ArrayList<Product.ProductAttrVo.ProductAttrValue>();
						for (int k = 0; k < jsonArray2.length(); k++) {
							Product.ProductAttrVo.ProductAttrValue pav = pv.new ProductAttrValue();
							JSONObject temp2 = jsonArray2.getJSONObject(k);
							// Two spaces are appended to every value name, including an empty one.
							// For example, "Red" becomes "Red  ", and an absent name read with the
							// "" default becomes "  ".
							pav.valueName = StringUtils.tryGetString(temp2, "valueName",
									"") + "  ";
							list2.add(pav);
						}
						pv.valueList = list2;
					}
					list.add(pv);
				}
				product.attributeList = list;
			}
			JSONArray jsonArray3 = prod.getJSONArray("listNorms");
			if (jsonArray3 != null && jsonArray3.length() > 0) {
				List<Product.ProductSkuVo> list = new ArrayList<Product.ProductSkuVo>();
				for (int j = 0; j < jsonArray3.length(); j++) {
					Product.ProductSkuVo pv = product.new ProductSkuVo();
					JSONObject temp = jsonArray3.getJSONObject(j);
					// Each norm group keeps its own name and value and may hold a nested
					// "listNormsVo" array. That nested array must exist on every group, or
					// getJSONArray throws.
					pv.normsName = StringUtils.tryGetString(temp, "normsName", "");
					pv.normsValueName = StringUtils.tryGetString(temp, "normsValueName", "");
					JSONArray jsonArray2 = temp.getJSONArray("listNormsVo");
					if (jsonArray2 != null && jsonArray2.length() > 0) {
						List<Product.ProductSkuVo.ProductSkuValue> list2 = new ArrayList<Product.ProductSkuVo.ProductSkuValue>();
						for (int k = 0; k < jsonArray2.length(); k++) {
							Product.ProductSkuVo.ProductSkuValue pav = pv.new ProductSkuValue();
							JSONObject temp2 = jsonArray2.getJSONObject(k);
							// Both nested strings get the same two-space padding as attribute
							// values. A value "L" with no custom value gives "L  " and "  ".
							pav.normsValueName = StringUtils.tryGetString(temp2, "normsValueName",
									"") + "  ";
							pav.customNormsValue = StringUtils.tryGetString(temp2, "customNormsValue",
									"") + "  ";
							list2.add(pav);
						}
						pv.valueList = list2;
					}
					list.add(pv);
				}
				product.normsList = list;
			}
			// When listImg has entries, they alone form the gallery. When it is empty, a one-image
			// list is built from the main imgUrl. If imgUrl is empty too, imageList is left
			// unassigned.
			JSONArray jsonArray4 = prod.getJSONArray("listImg");
			if (jsonArray4 != null && jsonArray4.length() > 0) {
				List<Product.ProductImage> list = new ArrayList<Product.ProductImage>();
				for (int j = 0; j < jsonArray4.length(); j++) {
					Product.ProductImage img = product.new ProductImage();
					JSONObject temp = jsonArray4.getJSONObject(j);
					img.imgUrl = StringUtils.tryGetString(temp, "imgUrl", "");
					list.add(img);
				}
				product.imageList = list;
			} else {
				// 没有图片列表时使用主图
				if (StringUtils.isNotEmpty(product.imgUrl)) {
					List<Product.ProductImage> list = new ArrayList<Product.ProductImage>();
					Product.ProductImage img = product.new ProductImage();
					img.imgUrl = product.imgUrl;
					list.add(img);
					product.imageList = list;
				}
			}
		}
		return product;
	}

	/**
	 * 商店的详情
	 */
	public static StoreInfo parseStoreInfo(String json) throws JSONException {
		// Returns null only when code is not 0. A null or missing ret still yields a StoreInfo
		// with no fields read.
		StoreInfo companyinfo = null;
		// One variable is reused across the loop, but a new ProductAttribute is created on each
		// pass, so every certificate in the list is a separate object.
		ProductAttribute productatr = null;
		JSONObject jsonObject = JSONObjectInstrumentation.init(json);
		int code = jsonObject.getInt("code");
		if (code == 0) {

			companyinfo = new StoreInfo();
			// isNull is true both for an absent key and for an explicit JSON null, so either case
			// skips every field read below.
			if (!jsonObject.isNull("ret")) {
				JSONObject prod = jsonObject.getJSONObject("ret");
				companyinfo.setName(StringUtils.tryGetString(prod, "name", ""));
				companyinfo.acceptLanguage = StringUtils.tryGetString(prod, "acceptLanguage", "");
				companyinfo.businessModel = StringUtils.tryGetString(prod, "businessModel", "");
				companyinfo.setLoveStoreName(StringUtils.tryGetString(prod, "loveStoreName", ""));

				companyinfo.setAddress(StringUtils.tryGetString(prod, "address", ""));
				companyinfo.setApplicantTel(StringUtils.tryGetString(prod, "applicantTel", ""));
				companyinfo.setApplicantName(StringUtils.tryGetString(prod, "applicantName", ""));
				companyinfo.setApplicantPhone(StringUtils.tryGetString(prod, "applicantPhone", ""));
				companyinfo.setContactFax(StringUtils.tryGetString(prod, "contactFax", ""));
				companyinfo.setApplicantEmail(StringUtils.tryGetString(prod, "applicantEmail", ""));
				companyinfo.setApplicantFax(StringUtils.tryGetString(prod, "applicantFax", ""));

				companyinfo.setTeIndustryId(StringUtils.tryGetString(prod, "teIndustryId", ""));

				companyinfo.setTeIndustryStringId(StringUtils.tryGetString(prod, "teIndustryStringId", ""));
				companyinfo.setSetUpDate(StringUtils.tryGetString(prod, "setUpDate", ""));

				companyinfo.languageId = StringUtils.tryGetString(prod, "languageId", "");

				companyinfo.storeLogo = StringUtils.tryGetString(prod, "storeLogo", "");

				companyinfo.imgUrl = StringUtils.tryGetString(prod, "imgUrl", "");

				companyinfo.storeBanner = StringUtils.tryGetString(prod, "storeBanner", "");

				companyinfo.memberId = StringUtils.tryGetString(prod, "tbMemberId", "");

				companyinfo.storeId = StringUtils.tryGetString(prod, "tbStoreId", "");

				companyinfo.setAllLocation(StringUtils.tryGetString(prod, "allLocation", ""));

				// The integer fields use "0" as their default, so an absent key parses to 0. For
				// example, "packageItems":"3" gives 3, while a present non-numeric value throws
				// NumberFormatException.
				companyinfo.packageItems = Integer.parseInt(StringUtils.tryGetString(prod,
						"packageItems", "0"));

				companyinfo.storeStatus = Integer.parseInt(StringUtils.tryGetString(prod,
						"storeStatus", "0"));

				companyinfo.levelFlag = Integer.parseInt(StringUtils.tryGetString(prod,
						"levelFlag", "0"));

				// isCrawl falls back to "1" rather than "" when the key is absent.
				companyinfo.isCrawl = StringUtils.tryGetString(prod, "isCrawl", "1");
				companyinfo.setContactTel(StringUtils.tryGetString(prod, "contactTel", ""));
				companyinfo.setContactPhone(StringUtils.tryGetString(prod, "contactPhone", ""));

				companyinfo.setContactName(StringUtils.tryGetString(prod, "contactName", ""));

				// "auditUrl" must be present. Each of its entries must contain identifyFlag,
				// identifyName and operateTime, because getString throws JSONException on a
				// missing key and ends the whole parse, unlike the defaulted reads above.
				JSONArray jsonArray = prod.getJSONArray("auditUrl");
				if (jsonArray != null && jsonArray.length() > 0) {
					List<ProductAttribute> listattr = new ArrayList<ProductAttribute>();
					for (int j = 0; j < jsonArray.length(); j++) {
						productatr = new ProductAttribute();
						productatr.identifyFlag = jsonArray.getJSONObject(j).getString("identifyFlag");
						productatr.identifyName = jsonArray.getJSONObject(j).getString("identifyName");
						productatr.operateTime = jsonArray.getJSONObject(j).getString("operateTime");
						listattr.add(productatr);
					}
					// certificates is assigned only when auditUrl has entries; an empty array
					// leaves it untouched.
					companyinfo.certificates = listattr;
				}
			}
		}
		return companyinfo;
	}

	/**
	 * 求购列表
	 */
	public static List<ProductDetail> parseSeekItems(String json)
			throws JSONException {
		// Unlike parseSearchItems, the list is created only after "results" proves non-empty. Both
		// a non-zero code and an empty results array therefore return null, while a missing
		// "results" throws.
		List<ProductDetail> mList = null;
		JSONObject jsonObject = JSONObjectInstrumentation.init(json);
		ProductDetail item;
		JSONObject buyDemandJson;
		int code = jsonObject.getInt("code");
		if (code == 0) {
			buyDemandJson = jsonObject.getJSONObject("ret");

			JSONArray jsonArray = buyDemandJson.getJSONArray("results");
			if (jsonArray.length() > 0) {
				mList = new ArrayList<ProductDetail>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject temp = jsonArray.getJSONObject(i);
					item = new ProductDetail();
					// ProductDetail is reused for demand rows. seekId fills productId, releaseTime
					// fills publishTime and endTime fills deadlineTime. Price, brand and trust
					// icons are not read, so they keep their initial values.
					item.productId = StringUtils.tryGetString(temp, "seekId", "");
					item.title = StringUtils.tryGetString(temp, "title", "");
					item.address = StringUtils.tryGetString(temp, "address", "");
					item.province = StringUtils
							.tryGetString(temp, "provinceIdString", "");
					item.country = StringUtils.tryGetString(temp, "countryIdString",
							"");
					item.continent = StringUtils.tryGetString(temp,
							"continentIdString", "");
					item.city = StringUtils.tryGetString(temp, "cityIdString", "");
					item.shopId = StringUtils.tryGetString(temp, "shopId", "");
					item.isGrab = StringUtils.tryGetString(temp, "isGrab", "");
					item.userId = StringUtils.tryGetString(temp, "userId", "");
					item.publishTime = StringUtils.tryGetString(temp, "releaseTime", "");
					item.deadlineTime = StringUtils.tryGetString(temp, "endTime", "");
					mList.add(item);
				}
			}
		}

		return mList;
	}

	/**
	 * 获取商品列表
	 */
	public static List<Product> parseProductList(String json)
			throws JSONException {
		// Null for a non-zero code or an empty "datas" array. A missing "datas" throws
		// JSONException.
		List<Product> mList = null;
		JSONObject jsonObject = JSONObjectInstrumentation.init(json);
		Product item;
		int code = jsonObject.getInt("code");
		if (code == 0) {
			JSONObject buyDemMain = jsonObject.getJSONObject("ret");
			JSONArray jsonArray = buyDemMain.getJSONArray("datas");
			if (jsonArray != null && jsonArray.length() > 0) {
				mList = new ArrayList<Product>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject temp = jsonArray.getJSONObject(i);
					item = new Product();
					item.title = StringUtils.tryGetString(temp, "title", "");
					try {
						// Same "######0.00" formatting: 5 becomes "5.00", and a missing or
						// non-numeric price becomes "".
						Double doubleInfo = temp.getDouble("price");
						DecimalFormat df = new DecimalFormat("######0.00");
						String weightPriceCN = df.format(doubleInfo);
						if (StringUtils.isNotEmpty(weightPriceCN)) {
							item.price = weightPriceCN;
						} else {
							item.price = "";
						}
					} catch (Exception e) {
						item.price = "";
					}

					item.currencyRemark = StringUtils.tryGetString(temp, "currencyRemark",
							"");
					item.customAttrOne = StringUtils.tryGetString(temp, "customAttrOne", "");
					item.customAttrTwo = StringUtils.tryGetString(temp, "customAttrTwo", "");
					item.customAttrThree = StringUtils
							.tryGetString(temp, "customAttrThree", "");
					item.goodsNum = StringUtils.tryGetString(temp, "goodsNum", "");
					// Any row whose shopId is empty or not numeric makes Integer.parseInt throw
					// NumberFormatException. That discards the whole list, not just the row.
					item.shopId = Integer.parseInt(StringUtils.tryGetString(temp,
							"shopId", ""));
					item.endTime = StringUtils.tryGetString(temp, "endTime", "");
					item.createTime = StringUtils.tryGetString(temp, "createTime", "");
					item.classifyName = StringUtils.tryGetString(temp, "classifyName", "");

					item.imgUrl = StringUtils.tryGetString(temp, "imgUrl", "");
					item.userId = StringUtils.tryGetString(temp, "userId", "");
					item.id = StringUtils.tryGetString(temp, "id", "");
					item.detailAddress = StringUtils.tryGetString(temp, "detailAddress", "");
					mList.add(item);
				}
			}

		}

		return mList;
	}

	/**
	 * 求购详情
	 */
	public static BuyDemand parseBuyDemand(String json) throws JSONException {
		// photos stays null only when code is non-zero. Once "listImgs" has been read, photos is
		// always a list, possibly empty.
		List<BuyDemand.DemandImage> list = null;
		BuyDemand buyDemand = null;
		JSONObject jsonObject = JSONObjectInstrumentation.init(json);
		int code = jsonObject.getInt("code");
		if (code == 0) {
			buyDemand = new BuyDemand();
			JSONObject buyInfo = jsonObject.getJSONObject("ret");
			buyDemand.id = StringUtils.tryGetString(buyInfo, "id", "");
			buyDemand.title = StringUtils.tryGetString(buyInfo, "title", "");
			// Several keys are renamed on the way in. classifyName goes to categoryName, buyNum to
			// quantity, createTime to buyDate, contactPerson to contactName, telCountyCode to
			// telCode, createPerson to buyUserId, offerNum to offerCount, brandName to brand,
			// cooperationName to cooperation and imgUrl to coverUrl.
			buyDemand.categoryName = StringUtils.tryGetString(buyInfo, "classifyName", "");
			buyDemand.quantity = StringUtils.tryGetString(buyInfo, "buyNum", "");
			buyDemand.buyDate = StringUtils.tryGetString(buyInfo, "createTime", "");
			buyDemand.endTime = StringUtils.tryGetString(buyInfo, "endTime", "");
			buyDemand.isGrab = StringUtils.tryGetString(buyInfo, "isGrab", "");
			buyDemand.contactName = StringUtils
					.tryGetString(buyInfo, "contactPerson", "");
			buyDemand.mobileCode = StringUtils.tryGetString(buyInfo, "mobileCode", "");
			buyDemand.mobileNumber = StringUtils
					.tryGetString(buyInfo, "mobileNumber", "");
			buyDemand.telCode = StringUtils.tryGetString(buyInfo, "telCountyCode",
					"");
			buyDemand.telNumber = StringUtils.tryGetString(buyInfo, "telNumber", "");
			buyDemand.detailAddress = StringUtils.tryGetString(buyInfo, "detailAddress", "");
			buyDemand.unitName = StringUtils.tryGetString(buyInfo, "unitName", "");
			buyDemand.auditNum = StringUtils.tryGetString(buyInfo, "auditNum", "");
			buyDemand.buyUserId = StringUtils.tryGetString(buyInfo, "createPerson", "");
			buyDemand.offerCount = StringUtils.tryGetString(buyInfo, "offerNum", "");
			buyDemand.brand = StringUtils.tryGetString(buyInfo, "brandName", "");
			buyDemand.cooperation = StringUtils.tryGetString(buyInfo, "cooperationName",
					"");
			// Same parseInt rule as the product parsers: an empty or non-numeric shopId throws
			// NumberFormatException out of the method.
			buyDemand.shopId = Integer.parseInt(StringUtils.tryGetString(buyInfo,
					"shopId", ""));
			buyDemand.status = StringUtils.tryGetString(buyInfo, "status", "");
			buyDemand.coverUrl = StringUtils.tryGetString(buyInfo, "imgUrl", "");
			buyDemand.detailUrl = StringUtils.tryGetString(buyInfo, "detailUrl", "");
			// "listImgs" must exist. Unlike the product detail gallery, an empty array still
			// produces an empty, non-null photos list here.
			JSONArray jsonArray = buyInfo.getJSONArray("listImgs");
			if (jsonArray != null) {
				list = new ArrayList<BuyDemand.DemandImage>();
				for (int i = 0; i < jsonArray.length(); i++) {
					BuyDemand.DemandImage item = buyDemand.new DemandImage();
					JSONObject temp = jsonArray.getJSONObject(i);
					item.photoUrl = StringUtils.tryGetString(temp, "imgUrl", "");
					list.add(item);
				}
			}
			buyDemand.photos = list;
		}

		return buyDemand;
	}

	/**
	 * 公司信息
	 */
	public static CompanyInfo parseCompanyInfo(String json)
			throws JSONException {
		// Null for a non-zero code.
		CompanyInfo companyinfo = null;
		JSONObject jsonObject = JSONObjectInstrumentation.init(json);
		int code = jsonObject.getInt("code");
		if (code == 0) {
			// When code is 0, "ret" must be an object, because getJSONObject throws JSONException
			// if it is missing or null.
			JSONObject prod = jsonObject.getJSONObject("ret");
			if (prod != null) {
				companyinfo = new CompanyInfo();
				// Most keys arrive under other names. auditType goes to trustNo, year to
				// trustYears, cardNumber to registerNumber, companyTypeId to businessType,
				// loveStoreName to title, storeInfo to introduction, storeLogo to imageUrl and
				// legalCorp to legalPerson. A change to the server contract means editing the key
				// string, not the field.
				companyinfo.trustNo = StringUtils.tryGetString(prod, "auditType", "");
				companyinfo.trustYears = StringUtils.tryGetString(prod, "year", "");
				companyinfo.businessMode = StringUtils.tryGetString(prod, "businessModel",
						"");
				companyinfo.registerNumber = StringUtils.tryGetString(prod, "cardNumber", "");
				companyinfo.businessType = StringUtils.tryGetString(prod, "companyTypeId",
						"");
				companyinfo.operateStartDate = StringUtils.tryGetString(prod,
						"companyValidBegin", "");
				companyinfo.operateEndDate = StringUtils.tryGetString(prod,
						"companyValidEnd", "");
				companyinfo.contacts = StringUtils.tryGetString(prod, "contactName", "");
				companyinfo.title = StringUtils.tryGetString(prod, "loveStoreName","");
				companyinfo.registerDepartment = StringUtils.tryGetString(prod, "regAuthority", "");
				companyinfo.registeredCapital = StringUtils.tryGetString(prod, "regCapital", "");
				companyinfo.introduction = StringUtils.tryGetString(prod, "storeInfo", "");
				companyinfo.imageUrl = StringUtils.tryGetString(prod, "storeLogo", "");
				companyinfo.companySize = StringUtils.tryGetString(prod, "teCompanyScopeId","");
				companyinfo.capitalCurrency = StringUtils.tryGetString(prod, "teCurrencyId", "");
				companyinfo.industry = StringUtils.tryGetString(prod, "teIndustryId", "");
				companyinfo.legalPerson = StringUtils.tryGetString(prod, "legalCorp", "");
				companyinfo.receptionLanguage = StringUtils.tryGetString(prod,
						"acceptLanguage", "");
				companyinfo.imageUrl = StringUtils.tryGetString(prod, "storeLogo", "");
				companyinfo.address = StringUtils.tryGetString(prod, "address", "");
				companyinfo.region = StringUtils.tryGetString(prod, "allLocation", "");
				companyinfo.examinationTime = StringUtils.tryGetString(prod, "inspectionTime", "");
				// The mapping continues by key: createDate fills certifiedLocation, languageId
				// fills dataSourceId, startDate fills foundDate and thirdPartyCompany fills
				// certifiedRegion.
				companyinfo.certifiedLocation = StringUtils.tryGetString(prod, "createDate", "");
				companyinfo.registeredCapital = StringUtils.tryGetString(prod, "regCapital", "");
				companyinfo.phone = StringUtils.tryGetString(prod, "contactTel", "");
				companyinfo.dataSourceId = StringUtils.tryGetString(prod, "languageId", "");
				companyinfo.mobile = StringUtils.tryGetString(prod, "contactPhone", "");
				companyinfo.foundDate = StringUtils.tryGetString(prod, "startDate", "");
				companyinfo.certifiedRegion = StringUtils.tryGetString(prod,
						"thirdPartyCompany", "");
				companyinfo.website = StringUtils.tryGetString(prod, "homePage", "");
				companyinfo.companyName = StringUtils.tryGetString(prod, "name", "");
			}
		}
		return companyinfo;
	}

	// 商店的动态
	public static List<ShopStory> parseDynamicList(String json)
			throws JSONException {
		// Null for a non-zero code or an empty "datas" array. A missing "datas" throws
		// JSONException from getJSONArray.
		List<ShopStory> mList = null;
		JSONObject jsonObject = JSONObjectInstrumentation.init(json);
		ShopStory shopstory;
		int code = jsonObject.getInt("code");
		if (code == 0) {
			JSONObject prod = jsonObject.getJSONObject("ret");
			if (prod != null) {
				JSONArray jsonarray = prod.getJSONArray("datas");
				if (jsonarray != null && jsonarray.length() > 0) {
					mList = new ArrayList<ShopStory>();
					for (int i = 0; i < jsonarray.length(); i++) {
						shopstory = new ShopStory();
						JSONObject prod2 = jsonarray.getJSONObject(i);
						// Each entry reads the same six keys that parseDynamic reads from "ret",
						// so the two methods must change together to keep list rows and the detail
						// view consistent.
						shopstory.content = StringUtils.tryGetString(prod2, "content", "");
						shopstory.title = StringUtils.tryGetString(prod2, "title", "");
						shopstory.times = StringUtils.tryGetString(prod2, "times", "");
						shopstory.publishDate = StringUtils.tryGetString(prod2, "publishDate", "");
						shopstory.isPass = StringUtils.tryGetString(prod2, "isPass", "");
						shopstory.tbDynamicId = StringUtils.tryGetString(prod2, "tbDynamicId", "");
						mList.add(shopstory);
					}
				}
			}
		}
		return mList;
	}

	// 商店的动态详情
	public static ShopStory parseDynamic(String json) throws JSONException {
		// Single-item form of parseDynamicList. It reads the six keys straight from "ret" and
		// returns null for a non-zero code.
		ShopStory shopstory = null;
		JSONObject jsonObject = JSONObjectInstrumentation.init(json);
		int code = jsonObject.getInt("code");
		if (code == 0) {
			JSONObject prod = jsonObject.getJSONObject("ret");
			if (prod != null) {
				shopstory = new ShopStory();
				shopstory.content = StringUtils.tryGetString(prod, "content", "");
				shopstory.title = StringUtils.tryGetString(prod, "title", "");
				shopstory.times = StringUtils.tryGetString(prod, "times", "");
				shopstory.publishDate = StringUtils.tryGetString(prod, "publishDate", "");
				shopstory.isPass = StringUtils.tryGetString(prod, "isPass", "");
				shopstory.tbDynamicId = StringUtils.tryGetString(prod, "tbDynamicId", "");
			}
		}
		return shopstory;
	}
}
