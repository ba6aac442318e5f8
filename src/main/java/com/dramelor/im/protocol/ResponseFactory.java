/*
 * Turns one server frame string into a response object. XmlParser builds the element tree, and the
 * root's type attribute picks the subclass. Message and status types copy their own attributes or
 * children, and then type, resp and code are set on every recognised result. A parse error, a null
 * root, an unknown type or any bad number each ends in null, so callers must handle null.
 */
package com.dramelor.im.protocol;

import com.dramelor.im.media.XmlParser;

import net.n3.nanoxml.IXMLElement;

/**
 * 把服务器发来的一帧xml转换成对应的返回对象，按根节点的 type 属性区分。
 * 不认识的类型和无法解析的数据返回 null
 */
public class ResponseFactory {

	public static final String TYPE_LOGIN = "loginResp";
	public static final String TYPE_MESSAGE = "msg";
	public static final String TYPE_STATUS = "status";
	public static final String TYPE_CHECK_RESULT = "checkResult";

	public static BaseResponse parse(String frame) {
		IXMLElement root;
		try {
			root = XmlParser.parseXml(frame);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (root == null) {
			return null;
		}
		// A missing type becomes "", which matches no constant and returns null.
		String type = root.getAttribute("type", "");
		BaseResponse response;
		try {
			if (TYPE_LOGIN.equals(type)) {
				response = new LoginResponse();
			} else if (TYPE_MESSAGE.equals(type)) {
				MessageResponse msg = new MessageResponse();
				// Missing numbers default to "0", but a non-numeric value throws
				// NumberFormatException, which drops the whole frame.
				msg.setMsgType(Integer.parseInt(root.getAttribute("msgType", "0")));
				msg.setFromUserId(Long.parseLong(root.getAttribute("fromUserId", "0")));
				msg.setFromUserName(root.getAttribute("fromUserName", ""));
				msg.setTime(root.getAttribute("time", ""));
				msg.setFileInfo(root.getAttribute("fileInfo", ""));
				String text = root.getContent();
				msg.setText(text != null ? text : "");
				response = msg;
			} else if (TYPE_STATUS.equals(type)) {
				StatusResponse status = new StatusResponse();
				for (int i = 0; i < root.getChildrenCount(); i++) {
					IXMLElement user = root.getChildAtIndex(i);
					// Children with other names are skipped; e.g. <user id="1002" status="10"/>
					// adds UserStatus(1002, 10), and a missing status gives 50.
					if ("user".equals(user.getFullName())) {
						status.addUserStatus(new UserStatus(Long.parseLong(user.getAttribute("id", "0")),
								Short.parseShort(user.getAttribute("status", "50"))));
					}
				}
				response = status;
			} else if (TYPE_CHECK_RESULT.equals(type)) {
				response = new CheckResultResponse();
			} else {
				return null;
			}
			response.setType(type);
			response.setResp(Integer.parseInt(root.getAttribute("resp", "0")));
			response.setCode(Integer.parseInt(root.getAttribute("code", "0")));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}
		return response;
	}
}
