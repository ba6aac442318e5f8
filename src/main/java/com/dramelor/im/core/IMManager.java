/*
 * Holds the process-wide chat session state in one eagerly created instance: the login credential,
 * the contact and group lists, the online status and a keep-alive flag. Other code stores the
 * credential and lists through the setters. resolveName and resolveAvatar then scan the contact
 * list to turn an account into a display name or avatar URL, falling back to the caller's default.
 * startIMService and stopIMService guard the background service with a started flag. Stopping
 * while logged in also posts a logout request and drops all stored data.
 */
package com.dramelor.im.core;

import android.content.Context;
import android.content.Intent;

import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetPostRequest;
import com.dramelor.common.util.SharePreferencesUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.im.protocol.GroupInfo;
import com.dramelor.im.protocol.ResponseData;
import com.dramelor.im.protocol.UserInfo;
import com.dramelor.im.server.IMServer;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

/**
 * 会话管理器
 */
public class IMManager {
    public static int connectionCount = 0; // IM服务链路次数
    private static IMManager instance = new IMManager();

    /**
     * Set by startIMService and cleared by stopIMService, so a second start while it is set is
     * ignored.
     */
    private boolean serviceStarted = false;// IMService是否已经启动，防止二次启动
    /**
     * Starts at ResultState.STATE_IDLE and changes only through setOnlineStatus.
     */
    private short onlineStatus = PrefKeys.ResultState.STATE_IDLE;// IM服务当前状态

    private ResponseData session; // 登录成功返回的凭证
    private List<UserInfo> contacts; // 好友列表
    private List<GroupInfo> groups; // 群列表
    /**
     * Defaults to true; this class only stores the flag and never acts on it.
     */
    private boolean keepAlive = true;// IM保活

    public static IMManager getInstance() {
        return instance;
    }

    private IMManager() {
    }

    /**
     * 登录成功返回的凭证
     */
    public ResponseData getSession() {
        return session;
    }

    /**
     * 登录成功的凭证
     */
    public void setSession(ResponseData session) {
        this.session = session;
    }

    /**
     * 是否已登录
     */
    public boolean isLoggedIn() {
        // The stored credential doubles as the logged-in flag, and clearData resets it to null.
        return session != null;
    }

    /**
     * 清理会话数据
     */
    private void clearData() {
        // Clearing before dropping the reference empties the same list object that any earlier
        // getContacts or getGroups caller still holds.
        if (contacts != null) {
            contacts.clear();
            contacts = null;
        }
        if (groups != null) {
            groups.clear();
            groups = null;
        }
        if (session != null) {
            session = null;
        }
    }

    /**
     * 共用获取name策略
     */
    public String resolveName(String senderCode, String defaultName) {
        // Linear scan where the first contact whose account equals senderCode decides; a null or
        // empty list, or no match, returns defaultName unchanged.
        if (contacts != null && contacts.size() > 0) {
            for (UserInfo contact : contacts) {
                if (contact.getAccount().equals(senderCode)) {
                    defaultName = pickName(contact, defaultName);
                    break;
                }
            }
        }
        return defaultName;
    }

    /**
     * 选取策略
     */
    public String pickName(UserInfo contact, String defaultName) {
        // Remark wins over nickname, so remark "Boss" with nickname "Li" gives "Boss"; with
        // neither set, the passed default comes back.
        if (StringUtils.isNotEmpty(contact.getRemark()))
            defaultName = contact.getRemark();
        else if (StringUtils.isNotEmpty(contact.getNickname()))
            defaultName = contact.getNickname();
        return defaultName;
    }

    /**
     * 是否加载联系人列表
     */
    public boolean isContactsLoaded() {
        return contacts != null;
    }

    /**
     * 后台运行保持是否在线
     */
    public boolean isKeepOnlineInBackground() {
        // Reads the stored preference under this key, passing true as the fallback value.
        return SharePreferencesUtil.getBoolean(UIUtils.getContext(), "isKeepIMOnLineBackGround", true);
    }

    /**
     * 启动IM服务
     */
    public void startIMService(Context context) {
        if (!serviceStarted) {
            context.startService(new Intent(context, IMServer.class));
            serviceStarted = true;
        }
    }

    /**
     * 停止IMService
     */
    public void stopIMService(Context context) {
        if (serviceStarted) {
            Intent intent = new Intent(context, IMServer.class);
            context.stopService(intent);
            serviceStarted = false;
        }
        // logout reads the session to build its request, so it must run before clearData sets the
        // session to null; local data is dropped at once, without waiting for the server's answer.
        if (isLoggedIn()) {
            logout();
            clearData();
        }
    }

    public List<UserInfo> getContacts() {
        return contacts;
    }


    public void setContacts(List<UserInfo> contacts) {
        this.contacts = contacts;
    }

    public List<GroupInfo> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupInfo> groups) {
        this.groups = groups;
    }

    /**
     * 注销
     */
    private void logout() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("function", "logout");//功能
        // Needs a stored session; the only caller checks isLoggedIn first.
        params.addBodyParameter("sessionId", (getInstance().getSession()).getSessionId());//sessionId

        // Both callbacks are empty, so the server's reply, success or failure, changes nothing
        // locally.
        Net.post(new NetPostRequest(ServerUrls.httpServiceUrl, params), new NetCallback() {
            @Override
            public void onResult(String result) {
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
            }
        }, false, false);
    }

    public short getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(short onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    /**
     * 构造头像地址
     */
    public String buildAvatarUrl(String avatar) {
        StringBuffer sb = new StringBuffer();
        // For example, avatar "abc" yields imContextUrl followed by
        // "/images/userface/abc-100-10.jpg".
        return sb.append(ServerUrls.imContextUrl).append("/images/userface/").append(avatar).append("-100")
                .append("-10.jpg").toString();
    }

    /**
     * 共用获取头像策略
     */
    public String resolveAvatar(String code, String defaultAvatar) {
        if (contacts != null && contacts.size() > 0) {
            for (UserInfo contact : contacts) {
                if (contact.getAccount().equals(code)) {
                    // An empty avatar or the value "0" keeps defaultAvatar, and either way the
                    // loop stops at the first account match.
                    if (StringUtils.isNotEmpty(contact.getAvatar())
                            && !contact.getAvatar().equals("0"))
                        defaultAvatar = buildAvatarUrl(contact.getAvatar());
                    break;
                }
            }
        }
        return defaultAvatar;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }


}
