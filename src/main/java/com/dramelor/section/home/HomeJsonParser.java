/*
 * Turns JSON response strings from home-page and region endpoints into model objects: region and
 * country lists, channel codes, area details, hot link items and banner layouts. Each public
 * method parses the text and checks a status field (a numeric "code" of 0, or a "message" of
 * "success" for countries). It then maps the entries of a "ret" or "datas" member onto models,
 * reading most fields with StringUtils.tryGetString and a default. Home sections and banner groups
 * share the private parseBanners helper, which builds BannerItems and picks each click link. All
 * public methods are static synchronized, so they lock the class and run one at a time; no other
 * state is shared. Failure reporting differs by method: some return null, others an empty or
 * partial list.
 */
package com.dramelor.section.home;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dramelor.common.util.StringUtils;
import com.dramelor.section.channel.model.StationCountry;
import com.dramelor.section.home.model.AreaInfo;
import com.dramelor.section.home.model.CountryInfo;
import com.dramelor.section.home.model.HotAdItem;
import com.dramelor.view.vo.BannerGroup;
import com.dramelor.view.vo.BannerItem;
import com.dramelor.view.vo.ChannelInfo;
import com.dramelor.view.vo.HomeData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeJsonParser {

	/**
	 * Returns null when code is not 0 or when anything throws. A missing "rank" in any entry also
	 * throws, so one bad entry discards the whole list. An empty "datas" array gives an empty
	 * list. Every entry is marked as not a city.
	 */
	public synchronized static List<CountryInfo> parseRegionRanks(String jsonStr) {
		List<CountryInfo> countryInfos = null;
		try {
			JSONObject jsonObject = JSONObjectInstrumentation.init(jsonStr);
			int code = jsonObject.getInt("code");
			if (code == 0) {

				// org.json's getJSONArray throws on a missing key, so an absent "datas" goes to
				// the catch and yields null rather than reaching the null check.
				JSONArray ret = jsonObject.getJSONArray("datas");
				if (ret != null) {
					countryInfos = new ArrayList<CountryInfo>();

					for (int i = 0; i < ret.length(); i++) {
						CountryInfo countryInfo = new CountryInfo();

						JSONObject obj = ret.getJSONObject(i);
						int rank = obj.getInt("rank");
						countryInfo.setRank(rank);
						String id = StringUtils.tryGetString(obj, "id", "");
						countryInfo.setId(id);
						String countryId = StringUtils.tryGetString(obj, "countryId", "");
						countryInfo.setCountryId(countryId);
						String country = StringUtils.tryGetString(obj, "countryName", "");
						countryInfo.setCountryName(country);
						String continentId = StringUtils.tryGetString(obj, "continentId", "");
						countryInfo.setContinentId(continentId);
						String continent = StringUtils.tryGetString(obj, "continentName", "");
						countryInfo.setContinentName(continent);
						String defLangcode = StringUtils.tryGetString(obj, "defLangcode", "");
						countryInfo.setDefLangcode(defLangcode);

						countryInfo.setCity(false);

						countryInfos.add(countryInfo);

					}
				}
			}
		} catch (Exception e) {
			countryInfos = null;
		}

		return countryInfos;
	}

	/**
	 * Unlike parseRegionRanks, this never returns null: a nonzero code or a failure before the
	 * loop gives an empty list. If getJSONObject throws partway through the loop, the entries
	 * added so far are kept, so the caller can receive a partial list. bCity is copied into every
	 * entry.
	 */
	public static synchronized List<CountryInfo> parseRegions(String jsonStr, boolean bCity) {
		List<CountryInfo> countryInfos = new ArrayList<CountryInfo>();
		try {
			JSONObject jsonObject = JSONObjectInstrumentation.init(jsonStr);
			int code = jsonObject.getInt("code");
			if (code == 0) {

				JSONArray ret = jsonObject.getJSONArray("ret");
				if (ret != null && ret.length() > 0) {

					for (int i = 0; i < ret.length(); i++) {
						CountryInfo countryInfo = new CountryInfo();

						JSONObject obj = ret.getJSONObject(i);
						if (obj != null) {

							countryInfo.setCity(bCity);

							String subName = StringUtils.tryGetString(obj, "name", "");
							countryInfo.setName(subName);
							String id = StringUtils.tryGetString(obj, "id", "");
							countryInfo.setId(id);
							String countryId = StringUtils.tryGetString(obj, "countryId", "");
							countryInfo.setCountryId(countryId);
							String country = StringUtils.tryGetString(obj, "countryName", "");
							countryInfo.setCountryName(country);
							String cityId = StringUtils.tryGetString(obj, "cityId", "");
							countryInfo.setCityId(cityId);
							String cityName = StringUtils.tryGetString(obj, "cityName", "");
							countryInfo.setCityName(cityName);
							String areaName = StringUtils.tryGetString(obj, "areaName", "");
							countryInfo.setAreaName(areaName);
							String areaId = StringUtils.tryGetString(obj, "areaId", "");
							countryInfo.setAreaId(areaId);
							String level = StringUtils.tryGetString(obj, "addrLevel", "");
							countryInfo.setAddrLevel(level);
							String province = StringUtils.tryGetString(obj, "provinceName", "");
							countryInfo.setProvinceName(province);
							String continentId = StringUtils.tryGetString(obj, "continentId", "");
							countryInfo.setContinentId(continentId);
							String continent = StringUtils.tryGetString(obj, "continentName", "");
							countryInfo.setContinentName(continent);
							String id2 = StringUtils.tryGetString(obj, "id", "");
							countryInfo.setId(id2);
							String parentId = StringUtils.tryGetString(obj, "parentId", "");
							countryInfo.setParentId(parentId);
							String provinceId = StringUtils.tryGetString(obj, "provinceId", "");
							countryInfo.setProvinceId(provinceId);

							// Rank and the next_Have_Datas flag are optional: a missing one is
							// logged here and the entry is still added. They are set in order, so
							// if rank is present but the flag is missing, rank is kept and the
							// flag stays unset. The flag is read only for non-city lists.
							try {
								int rank = obj.getInt("rank");
								countryInfo.setRank(rank);
								if (!bCity) {
									boolean next_Have_Datas = obj.getBoolean("next_Have_Datas");
									countryInfo.setNextHaveDatas(next_Have_Datas);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							countryInfos.add(countryInfo);
						}

					}

				}
			}
		} catch (Exception e) {
		}
		return countryInfos;
	}

	/**
	 * Success here is a "message" string equal to "success", not a numeric code. Any other
	 * message, or any exception, returns null. A missing countryid or isdefault in one entry
	 * therefore drops the whole result.
	 */
	public static synchronized List<StationCountry> parseCountries(String jsonString) {
		JSONObject jsonObject = null;
		try {
			jsonObject = JSONObjectInstrumentation.init(jsonString);

			String msg = jsonObject.getString("message");
			if (msg.equals("success")) {
				JSONObject datas = jsonObject.getJSONObject("datas");
				// The single language code at the "datas" level is copied into every
				// StationCountry built below.
				String languagecode = datas.getString("languagecode");
				JSONArray countryArray = datas.getJSONArray("country");

				List<StationCountry> countryInfos = new ArrayList<StationCountry>();

				for (int i = 0; i < countryArray.length(); i++) {
					JSONObject countryJson = countryArray.getJSONObject(i);

					StationCountry countryInfo = new StationCountry();
					countryInfo.setLanguageCode(languagecode);
					countryInfo.setCountryName(countryJson.getString("countryname"));
					countryInfo.setCountryId(countryJson.getInt("countryid"));
					countryInfo.setIsDefault(countryJson.getInt("isdefault"));

					// Entries with an empty country name are skipped, so the list can be shorter
					// than the "country" array.
					if (StringUtils.isNotEmpty(countryInfo.getCountryName())) {
						countryInfos.add(countryInfo);
					}

				}
				return countryInfos;
			} 

		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns null if code is not 0 or if a JSONException escapes the outer block. Exception types
	 * other than JSONException are not caught at this level.
	 */
	public synchronized static List<ChannelInfo> parseCodeNames(String jsonStr) {
		List<ChannelInfo> channelInfos = null;
		try {
			JSONObject jsonObject = JSONObjectInstrumentation.init(jsonStr);
			int code = jsonObject.getInt("code");
			if (code == 0) {
				JSONArray ret = jsonObject.getJSONArray("ret");
				if (ret != null) {
					channelInfos = new ArrayList<ChannelInfo>();
					for (int i = 0; i < ret.length(); i++) {
						ChannelInfo channelInfo = new ChannelInfo();
						// Each entry is parsed in its own try, so a bad entry is logged and
						// skipped while the rest are kept. For example, a three-element "ret"
						// whose second element is not an object yields two ChannelInfos.
						try {
							JSONObject obj = ret.getJSONObject(i);
							String c = StringUtils.tryGetString(obj, "code", "");
							channelInfo.setCode(c);
							String l = StringUtils.tryGetString(obj, "name", "");
							channelInfo.setName(l);
							channelInfos.add(channelInfo);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return channelInfos;
	}

	/**
	 * Accepts only a "ret" array with exactly one entry; an array with zero or two entries returns
	 * null. Keys in this response are upper case, unlike the other endpoints parsed here.
	 */
	public synchronized static AreaInfo parseCountryDetail(String jsonStr) {
		try {
			JSONObject jsonObject = JSONObjectInstrumentation.init(jsonStr);
			int code = jsonObject.getInt("code");
			if (code != 0) {// 没数据
				return null;
			}
			JSONArray ret = jsonObject.getJSONArray("ret");
			if (ret == null) {// 没数据
				return null;
			}
			if (ret.length() != 1) {// 不满足条件
				return null;
			}
			JSONObject obj = ret.getJSONObject(0);
			AreaInfo areaInfo = new AreaInfo();
			areaInfo.setId(StringUtils.tryGetString(obj, "ID", ""));
			areaInfo.setCcId(StringUtils.tryGetString(obj, "CCID", ""));
			areaInfo.setCcName(StringUtils.tryGetString(obj, "CCNAME", ""));
			areaInfo.setContinentId(StringUtils.tryGetString(obj, "CONTINENTID", ""));
			areaInfo.setContinentName(StringUtils.tryGetString(obj, "CONTINENTNAME", ""));
			areaInfo.setCountryName(StringUtils.tryGetString(obj, "COUNTRYNAME", ""));
			areaInfo.setCountryId(StringUtils.tryGetString(obj, "COUNTRYID", ""));
			areaInfo.setStoreNum(StringUtils.tryGetString(obj, "STORENUM", ""));
			// AWAITTEMPLATE is read strictly with getInt, so a missing or non-numeric value throws
			// and the method returns null. The other fields fall back to defaults through
			// tryGetString.
			areaInfo.setAwaitTemplate(obj.getInt("AWAITTEMPLATE"));
			areaInfo.setOriginalTemplate(StringUtils.tryGetString(obj, "ORIGINALTEMPLATE", ""));
			areaInfo.setLangType(StringUtils.tryGetString(obj, "LANGTYPE", ""));
			return areaInfo;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Uses the same upper-case mapping as parseCountryDetail but accepts any number of entries. A
	 * missing AWAITTEMPLATE in any entry sends control to the catch, which replaces the partly
	 * built list with null.
	 */
	public synchronized static List<AreaInfo> parseCountryDetails(String jsonStr) {
		List<AreaInfo> countryInfos = null;
		try {
			JSONObject jsonObject = JSONObjectInstrumentation.init(jsonStr);
			int code = jsonObject.getInt("code");
			if (code != 0) {
				return null;
			}

			JSONArray ret = jsonObject.getJSONArray("ret");
			if (ret != null) {
				countryInfos = new ArrayList<AreaInfo>();

				for (int i = 0; i < ret.length(); i++) {
					JSONObject obj = ret.getJSONObject(i);
					if (null == obj) {
						continue;
					}
					AreaInfo areaInfo = new AreaInfo();
					areaInfo.setId(StringUtils.tryGetString(obj, "ID", ""));
					areaInfo.setCcId(StringUtils.tryGetString(obj, "CCID", ""));
					areaInfo.setCcName(StringUtils.tryGetString(obj, "CCNAME", ""));
					areaInfo.setContinentId(StringUtils.tryGetString(obj, "CONTINENTID", ""));
					areaInfo.setCountryName(StringUtils.tryGetString(obj, "COUNTRYNAME", ""));
					areaInfo.setContinentName(StringUtils.tryGetString(obj, "CONTINENTNAME", ""));
					areaInfo.setCountryId(StringUtils.tryGetString(obj, "COUNTRYID", ""));
					areaInfo.setStoreNum(StringUtils.tryGetString(obj, "STORENUM", ""));
					areaInfo.setAwaitTemplate(obj.getInt("AWAITTEMPLATE"));
					areaInfo.setOriginalTemplate(StringUtils.tryGetString(obj, "ORIGINALTEMPLATE", ""));
					areaInfo.setLangType(StringUtils.tryGetString(obj, "LANGTYPE", ""));
					countryInfos.add(areaInfo);
				}
			}
		} catch (Exception e) {
			countryInfos = null;
		}

		return countryInfos;
	}

	public synchronized static HomeData parseAndroidHomeSections(String jsonStr) {

		// Index i in this array selects the matching switch case below, so the order here fixes
		// which setter each key feeds. Adding a section means appending a key here and a case with
		// the next index.
		String [] sections = new String [] {"Android_1", "Android_2", "Android_3_1", "Android_3_2",
				"Android_3_3", "Android_4", "Android_5", "Android_6", "Android_7", "Android_8",
				"Android_9"};

		try {
			JSONObject jsonObject = JSONObjectInstrumentation.init(jsonStr);
			int code = jsonObject.getInt("code");
			if (code == 0) {
				JSONObject ret = jsonObject.getJSONObject("ret");
				if (null != ret) {

					HomeData homeData = new HomeData();
					for (int i=0; i<sections.length; ++i) {
						String sectionId = sections[i];
						//解析每段数据
						List<BannerItem> banners = new ArrayList<BannerItem>();
						// getJSONArray throws JSONException when a key is absent, so one missing
						// section makes the whole method return null rather than skipping that
						// section.
						JSONArray section = ret.getJSONArray(sectionId);
						// An empty section array skips parsing entirely, leaving that section
						// unset in HomeData.
						if (null != section && section.length() > 0) {
							// parseBanners returns null when any element fails to parse. In that
							// case banners stays empty, no size test passes and the section is
							// left unset.
							ArrayList<BannerItem> sec = parseBanners(section);
							if (null != sec && sec.size() > 0){
								banners.addAll(sec);
							}
							
							// Each section is stored only when its banner count matches its layout
							// exactly. For example, "Android_1" needs 5 items; with 4 items
							// setSection1 is never called and that field stays at its default.
							// Single-item sections store the BannerItem itself rather than the
							// list.
							switch(i) {
							case 0: {
								if (banners.size() ==5) {
									homeData.setSection1(banners);
								}
								
								break;
							}
							case 1: {
								if (banners.size() ==3) {
									homeData.setSection2(banners);
								}
								
								break;
							}
							case 2: {
								if (banners.size() ==1) {
									homeData.setSection31(banners.get(0));
								}
								
								break;
							}
							case 3: {
								if (banners.size() ==1) {
									homeData.setSection32(banners.get(0));
								}
								
								break;
							}
							case 4: {
								if (banners.size() ==1) {
									homeData.setSection33(banners.get(0));
								}
								
								break;
							}
							case 5: {
								if (banners.size() ==3) {
									homeData.setSection4(banners);
								}
								
								break;
							}
							case 6: {
								if (banners.size() ==1) {
									homeData.setSection5(banners.get(0));
								}
								
								break;
							}
							case 7: {
								if (banners.size() ==3) {
									homeData.setSection6(banners);
								}
								
								break;
							}
							case 8: {
								if (banners.size() ==2) {
									homeData.setSection7(banners);
								}
								
								break;
							}
							case 9: {
								if (banners.size() ==1) {
									homeData.setSection8(banners.get(0));
								}
								
								break;
							}
							case 10: {
								if (banners.size() ==4) {
									homeData.setSection9(banners);
								}
								
								break;
							}
							}
						}
					}
					
					// HomeData is returned even when some or all sections failed their size
					// checks.
					return homeData;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Not synchronized itself; it is called only from the synchronized parsers in this class.
	 */
	private static ArrayList<BannerItem> parseBanners(JSONArray sec) {
		ArrayList<BannerItem> banners = new ArrayList<BannerItem>();
		
		for (int i=0; i<sec.length(); ++i) {
			BannerItem item = new BannerItem();
			try {
				JSONObject ad = sec.getJSONObject(i);
				item.beginTime = StringUtils.tryGetString(ad, "beginTime", "");
				item.imageUrl = StringUtils.tryGetString(ad, "imageUrl", "");
				item.rank = StringUtils.tryGetString(ad, "rank", "");
				item.remark = StringUtils.tryGetString(ad, "remark", "");
				item.imgTitle = StringUtils.tryGetString(ad, "imgTitle", "");
				item.imageContentId = StringUtils.tryGetString(ad, "imageContentId", "");
				item.updateTime = StringUtils.tryGetString(ad, "updateTime", "");
				item.url = StringUtils.tryGetString(ad, "url", "");
				item.remark = StringUtils.tryGetString(ad, "remark", "");
				// 点击链接：专题广告用remark（classOne=…&classId=…），商品广告用url（…tbStoreId=…&id=…）
				item.link = StringUtils.isNotEmpty(item.remark) ? item.remark : item.url;

				banners.add(item);
				
			} catch (JSONException e) {
				// One element that is not an object discards the whole group: the loop stops and
				// null is returned, which both callers test before using the result.
				banners = null;
				
				e.printStackTrace();
				break;
			}
		}
		
		return banners;
	}

	/**
	 * Always returns a non-null list. A nonzero code or an early failure gives an empty list, and
	 * an exception partway through the loop keeps the items already added.
	 */
	public synchronized static List<HotAdItem> parseLinkItems(String jsonStr) {
		List<HotAdItem> result = new ArrayList<HotAdItem>();
		try {
			JSONObject jsonObject = JSONObjectInstrumentation.init(jsonStr);
			int code = jsonObject.getInt("code");
			if (code == 0) {
				JSONArray ret = jsonObject.getJSONArray("ret");
				if (ret != null && ret.length() > 0) {
					for (int i = 0; i < ret.length(); i++) {
						JSONObject obj = ret.getJSONObject(i);
						if (obj != null) {
							HotAdItem item = new HotAdItem();

							String classId = StringUtils.tryGetString(obj, "classId", "");
							item.setClassId(classId);
							String flag = StringUtils.tryGetString(obj, "flag", "");
							item.setFlag(flag);
							String forumId = StringUtils.tryGetString(obj, "forumId", "");
							item.setForumId(forumId);
							String id = StringUtils.tryGetString(obj, "id", "");
							item.setId(id);
							String url = StringUtils.tryGetString(obj, "imageUrl", "");
							item.setImageUrl(url);
							String location = StringUtils.tryGetString(obj, "location", "");
							item.setLocation(location);
							String objId = StringUtils.tryGetString(obj, "objId", "");
							item.setObjId(objId);
							String objName = StringUtils.tryGetString(obj, "objName", "");
							item.setObjName(objName);
							String price = StringUtils.tryGetString(obj, "price", "");
							item.setPrice(price);
							String productId = StringUtils.tryGetString(obj, "productId", "");
							item.setProductId(productId);
							String productName = StringUtils.tryGetString(obj, "productName", "");
							item.setProductName(productName);
							String uurl = StringUtils.tryGetString(obj, "url", "");
							item.setUrl(uurl);
							result.add(item);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Requires "ret" to hold exactly three keys. Each named key must also exist, because
	 * getJSONArray throws and any JSONException returns null for the whole group.
	 */
	public synchronized static BannerGroup parseBannerGroups(String jsonStr) {
		try {
			JSONObject jsonObject = JSONObjectInstrumentation.init(jsonStr);
			int code = jsonObject.getInt("code");
			if (code == 0) {
				JSONObject ret = jsonObject.getJSONObject("ret");
				if (null != ret && ret.length() == 3) {

					BannerGroup bannerGroup = new BannerGroup();
					

					JSONArray leftTop = ret.getJSONArray("Android_110_1_1");
					// Each slot is filled only when both the raw array and the parsed list have
					// the expected size, 2 for each left slot. Otherwise that slot stays unset,
					// but the group is still returned.
					if (null != leftTop && leftTop.length() ==2) {
						ArrayList<BannerItem> temp = parseBanners(leftTop);
						if (null != temp && temp.size() == 2) {
							bannerGroup.setLeftTopBanners(temp);
						}
					}

					JSONArray leftBottom = ret.getJSONArray("Android_110_1_2");
					if (null != leftBottom && leftBottom.length() ==2) {
						ArrayList<BannerItem> temp = parseBanners(leftBottom);
						if (null != temp && temp.size() == 2) {
							bannerGroup.setLeftBottomBanners(temp);
						}
					}

					JSONArray right = ret.getJSONArray("Android_110_2");
					// The right slot takes the single parsed BannerItem rather than a list.
					if (null != right && right.length() ==1) {
						ArrayList<BannerItem> temp = parseBanners(right);
						if (null != temp && temp.size() == 1) {
							bannerGroup.setRightBanner(temp.get(0));
						}
					}

					return bannerGroup;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

}
