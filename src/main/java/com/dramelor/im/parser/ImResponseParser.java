/*
 * Turns XML text replies into protocol objects. Each method first requires a non-null reply
 * containing "<cim>", parses it with XmlParser.parseCimData, finds named children with
 * getFirstChild and copies their attributes, giving a default for each absent one. Bad input is
 * reported differently by each method: login returns a ResponseData with code 9, while the other
 * three return null. Parse errors are not caught here; every method declares throws Exception and
 * leaves handling to its callers.
 */
package com.dramelor.im.parser;

import com.dramelor.R;
import com.dramelor.common.util.UIUtils;
import com.dramelor.im.media.XmlParser;
import com.dramelor.im.protocol.GroupInfo;
import com.dramelor.im.protocol.ResponseData;
import com.dramelor.im.protocol.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.n3.nanoxml.IXMLElement;

public class ImResponseParser {
	/**
	 * 解析登陆信息
	 */
	public static ResponseData parseLoginResponse(String response) throws Exception {
		ResponseData loginResponse = new ResponseData();
		// Each return path yields a ResponseData object rather than null; only an exception ends
		// the method otherwise.
		if (response != null && (response.indexOf("<cim>") >= 0)) {
			loginResponse.setRawElement(XmlParser.parseCimData(response));
			// 取得每个子节点信息
			IXMLElement result = XmlParser.getFirstChild(loginResponse.getRawElement(), "result");
			IXMLElement user = XmlParser.getFirstChild(loginResponse.getRawElement(), "user");
			// construct response object
			if (result != null) {
				// A result element without a code counts as success because the default is "0"; a
				// non-numeric code makes parseInt throw.
				loginResponse.setResultCode(Integer.parseInt(result.getAttribute("code", "0")));
				loginResponse.setResultMsg(result.getAttribute("msg", ""));
				if (loginResponse.getResultCode() == 0) {
					// 登录成功时，获取Session相关信息
					loginResponse.setServerAddress(result.getAttribute("serverTime", ""));
					loginResponse.setSessionId(result.getAttribute("sessionid", ""));
					loginResponse.setClientVersion(result.getAttribute("softVersion", ""));
				}
				if (user != null) {
					// Copied for any result code; a missing id gives timestamp 0, and a
					// non-numeric id makes parseLong throw.
					loginResponse.setTimestamp(Long.parseLong(user.getAttribute("id", "0")));
					loginResponse.setDeviceId(user.getAttribute("nickname", ""));
					loginResponse.setNonce(user.getAttribute("faceIndex", ""));
					loginResponse.setSignature(user.getAttribute("loginId", ""));
					loginResponse.setChannel(user.getAttribute("memo", ""));
				}
			} else {
				// A reply with no result element gets code 9 and no message.
				loginResponse.setResultCode(9);
			}
		} else {
			loginResponse.setResultCode(9);
			// Appends the raw reply to the localized error text; a null reply is appended as the
			// word "null" by string concatenation.
			loginResponse.setResultMsg(UIUtils.getString(R.string.login_msg_error) + response);
		}
		return loginResponse;
	}

	

	/**
	 * 解析好友组信息
	 */
	public static List<GroupInfo> parseFriendGroups(String response) throws Exception {
		List<GroupInfo> groups = new ArrayList<GroupInfo>();
		if (response != null && (response.indexOf("<cim>") >= 0)) {
			IXMLElement rawData = XmlParser.parseCimData(response);
			rawData = XmlParser.getFirstChild(rawData, "friends");
			int groupCount = rawData != null ? rawData.getChildrenCount() : 0;
			// The result is either null or a non-empty list: null when the reply lacks "<cim>",
			// has no friends element, or that element has no children; otherwise one GroupInfo per
			// child.
			if (rawData != null && groupCount > 0) {
				for (int index = 0; index < groupCount; index++) {
					GroupInfo group = new GroupInfo();
					// Each child of friends is a group; its id and name attributes feed setName
					// and setOwner, and its own children become its members.
					group.setName(rawData.getChildAtIndex(index).getAttribute("id", "-1"));
					group.setOwner(rawData.getChildAtIndex(index).getAttribute("name", ""));
					IXMLElement usersInfo = rawData.getChildAtIndex(index);
					int userSize = usersInfo.getChildrenCount();
					// A group with no children is still added, but setMembers is not called for
					// it.
					if (usersInfo != null && userSize > 0) {
						List<UserInfo> members = new ArrayList<UserInfo>();
						for (int i = 0; i < userSize; i++) {
							IXMLElement user = usersInfo.getChildAtIndex(i);
							UserInfo userInfo = new UserInfo();
							userInfo.setHobby(user.getAttribute("addType", ""));
							userInfo.setUid(user.getAttribute("company", ""));
							userInfo.setBirthday(user.getAttribute("defaultKind", ""));
							userInfo.setGender(user.getAttribute("faceIndex", ""));
							userInfo.setCompany(user.getAttribute("friendUserType", ""));
							userInfo.setAccount(user.getAttribute("id", ""));
							userInfo.setQq(user.getAttribute("idiograph", ""));
							userInfo.setCity(user.getAttribute("level", ""));
							userInfo.setAlias(user.getAttribute("loginId", ""));
							userInfo.setRemark(user.getAttribute("memo", ""));
							userInfo.setModifyTime(user.getAttribute("modifyTime", ""));
							userInfo.setAvatar(user.getAttribute("nickname", ""));
							userInfo.setPosition(user.getAttribute("position", ""));
							userInfo.setNickname(user.getAttribute("realname", ""));
							userInfo.setRealName(user.getAttribute("sex", ""));
							userInfo.setWebsite(user.getAttribute("shopKind", ""));
							userInfo.setProvince(user.getAttribute("userFaceUrl", ""));
							userInfo.setSchool(user.getAttribute("xXOO", ""));

							members.add(userInfo);
						}
						group.setMembers(members);
					}
					groups.add(group);
				}
			}else groups=null;
		} else {
			groups=null;
		}
		return groups;
	}

	

