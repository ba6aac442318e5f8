/*
 * Screen operations the presenter invokes: profile and message display, list refresh, loading
 * indicator, paging flag, and toasts or text by resource id or string.
 */
package com.dramelor.im.chat_window;

import com.dramelor.im.protocol.ChatMessage;
import com.dramelor.im.protocol.UserInfo;

import java.util.List;

public interface ChatView {
    void showUserInfo(UserInfo user);
    void showMessages(List<ChatMessage> messages);
    void refreshList();
    void showLoading();
    void hideLoading();
    void setHasMore(boolean hasMore);
    void showToast(int resId);
    void showMessage(String message);
    void showError(String error);
}
