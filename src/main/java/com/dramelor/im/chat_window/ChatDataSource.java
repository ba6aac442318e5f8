/*
 * Contract between the chat presenter and its data layer: it fills a held message list with the
 * newest or earlier pages of one conversation, fetches a user's profile, and reports each outcome
 * through the two callback interfaces.
 */
package com.dramelor.im.chat_window;

import com.dramelor.common.net.NetPostRequest;
import com.dramelor.im.protocol.ChatMessage;
import com.dramelor.im.protocol.UserInfo;

import java.util.List;

public interface ChatDataSource {
    void loadLatestMessages(long friendId, long myUserId, LoadCallback callback);
    void loadEarlierMessages(List<ChatMessage> messages, long friendId, long myUserId, LoadCallback callback);
    void fetchUserInfo(NetPostRequest request, ResultCallback callback);
    List<ChatMessage> getMessages();

    interface LoadCallback {
        void onSuccess();
        void onFailure(String message);
    }

    interface ResultCallback {
        void onUserLoaded(UserInfo user);
        void onError(String message);
    }
}
