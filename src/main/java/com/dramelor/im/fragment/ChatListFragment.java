/*
 * Shows the logged-in user's chat log as a list, or an empty-state text when there is no session
 * or no logged message. initViews injects the annotated views, wires the listeners and calls
 * loadChats. Pull to refresh and deleteChat call loadChats again, which re-reads the log database
 * and reuses one adapter. A tapped row is matched against the IMManager contact list, and the
 * result is sent as a message to the hosting IMMainActivity's handler.
 */
package com.dramelor.im.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.base.BaseFragment;
import com.dramelor.common.inject.HandlerMessage;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.im.IMMainActivity;
import com.dramelor.im.adapter.ChatListAdapter;
import com.dramelor.im.chatlog.ChatLogDatabase;
import com.dramelor.im.core.IMManager;
import com.dramelor.im.protocol.ChatMessage;
import com.dramelor.im.protocol.UserInfo;

import java.util.List;

/**
 * 聊天列表
 * 
 */
public class ChatListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	
	
	/**
	 * Filled by InjectUtil.injectView in initViews; nothing else in this class assigns these
	 * fields, so they stay null until that call.
	 */
	@ViewInject(viewId = R.id.imChatListReflushSRL)
	SwipeRefreshLayout refreshLayout;
	@ViewInject(viewId = R.id.imChatListLV)
	ListView chatListView;
	@ViewInject(viewId = R.id.imChatListNoDataTV)
	TextView emptyView;

	
	/**
	 * 聊天列表适配器
	 */
	private ChatListAdapter adapter;

	/***
	 * 聊天列表数据
	 */
	private List<ChatMessage> chatList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.im_chat_list_fragment, container, false);
	}

	@Override
	public void initViews() {
		super.initViews();
		InjectUtil.injectView(this);
		initListeners();
		loadChats();
	}

	/**
	 * Stops any running spinner so that a pull which found nothing does not keep spinning, then
	 * swaps the list for the empty text.
	 */
	private void showEmpty(){
		if(refreshLayout.isRefreshing()){
			refreshLayout.setRefreshing(false);
		}
		chatListView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取聊过天的人员列表
	 */
	public void loadChats(){
		if(IMManager.getInstance().isLoggedIn()){
			//获取聊天人员列表
			chatList = ChatLogDatabase.getInstance().getMessagesById(IMManager.getInstance().getSession().getUserId());
			// A null or empty result is handled the same way as being logged out: both end in
			// showEmpty.
			if(chatList != null && chatList.size()>0){
				//显示列表
				chatListView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				// The adapter is created once; later loads only swap its data and notify it, so
				// the ListView keeps the same adapter across refreshes.
				if(adapter == null){
					adapter = new ChatListAdapter(context);
					adapter.setChatList(chatList);
					chatListView.setAdapter(adapter);
				}else{
					adapter.setChatList(chatList);
					adapter.notifyDataSetChanged();
				}
				
				// Needed when loadChats runs from pull to refresh, since nothing else turns the
				// spinner off on this path.
				if(refreshLayout.isRefreshing()){
					refreshLayout.setRefreshing(false);
				}
			}else{
				showEmpty();
			}
		}else{
			showEmpty();
		}

	}

	/**
	 * 初始化监听事件
	 */
	private void initListeners() {
		chatListView.setOnItemClickListener(this);
		refreshLayout.setColorSchemeResources(R.color.blue_drak);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
				// A refresh re-reads the local log only; no network request is made here.
				loadChats();
            }
        });
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes chatList directly, so rows must appear in the same order as the list
		// handed to the adapter.
		if(chatList != null && chatList.size()>0){
			ChatMessage msg = chatList.get(position);
			openChat(msg.getSendTime()+"");
		}
	}

	/***
	 * 打开用户对话
	 */
	private void openChat(String account){
		// An empty account does nothing. Otherwise the contacts are scanned for an equal account.
		// A match sends 1213 with that UserInfo and returns at once; no match, or no cached
		// contacts, sends 1216 with the raw account string.
		if(StringUtils.isNotEmpty(account)){
			if(IMManager.getInstance().getContacts() != null && IMManager.getInstance().getContacts().size()>0){
				for(UserInfo user : IMManager.getInstance().getContacts()){
					if(user.getAccount().equals(account)){
						//打开用户聊天
						HandlerMessage.of(1213).setObj(user).send(getHandler());
						return;
					}
				}
				//打开临时对话
				HandlerMessage.of(1216).setObj(account).send(getHandler());
			}else{
				//打开临时对话
				HandlerMessage.of(1216).setObj(account).send(getHandler());
			}
		}
	}

	/**
	 * The fragment must be attached to an IMMainActivity: any other host makes the cast throw
	 * ClassCastException, and getActivity returns null once the fragment is detached.
	 */
	private Handler getHandler(){
		return ((IMMainActivity)getActivity()).handler;
	}

	/***
	 * 删除聊过天的人员
	 */
	public void deleteChat(String senderId){
		// senderId must be a decimal long, or Long.parseLong throws NumberFormatException before
		// the list is reloaded; loadChats runs last so the shown list matches the database.
		ChatLogDatabase.getInstance().resetNewMessageCount(Long.parseLong(senderId));
		ChatLogDatabase.getInstance().resetNewMessageCount(Long.parseLong(senderId));
		loadChats();
	}
	
}
