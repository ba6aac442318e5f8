/*
 * Loads one two-party conversation from the local chat log into an in-memory list and fetches a
 * user profile over HTTP. loadLatestMessages must run first: it clears the list, sets pageOffset
 * from the stored message count and reads up to two pages. loadEarlierMessages then walks
 * pageOffset down ten at a time, prepending into the list it is given. getMessages hands out the
 * live list, so callers that add to or clear it change what both load methods work on. The
 * log-load callbacks run synchronously inside the load methods.
 */
package com.dramelor.im.chat_window;

import com.dramelor.R;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetPostRequest;
import com.dramelor.common.util.UIUtils;
import com.dramelor.im.chatlog.ChatLogDatabase;
import com.dramelor.im.parser.ImResponseParser;
import com.dramelor.im.protocol.ChatMessage;
import com.dramelor.im.protocol.UserInfo;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据源实现，处理数据加载和内存暂存
 */
public class ChatDataSourceImpl implements ChatDataSource {
    /**
     * Returned as the same object by getMessages; cleared and refilled by each loadLatestMessages
     * call.
     */
    private List<ChatMessage> messages = new ArrayList<>();
    // 历史记录的分页位置，每页10条
    private int pageOffset;

    @Override
    public void fetchUserInfo(NetPostRequest request, final ResultCallback callback) {
        // Both a failure reported by Net and a null or unparseable result end in callback.onError,
        // because onResult calls this NetCallback's own onFailure with the message "parser fail".
        Net.post(request, new NetCallback() {
            @Override
            public void onResult(String result) {
                try {
                    UserInfo user = ImResponseParser.parseUserInfo(result);
                    if (user != null) {
                        callback.onUserLoaded(user);
                    } else {
                        onFailure(new HttpException(), "parser fail");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(new HttpException(), "parser fail");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                callback.onError(msg);
            }
        }, false, false);
    }

    @Override
    public void loadLatestMessages(long friendId, long myUserId, final LoadCallback callback) {
        messages.clear();
        // pageOffset starts as the total stored count. With 23 messages, the first query uses
        // offset 23 with the flag true and the offset drops by 3 to 20; the second query uses 20
        // and the offset drops to 10, which is left for loadEarlierMessages. With 20 messages, the
        // queries use 20 and then 10, ending at 0. With 5 messages, one query uses 5 and the
        // offset ends at 0.
        pageOffset = ChatLogDatabase.getInstance().countChatHistory(friendId, myUserId);
        
        if (pageOffset > 0) {
            List<ChatMessage> historyMessages = null;
            if (pageOffset % 10 != 0) {
                historyMessages = ChatLogDatabase.getInstance()
                        .loadChatHistory(friendId, myUserId, pageOffset, true);
                pageOffset = pageOffset - pageOffset % 10;
            } else if (pageOffset % 10 == 0) {
                historyMessages = ChatLogDatabase.getInstance()
                        .loadChatHistory(friendId, myUserId, pageOffset, false);
                pageOffset = pageOffset - 10;
            }
            
            if (pageOffset >= 10) {
                List<ChatMessage> moreMessages = ChatLogDatabase.getInstance()
                        .loadChatHistory(friendId, myUserId, pageOffset, false);
                pageOffset = pageOffset - 10;
                // The second query's page is placed before the first one's; nothing is added
                // unless both queries returned a list, yet onSuccess still follows.
                if (historyMessages != null && moreMessages != null) {
                    moreMessages.addAll(historyMessages);
                    messages.addAll(moreMessages);
                }
            } else {
                if (historyMessages != null) {
                    messages.addAll(historyMessages);
                }
            }
            callback.onSuccess();
        } else {
            // Reached when the count is zero or less; the list stays cleared.
            callback.onFailure(UIUtils.getString(R.string.no_data));
        }
    }

    @Override
    public void loadEarlierMessages(List<ChatMessage> currentMessages, long friendId, long myUserId, final LoadCallback callback) {
        // Runs only while at least 10 remain. The query reads the ten rows below the offset, which
        // then drops, so an empty or failed query still uses up that page.
        if (pageOffset / 10 > 0) {
            List<ChatMessage> earlierMessages = ChatLogDatabase.getInstance()
                    .loadChatHistory(friendId, myUserId, this.pageOffset, false);
            this.pageOffset -= 10;
            
            if (earlierMessages != null && earlierMessages.size() > 0) {
                if (currentMessages != null) {
                    currentMessages.addAll(0, earlierMessages);
                }
                callback.onSuccess();
            } else {
                callback.onFailure(UIUtils.getString(R.string.load_fail));
            }
        } else {
            callback.onFailure(UIUtils.getString(R.string.msg_last));
        }
    }

    @Override
    public List<ChatMessage> getMessages() {
        return messages;
    }
}
