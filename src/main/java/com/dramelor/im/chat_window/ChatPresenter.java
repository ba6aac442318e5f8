/*
 * Operations a chat screen drives: open a conversation, page, append or delete messages, detach,
 * and read values that open sets.
 */
package com.dramelor.im.chat_window;

import com.dramelor.im.protocol.ChatMessage;

public interface ChatPresenter {
    void open(boolean isGroup, long friendId, int sessionType);
    void detach();
    void deleteMessages();
    void loadMoreMessages();
    void addMessage(ChatMessage message);
    void onUserMessage(long id);
    
    boolean isGroupChat();
    long getFriendId();
    long getMyUserId();
    int getSessionType();
    String getImageBaseUrl();
}
