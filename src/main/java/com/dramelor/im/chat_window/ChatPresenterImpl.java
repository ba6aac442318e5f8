/*
 * Drives one chat screen. open stores the conversation's ids and posts a getUser request; once the
 * profile arrives, onUserLoaded shows it and loads the latest log pages, whose result comes back
 * to this presenter's onSuccess or onFailure. loadMoreMessages and onUserMessage page or reload
 * that same in-memory list with anonymous callbacks. The view is held weakly, and every view call
 * outside open first tests viewRef and its referent, so results that arrive after detach or after
 * the view is collected are dropped. open must run before the other calls, which read the fields
 * it sets.
 */
package com.dramelor.im.chat_window;

import com.dramelor.R;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.net.NetPostRequest;
import com.dramelor.common.util.UIUtils;
import com.dramelor.im.chatlog.ChatLogDatabase;
import com.dramelor.im.core.IMManager;
import com.dramelor.im.media.EmojiImageGetter;
import com.dramelor.im.protocol.ChatMessage;
import com.dramelor.im.protocol.UserInfo;
import com.lidroid.xutils.http.RequestParams;

import java.lang.ref.WeakReference;

/**
 * Presenter实现，处理业务逻辑
 */
public class ChatPresenterImpl implements ChatDataSource.LoadCallback, ChatDataSource.ResultCallback, ChatPresenter {
    private WeakReference<ChatView> viewRef;
    private ChatDataSource dataSource;
    
    private String imageBaseUrl;
    private boolean groupChat = false;
    private long friendId;
    private long myUserId;
    private int sessionType;

    public ChatPresenterImpl(ChatView view) {
        this.viewRef = new WeakReference<>(view);
        this.dataSource = new ChatDataSourceImpl();
    }

    @Override
    public void open(boolean isGroup, long friendId, int sessionType) {
        viewRef.get().showLoading();
        
        IMManager.getInstance().setKeepAlive(false);
        // myUserId is the session's getTimestamp value; deleteMessages reads that same session
        // value directly.
        this.myUserId = IMManager.getInstance().getSession().getTimestamp();
        this.groupChat = isGroup;
        this.friendId = friendId;
        this.sessionType = sessionType;
        this.imageBaseUrl = EmojiImageGetter.getBaseUrl() + IMManager.getInstance().getSession().getSignature() + "/images/";

        // 请求用户信息
        RequestParams params = new RequestParams();
        params.addBodyParameter("function", "getUser");
        params.addBodyParameter("sessionId", IMManager.getInstance().getSession().getSessionId());
        // friendId is sent as its decimal string; the reply reaches onUserLoaded or onError below
        // through fetchUserInfo.
        params.addBodyParameter("userId", (friendId + ""));
        NetPostRequest request = new NetPostRequest(ServerUrls.httpServiceUrl, params);
        
        dataSource.fetchUserInfo(request, this);
    }

    @Override
    public void detach() {
        // After this, methods that reach dataSource without first testing viewRef, such as
        // loadMoreMessages and addMessage, must not be called.
        viewRef = null;
        dataSource = null;
    }

    @Override
    public void deleteMessages() {
        if (IMManager.getInstance().isLoggedIn()) {
            // Deletes the stored log for this pair; the in-memory list is cleared only when a view
            // is still attached, and pageOffset in the data source is left as it was.
            ChatLogDatabase.getInstance().deleteChat(IMManager.getInstance().getSession().getTimestamp(), friendId);
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().showToast(R.string.del_sucess);
                dataSource.getMessages().clear();
                viewRef.get().setHasMore(true);
            }
        } else {
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().showToast(R.string.del_fail);
            }
        }
    }

    @Override
    public boolean isGroupChat() {
        return groupChat;
    }

    @Override
    public long getFriendId() {
        return friendId;
    }

    @Override
    public long getMyUserId() {
        return myUserId;
    }

    @Override
    public int getSessionType() {
        return sessionType;
    }

    @Override
    public void loadMoreMessages() {
        // Passing the data source's own list makes the earlier page land at the front of the same
        // list object given to showMessages; neither callback calls refreshList.
        dataSource.loadEarlierMessages(dataSource.getMessages(), friendId, myUserId, new ChatDataSource.LoadCallback() {
            @Override
            public void onSuccess() {
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().setHasMore(false);
                    viewRef.get().hideLoading();
                }
            }

            @Override
            public void onFailure(String message) {
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().hideLoading();
                }
            }
        });
    }

    @Override
    public void addMessage(ChatMessage message) {
        // Appended after every loaded page; pageOffset is unchanged, so paging still counts from
        // the total read at the last full load.
        dataSource.getMessages().add(message);
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().setHasMore(true);
        }
    }

    @Override
    public void onUserMessage(long userId) {
        // Only a message from the open conversation's peer triggers a reload, which clears the
        // list and recomputes pageOffset; both outcomes only set hasMore, without showing the
        // list.
        if (friendId == userId) {
            dataSource.loadLatestMessages(friendId, myUserId, new ChatDataSource.LoadCallback() {
                @Override
                public void onSuccess() {
                    if (viewRef != null && viewRef.get() != null) {
                        viewRef.get().setHasMore(true);
                    }
                }

                @Override
                public void onFailure(String message) {
                    if (viewRef != null && viewRef.get() != null) {
                        viewRef.get().setHasMore(true);
                    }
                }
            });
        }
    }

    @Override
    public String getImageBaseUrl() {
        return imageBaseUrl;
    }

    @Override
    public void onUserLoaded(UserInfo user) {
        // The log load starts only when a view is present.
        if (user != null && viewRef != null && viewRef.get() != null) {
            viewRef.get().showUserInfo(user);
            dataSource.loadLatestMessages(friendId, myUserId, this);
        }
    }

    @Override
    public void onError(String message) {
        if (viewRef != null && viewRef.get() != null) {
            // No message load follows a failed profile fetch.
            viewRef.get().showMessage(UIUtils.getString(R.string.im_user_is_error));
            viewRef.get().refreshList();
            viewRef.get().hideLoading();
        }
    }

    @Override
    public void onSuccess() {
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().hideLoading();
            viewRef.get().showMessages(dataSource.getMessages());
            viewRef.get().refreshList();
        }
    }

    @Override
    public void onFailure(String message) {
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().hideLoading();
            viewRef.get().showMessages(dataSource.getMessages());
            viewRef.get().refreshList();
        }
    }
}