	/**
	 * 解析用户信息
	 */
	public static UserInfo parseUserInfo(String response) throws Exception {
		// Only a result code of 0 builds a UserInfo; any other code, including -1 when the
		// attribute is absent, returns null, which fetchUserInfo in ChatDataSourceImpl reports as
		// "parser fail".
		UserInfo userInfo = null;
		if (response != null && (response.indexOf("<cim>") >= 0)) {
			IXMLElement rawData = XmlParser.parseCimData(response);
			int result = XmlParser.getFirstChild(rawData, "result").getAttribute("code", -1);
			if(result==0){
				userInfo = new UserInfo();
				IXMLElement user = XmlParser.getFirstChild(rawData, "user");
				userInfo.setAlias(user.getAttribute("loginId", ""));
				userInfo.setAvatar(user.getAttribute("nickname", ""));
				userInfo.setNickname(user.getAttribute("realname", ""));
				// sex falls back to a non-empty default, unlike the other attributes.
				userInfo.setRealName(user.getAttribute("sex", "未知"));
				userInfo.setQq(user.getAttribute("idiograph", ""));
				userInfo.setGender(user.getAttribute("faceIndex", ""));
				userInfo.groupId = user.getAttribute("friendVerifyType", "");
				userInfo.deptId = user.getAttribute("friendVerifyType", "");
				userInfo.title = user.getAttribute("userShowKey", "");
				userInfo.icon = user.getAttribute("userSmsOption", "");
				userInfo.setCity(user.getAttribute("level", ""));
				userInfo.setProvince(user.getAttribute("userFaceUrl", ""));
				userInfo.level = user.getAttribute("notes", "");
				userInfo.language=user.getAttribute("userQQ", "");
				userInfo.area = user.getAttribute("userMail", "");
				userInfo.level=user.getAttribute("notes", "");
				userInfo.setModifyTime(user.getAttribute("modifyTime", ""));
				userInfo.uid = user.getAttribute("Company", "");
				userInfo.lastLogin=user.getAttribute("siteId", "");
				userInfo.createTime = user.getAttribute("cimCount", "");
				userInfo.updateTime = user.getAttribute("smsCount", "");
				userInfo.extra1 = user.getAttribute("minuteCount", "");
				userInfo.version = user.getAttribute("ruleLevel", "");
				userInfo.source = user.getAttribute("userTmall", "");
				userInfo.token = user.getAttribute("userMsn", "");
				userInfo.extra2 = user.getAttribute("userNoticeGroupId", "");
				userInfo.extra4 = user.getAttribute("userVerifyType", "");
				userInfo.extra3 = user.getAttribute("userAreaName", "");
				userInfo.setHobby(user.getAttribute("addType", ""));
				userInfo.setUid(user.getAttribute("company", ""));
				userInfo.setBirthday(user.getAttribute("defaultKind", ""));
				userInfo.setCompany(user.getAttribute("friendUserType", ""));
				userInfo.setAccount(user.getAttribute("id", ""));
				userInfo.setRemark(user.getAttribute("memo", ""));
				userInfo.setPosition(user.getAttribute("position", ""));
				userInfo.setWebsite(user.getAttribute("shopKind", ""));}
		}
		return userInfo;
	}

	/**
	 * 解析用户状态信息
	 */
	public static Map<String, String> parseUserStatuses(String response) throws Exception {
		// Null unless a users element with children exists; the map can still come back empty when
		// none of those children is named user.
		Map<String, String> statuses = null;
		if (response != null && (response.indexOf("<cim>") >= 0)) {
			IXMLElement rawData = XmlParser.parseCimData(response);
			rawData = XmlParser.getFirstChild(rawData, "users");
			int userCount = rawData != null ? rawData.getChildrenCount() : 0;
			if (rawData != null && userCount > 0) {
				statuses = new HashMap<String, String>();
				for (int i = 0; i < userCount; i++) {
					IXMLElement user = rawData.getChildAtIndex(i);
					// Null children and children with any other name are skipped.
					if (user != null && user.getFullName().equals("user")) {
						// Maps each id to its status, each defaulting to "-1"; a repeated id keeps
						// the status of its last occurrence.
						statuses.put(user.getAttribute("id", "-1"), user.getAttribute("status", "-1"));
					}
				}
			}
		}
		return statuses;
	}

	

	

}
