package com.dramelor.section.channel.parser;

import android.view.View;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dramelor.common.util.StringUtils;
import com.dramelor.search.model.ProductDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the reply of the search server for the investment ("League") product list:
 * {"code":0,"ret":{"bidKing":[..],"biddingRank":[..],"results":[..]}}, in that order.
 * The list adapters and InvestmentToJoinProductsListActivity read, per product: title,
 * pictureUrl, championVisibility (visible for bidKing items), trustIconUrls, getArea(),
 * minOrder (the product id), priceUnit (the shop id) and createTime (the isGrab flag, "0" = grabbed).
 */
public class ProductParser {

	/**
	 * Returns null when code is not 0; "results" is required, the two ranking arrays are not.
	 */
	public static List<ProductDetail> parse(String json) throws JSONException {
		JSONObject jsonObject = JSONObjectInstrumentation.init(json);
		if (jsonObject.getInt("code") != 0) {
			return null;
		}
		List<ProductDetail> list = new ArrayList<ProductDetail>();
		JSONObject ret = jsonObject.getJSONObject("ret");
		addItems(list, ret.optJSONArray("bidKing"), true); // 竞价王
		addItems(list, ret.optJSONArray("biddingRank"), false); // 竞价排名
		addItems(list, ret.getJSONArray("results"), false);
		return list;
	}

	private static void addItems(List<ProductDetail> list, JSONArray items, boolean champion) throws JSONException {
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			ProductDetail product = new ProductDetail();
			product.title = StringUtils.tryGetString(item, "title", "");
			product.pictureUrl = StringUtils.tryGetString(item, "imgUrl", "");
			product.minOrder = StringUtils.tryGetString(item, "prdId", ""); // 产品ID
			product.priceUnit = StringUtils.tryGetString(item, "shopId", ""); // 店铺ID
			product.createTime = StringUtils.tryGetString(item, "isGrab", ""); // "0" 抓取
			product.country = StringUtils.tryGetString(item, "countryIdString", "");
			product.province = StringUtils.tryGetString(item, "provinceIdString", "");
			product.city = StringUtils.tryGetString(item, "cityIdString", "");
			product.championVisibility = champion ? View.VISIBLE : View.GONE;
			// 增值服务图标 (valueAddedMap keys 1, 3, 9)
			JSONObject valueAddedMap = item.optJSONObject("valueAddedMap");
			if (valueAddedMap != null) {
				for (String key : new String[]{"1", "3", "9"}) {
					String url = StringUtils.tryGetString(valueAddedMap, key, "");
					if (StringUtils.isNotEmpty(url)) {
						product.trustIconUrls.add(url);
					}
				}
			}
			list.add(product);
		}
	}
}
