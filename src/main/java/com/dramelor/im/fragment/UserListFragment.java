/*
 * Shows the user's contacts in an expandable list of groups with an online count per group. The
 * data comes from IMManager's cached groups, or from the HTTP service on a cache miss or pull to
 * refresh. The network path runs fetchFriends, then collectUsers to flatten the groups into users,
 * then fetchUserStatus to set each member's status. saveUsers pushes contacts and groups to
 * IMManager after each step. refreshAdapter is the common end that shows the data and stops the
 * spinner. Clicks become numbered messages on IMMainActivity's handler.
 */
package com.dramelor.im.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.dramelor.R;
import com.dramelor.base.BaseFragment;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.HandlerMessage;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetPostRequest;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.im.IMMainActivity;
import com.dramelor.im.adapter.ContactTreeAdapter;
import com.dramelor.im.core.IMManager;
import com.dramelor.im.parser.ImResponseParser;
import com.dramelor.im.protocol.GroupInfo;
import com.dramelor.im.protocol.UserInfo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserListFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

	@ViewInject(viewId = R.id.imUserListReflushSRL)
	SwipeRefreshLayout refreshLayout;
	@ViewInject(viewId = R.id.imUserListELV)
	ExpandableListView userListView;

	/***
	 * 搜索联系人RL
	 */
	@ViewInject(viewId = R.id.searchIMUserRL)
	RelativeLayout searchLayout;

	//所有用户
	private List<UserInfo> users;
	/**
	 * 联系人适配器
	 */
	private ContactTreeAdapter adapter;
	/**
	 * Replaced as a whole by each cache read or successful parse; fetchUserStatus then updates
	 * member statuses and group counts in place.
	 */
	public List<GroupInfo> groups;
    /***
     * 当前用户的sessionId
     */
    private String sessionId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.im_user_list_fragment, container, false);
    }

	@Override
	public void initViews() {
		super.initViews();
		InjectUtil.injectView(this);
		initListeners();
        loadFriends();
	}

    /***
     * 加载当前用户的联系人
     */
    private void loadFriends(){
        // When logged out nothing is loaded and sessionId stays unset, so a later pull to refresh
        // also ends in showNoData.
        if(IMManager.getInstance().isLoggedIn()){
            // Kept for fetchFriends, which pull to refresh also calls when the groups were cached.
            sessionId = IMManager.getInstance().getSession().getSessionId();
            //获取联系人列表
            groups = IMManager.getInstance().getGroups();
            if(groups != null){
                refreshAdapter();
            }else{
                //获取网络
                fetchFriends();
            }
        }else{
            showNoData();
        }
    }

	/**
	 * 刷新适配器
	 */
	private void refreshAdapter(){
		// The child click listener is attached together with the first adapter, because it reads
		// groups and children through that adapter.
		if(adapter == null){
            adapter = new ContactTreeAdapter(context, groups);
			userListView.setAdapter(adapter);
            setGroupListeners();
		}else{
			adapter.setGroups(groups);
			adapter.notifyDataSetChanged();
		}
		if(refreshLayout.isRefreshing()){
			refreshLayout.setRefreshing(false);
		}
	}

	/**
	 * 初始化监听事件
	 */
	private void initListeners() {
        searchLayout.setOnClickListener(this);
        userListView.setCacheColorHint(0);
        userListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        refreshLayout.setColorSchemeResources(R.color.blue_drak);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                fetchFriends();
            }
        });
	}


	/***
	 * 无数据
	 */
	public void showNoData(){
		// Also the failure path of fetchFriends, so it must stop the spinner; it only shows a
		// toast and leaves any groups already shown in place.
		if(refreshLayout.isRefreshing()){
			refreshLayout.setRefreshing(false);
		}
		ToastUtils.showMyToast(context, R.string.no_data);
	}


	/**
	 * 获取联系人的网络数据
	 */
	public void fetchFriends() {

        if(StringUtils.isEmpty(sessionId)){
            showNoData();
        }else{
            // On pull to refresh the spinner is already on. For other callers it is turned on
            // through post, which queues the call on the view's thread instead of running it
            // inside this call.
            if(!refreshLayout.isRefreshing()){
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                    }
                });
            }

            RequestParams params = new RequestParams();
            params.addBodyParameter("function", "getFriend");
            params.addBodyParameter("sessionId", sessionId);
            Net.post(new NetPostRequest(ServerUrls.httpServiceUrl, params), new NetCallback() {

                @Override
                public void onResult(String json) {
                    try{
                        groups = ImResponseParser.parseFriendGroups(json);
                        // An empty group list is treated as a failure, the same as a parse
                        // exception; both go through onFailure to showNoData.
                        if(groups != null && groups.size()>0){
                            //收集联系人并获取状态
                            collectUsers();
                        }else{
                            onFailure(new HttpException(), "parser fail1");
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        onFailure(new HttpException(), "parser fail1");
                    }
                }

                @Override
                public void onFailure(HttpException e, String json) {
                    showNoData();
                }

            }, false, false);
        }

	}

	/***
	 * 获取用户状态
	 */
	public void fetchUserStatus() {
		// Accounts are joined with commas and no trailing separator; for example, members a, b and
		// c give "a,b,c".
		if(users != null && users.size()>0){
			StringBuffer buffer = new StringBuffer();
			for(int i=0; i<users.size();i++){
				if(i==0){
					buffer.append(users.get(i).getAccount());
				}else{
					buffer.append("," + users.get(i).getAccount());
				}
			}

			RequestParams params = new RequestParams();
            params.addBodyParameter("function", "getUserStatus");
            params.addBodyParameter("sessionId",  IMManager.getInstance().getSession().getSessionId());
			params.addBodyParameter("userId", buffer.toString());
			Net.post(new NetPostRequest(ServerUrls.httpServiceUrl, params), new NetCallback() {
				@Override
				public void onResult(String json) {
					try{
						Map<String, String> statuses = ImResponseParser.parseUserStatuses(json);
						// If the reply has no statuses, the groups are shown unchanged and nothing
						// is cached again.
						if(statuses !=null && statuses.size()>0){
							for (GroupInfo groupInfo : groups) {
							    List<UserInfo> userInfos = groupInfo.getMembers();
							    if(userInfos != null && userInfos.size()>0){
                                    // count is the group's online tally: a member is counted
                                    // unless its status is 40 or 50. For members with status 10,
                                    // status 40 and no entry at all (which findStatus turns into
                                    // 50), count ends at 1.
                                    int count = 0;
                                    for(UserInfo user : userInfos){
                                        // Short.parseShort throws on a non-numeric status; the
                                        // catch below then calls onFailure, which still shows the
                                        // groups with the statuses set so far.
                                        int status = Short.parseShort(findStatus(user.getAccount(), statuses));
                                        user.setStatus((short) status);
                                        // 40 和 50 不计入在线人数
                                        if(status != 40 && status != 50){
                                            count++;
                                        }
                                    }
                                    groupInfo.setCount(count);
                                }
                            }

							for(UserInfo user: users){
								int status = Short.parseShort(findStatus(user.getAccount(), statuses));
								user.setStatus((short)status);
							}
							// Caches the contacts again so IMManager and the activity see the new
							// statuses.
							saveUsers();
						}
						refreshAdapter();
					}catch (Exception e) {
						e.printStackTrace();
						onFailure(new HttpException(), "find userStstus fail!");
					}
				}

				@Override
				public void onFailure(HttpException e, String json) {
					refreshAdapter();
				}

			}, false, false);

		}else{
			//显示所有组
			refreshAdapter();
		}
	}

	/***
	 * 从集合中查询用户状态, 不存在时返回"50"
	 */
	private String findStatus(String key,Map<String, String> maps){
		for (Map.Entry<String, String> entry : maps.entrySet()) {
			if(entry.getKey().equals(key)){
				return entry.getValue();
			}
		}
		return "50";
	}


	/***
	 * 收集联系人
	 */
	private void collectUsers(){
		users = new ArrayList<UserInfo>();
		for(GroupInfo groupInfo :groups){
			List<UserInfo> userInfos = groupInfo.getMembers();
			if(userInfos != null && userInfos.size()>0){
				for(UserInfo user:userInfos){
					users.add(user);
				}
			}
		}
		// Contacts are cached before any status arrives, so they reach IMManager even if the
		// status request fails.
		saveUsers();
		//获取状态
		fetchUserStatus();
	}

	/**
	 * 缓存聊天用户
	 */
	private void saveUsers(){
		// users must be non-null, which collectUsers ensures before any call; an empty list caches
		// nothing and sends no 1215 message.
		if(users.size()>0){
			IMManager.getInstance().setContacts(users);
            IMManager.getInstance().setGroups(groups);
            HandlerMessage.of(1215).send(getHandler());
		}
	}

	/**
	 * 设置用户分组事件
	 */
	private void setGroupListeners() {
		userListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                GroupInfo groupInfo = adapter.getGroup(groupPosition);
                // Children of a group named "-1" open no chat. Returning false leaves the click
                // unconsumed, so the list's default child click handling still runs.
                if(groupInfo != null && !groupInfo.getName().equals("-1")){
                    UserInfo user = adapter.getChild(groupPosition, childPosition);
                    openUserChat(user);
                }
                return false;
            }
        });

        userListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });
        userListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.searchIMUserRL:
			// Only the search row is registered with this listener; a click on it sends 1214 to
			// the activity's handler.
			HandlerMessage.of(1214).send(getHandler());
			break;
		default:
			break;
		}
	}

    /***
     * 打开用户聊天
     */
    public void openUserChat(UserInfo user){
        // A user whose hobby is "-1" is ignored; any other user is sent as message 1213, the same
        // message ChatListFragment sends for a matched contact.
        if(user != null && !user.getHobby().equals("-1")){
            HandlerMessage.of(1213).setObj(user).send(getHandler());
        }
    }

	private Handler getHandler(){
		// The host must be an IMMainActivity; any other host makes the cast throw, and getActivity
		// returns null once the fragment is detached.
		return ((IMMainActivity)getActivity()).handler;
	}

}
