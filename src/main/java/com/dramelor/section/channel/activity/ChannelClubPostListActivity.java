/*
 * Shows a paged list of posts for one club sub-board, with pull-to-refresh, load-more on scroll,
 * and an options menu for joining or quitting the club. On creation it reads the intent extras and
 * injects the views. It then fetches the user's membership status, or marks a guest without a
 * request, and loads page 1. Every request body is built the same way: a field string from NetJson
 * is encrypted and wrapped as {"paramPo":{"param":...}}, then sent as text/json. Network callbacks
 * update the shared fields posts, pageNo, memberStatus and isClubManager, and call
 * invalidateOptionsMenu so the menu is rebuilt from the new status.
 */
package com.dramelor.section.channel.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.net.NetPostRequest;
import com.dramelor.common.util.DialogUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.crypto.ParamEncryptor;
import com.dramelor.section.center.activity.login.LoginActivity;
import com.dramelor.section.channel.adapter.ClubPostListAdapter;
import com.dramelor.section.channel.model.ClubPost;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelClubPostListActivity extends BaseAppCompatActivity {
	
	@ViewInject(viewId = R.id.common_toolbar)
	private Toolbar toolbar;
	@ViewInject(viewId = R.id.searchPostListRefreshL)
	private SwipeRefreshLayout refreshLayout;
	@ViewInject(viewId = R.id.post_list_lv)
	private ListView postListView;
	@ViewInject(viewId = R.id.noDataRootRL)
	private RelativeLayout noDataLayout;

	/**
	 * Handed to the adapter when the adapter is first created. After that it is only cleared and
	 * appended to, never reassigned.
	 */
	private List<ClubPost> posts = new ArrayList<ClubPost>();
	private ClubPostListAdapter adapter;
	
	private String subBoardId;
	private String clubTitle;
	private String boardId;

	private String memberId;
	/**
	 * memberStatus is "3" for a guest or when the server returns no record. The menu treats "1"
	 * and "2" specially. Both fields stay null until status is known.
	 */
	private String memberStatus, isClubManager;
	
	/**
	 * pageNo is 1-based and sent as "Pn". pageSize is sent as "Ps" and is also the minimum list
	 * size before load-more can trigger.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	/**
	 * Set after a join, a quit, or a return from the login screen. Going back then reports
	 * RESULT_OK.
	 */
	private boolean dataChanged = false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_club_post_list_activity);
		Intent intent = getIntent();
		subBoardId = intent.getStringExtra("subBoardId");
		clubTitle = intent.getStringExtra("clubTitle");
		// The extra key is upper case here, unlike the other two. boardId is only used when
		// building the join request.
		boardId = intent.getStringExtra("BOARDID");

		initViews();
	}
	
	/**
	 * View injection must run first, because anotherInit and both requests dereference the
	 * injected views. The status request and the page-1 request are both sent without waiting for
	 * each other.
	 */
	private void initViews() {
		InjectUtil.injectView(this);
		anotherInit();
		checkLoginAndLoadStatus();
		loadPosts(false);
	}
	
	private void anotherInit(){
		toolbar.setTitle(clubTitle);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		postListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Loads more only when at least one full page is held and the last row is
					// visible. For example, 7 posts against a pageSize of 10 never triggers it.
					if (posts.size() >= pageSize && view.getLastVisiblePosition() == (view.getCount() - 1)) {
						loadNextPage();
					}
				}
			}

			@Override
			public void onScroll(
					AbsListView view,
					int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The argument is an adapter position, but getChildAt takes a visible-child index.
				// The two only coincide when firstVisibleItem is 0, which is the only case the
				// check below uses.
				View firstVisibleItemView = view.getChildAt(firstVisibleItem);
				// Swipe-to-refresh is enabled only when the list is scrolled to its very top, or
				// is empty with no child. This keeps a downward drag mid-list from starting a
				// refresh.
				if ((firstVisibleItem == 0) && ((firstVisibleItemView == null) || (firstVisibleItemView.getTop() == 0))) {
					refreshLayout.setEnabled(true);
				} else {
					refreshLayout.setEnabled(false);
				}
			}
		});

		refreshLayout.setColorSchemeResources(R.color.blue_drak);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshPosts();
			}
		});
		
	}

	private void checkLoginAndLoadStatus() {
		// A guest gets status "3" locally with no request. isClubManager stays null, so
		// onPrepareOptionsMenu leaves the items at their inflated visibility.
		if (LocaleManager.hasUser()) {
			memberId = LocaleManager.user.getLoginId();
			fetchMembershipStatus();
		} else {
			memberStatus = "3";
			invalidateOptionsMenu();
		}
	}

	private void fetchMembershipStatus() {
		if (!refreshLayout.isRefreshing()) {
			// Posting defers setRefreshing to the view's message queue rather than calling it
			// inline.
			refreshLayout.post(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(true);
				}
			});
		}
		RequestParams params = buildStatusParams();
		Net.post(new NetPostRequest(ServerUrls.isClubMemberUrl, params), new NetCallback() {

			@Override
			public void onResult(String result) {
				try {
					JSONObject response = JSONObjectInstrumentation.init(result);
					int code = response.getInt("code");
					// A non-zero code changes nothing, and no toast is shown. Only the spinner is
					// stopped below.
					if (code == 0) {
						if (response.isNull("ret")) {
							memberStatus = "3";
							invalidateOptionsMenu();
						} else {
							JSONObject json = response.getJSONObject("ret");
							isClubManager = json.getString("ISCLBMANAGER");
							memberStatus = json.getString("STATUS");
							invalidateOptionsMenu();
						}
					}
				} catch (JSONException e) {
					// Reuses the failure path to show the error toast. The spinner check after the
					// catch then finds nothing left to stop.
					onFailure(new HttpException(), "");
					e.printStackTrace();
				}
				if (refreshLayout.isRefreshing()) {
					refreshLayout.setRefreshing(false);
				}
			}

			@Override
			public void onFailure(HttpException e, String strMsg) {
				ToastUtils.showMyToast(ChannelClubPostListActivity.this, R.string.load_data_error);
				if (refreshLayout.isRefreshing()) {
					refreshLayout.setRefreshing(false);
				}
			}
		},true,true);
	}
	
	public void refreshStatus() {
		checkLoginAndLoadStatus();
	}
	
	/**
	 * Resets to page 1 and asks the callback to clear the list. Old rows stay visible until the
	 * response arrives.
	 */
	public void refreshPosts() {
		pageNo = 1;
		loadPosts(true);
	}
	
	private void loadNextPage() {
		pageNo++;
		loadPosts(false);
	}

	private void loadPosts(final boolean refresh) {
		// memberId is recomputed on every load, so a login between loads sends the new id. A guest
		// sends an empty string.
		if (LocaleManager.hasUser()) {
			memberId = LocaleManager.user.getLoginId();
		} else {
			memberId = "";
		}
		RequestParams params = buildPostListParams();
		Net.post(new NetPostRequest(ServerUrls.clubPostListAltUrl, params), new NetCallback() {
			
			@Override
			public void onResult(String result) {
				// This local list shadows the field, so the field is reached through
				// ChannelClubPostListActivity.this.posts.
				List<ClubPost> posts = parsePosts(result);
				if (refresh) {
					ChannelClubPostListActivity.this.posts.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				showPosts(posts);
			}
			
			@Override
			public void onFailure(HttpException e, String strMsg) {
				// Undoes the increment made by loadNextPage so the next scroll retries the same
				// page. For example, pageNo 3 fails, drops to 2, and the next scroll asks for 3
				// again. A refresh failure keeps the old rows.
				if (!refresh && pageNo > 1) {
					pageNo--;
				}
				showLoadMoreError();
			}
		},true,true);
	}
	
	/**
	 * Returns null on a JSON error or a non-zero code, and an empty list when "ret" is empty.
	 * showPosts handles all three outcomes as no new data. A missing field in any item throws,
	 * which discards the whole page.
	 */
	synchronized List<ClubPost> parsePosts(String result){
		JSONObject resp;
		List<ClubPost> posts = null;
		try {
			resp = JSONObjectInstrumentation.init(result);
			int code = resp.getInt("code");
			if (code == 0) {
				JSONArray rets = resp.getJSONArray("ret");
				posts = new ArrayList<ClubPost>();
				for (int i = 0; i < rets.length(); i++) {
					JSONObject json = rets.getJSONObject(i);
					ClubPost model = new ClubPost();
					model.setId(json.getString("ID"));
					model.setBoardId(json.getString("BOARDID"));
					model.setSubBoardId(json.getString("SUBBOARDID"));
					model.setClubName(json.getString("CLBNAME"));
					model.setPostTitle(json.getString("POSTTITLE"));
					model.setPostUserName(json.getString("POSTUSERNAME"));
					// Keeps only the text before the first space, so a timestamp "A B" becomes
					// "A". A value with no space is kept whole.
					model.setCreatedDate(json.getString("CREATEDDATE").split(" ")[0]);
					model.setReplyAmount(json.getString("REPLYAMOUNT"));
					model.setViewAmount(json.getString("VIEWAMOUNT"));
					model.setJoinStatus(json.getString("JOINSTATUS"));
					posts.add(model);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			posts = null;
		}
		return posts;
	}
	
	private RequestParams buildPostListParams(){
		RequestParams params = new RequestParams();
		String temp = NetJson.getInstance().start()
			.add("subBoardId", subBoardId)
			.add("loginId", memberId)
			.add("Pn", "" + pageNo)
			.add("Ps", "" + pageSize)
			.add("Status", "1").end();
		// If encryption or wrapping throws, the params go out with no body entity. The request is
		// still sent.
		try {
			String p = ParamEncryptor.encrypt(temp);
			JSONObject json = new JSONObject();
			JSONObject json2 = new JSONObject();
			json2.put("param", p);
			json.putOpt("paramPo", json2);
		    StringEntity entity = new StringEntity(JSONObjectInstrumentation.toString(json));
		    entity.setContentType("text/json");
		    params.setBodyEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	private RequestParams buildStatusParams() {
		RequestParams params = new RequestParams();
		String temp = NetJson.getInstance().start()
				.add("subBoardId", subBoardId)
				.add("memberId", memberId).end();
		try {
			String p = ParamEncryptor.encrypt(temp);
			JSONObject json = new JSONObject();
			JSONObject json2 = new JSONObject();
			json2.put("param", p);
			json.putOpt("paramPo", json2);
		    StringEntity entity = new StringEntity(JSONObjectInstrumentation.toString(json));
		    entity.setContentType("text/json");
		    params.setBodyEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_club_post_list, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem join = menu.findItem(R.id.post_list_join);
		MenuItem joined = menu.findItem(R.id.post_list_joined);
		MenuItem audit = menu.findItem(R.id.post_list_join_audit);
		// The items change only when both values are non-empty. The manager flag wins over status:
		// "Y" with status "2" still shows the joined item. Any status other than "1" or "2", such
		// as "3", shows the join item.
		if (StringUtils.isNotEmpty(memberStatus) && StringUtils.isNotEmpty(isClubManager)) {
			if (isClubManager.equals("Y")) {
				join.setVisible(false);
				joined.setVisible(true);
				audit.setVisible(false);
			} else if (memberStatus.equals("1")) {
				join.setVisible(false);
				joined.setVisible(true);
				audit.setVisible(false);
			} else if (memberStatus.equals("2")) {
				join.setVisible(false);
				joined.setVisible(false);
				audit.setVisible(true);
			} else {
				join.setVisible(true);
				joined.setVisible(false);
				audit.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case android.R.id.home:
			// Without a change, no result is set, so the caller sees the default result.
			if (dataChanged) {
				setResult(Activity.RESULT_OK);
			}
			finish();
			break;
		case R.id.post_list_join:
			if (LocaleManager.hasUser()) {
				joinClub();
			} else {
				ToastUtils.showMyToast(this, R.string.unlogin_tip);
				intent.setClass(this, LoginActivity.class);
				// Request code 11 is matched in onActivityResult. There the status is re-fetched
				// whatever the login screen's result code was.
				startActivityForResult(intent, 11);
			}
			break;
		case R.id.post_list_joined:
			// A manager gets a toast instead of the quit confirmation. The quit runs only if the
			// dialog's confirm button is pressed.
			if (isClubManager.equals("Y")) {
				ToastUtils.showMyToast(this, R.string.not_exit_mine);
			} else {
				DialogUtils.showSimpleAlterDialog(this, getResources().getString(R.string.tip), getResources().getString(R.string.is_quit_club_msg),
						getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								quitClub();
							}
						});
			}
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	
	/**
	 * Unlike the status and quit requests, the join response code is read as a string. "000000"
	 * means success and "005304" shows the club-limit message. Any other code falls through to the
	 * failure toast. On success, refreshStatus re-fetches status so the menu switches items.
	 */
	private void joinClub() {
		if (!refreshLayout.isRefreshing()) {
			refreshLayout.post(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(true);
				}
			});
		}
		RequestParams params = buildJoinParams();
		Net.post(new NetPostRequest(ServerUrls.joinClubUrl, params), new NetCallback() {

			@Override
			public void onResult(String result) {
				try {
					JSONObject response = JSONObjectInstrumentation.init(result);
					String code = response.getString("code");
					if (code.equals("000000")) {
						ToastUtils.showMyToast(ChannelClubPostListActivity.this, R.string.join_success);
						dataChanged = true;
						refreshStatus();
					} else if (code.equals("005304")) {
						ToastUtils.showMyToast(ChannelClubPostListActivity.this, R.string.join_club_upper_limit_msg);
					} else {
						onFailure(new HttpException(), "");
					}
					// Runs after refreshStatus has started the status request, so the spinner
					// stops here while that request is still pending.
					if (refreshLayout.isRefreshing()) {
						refreshLayout.setRefreshing(false);
					}
				} catch (JSONException e) {
					onFailure(new HttpException(), "");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String strMsg) {
				ToastUtils.showMyToast(ChannelClubPostListActivity.this, R.string.join_fail);
				if (refreshLayout.isRefreshing()) {
					refreshLayout.setRefreshing(false);
				}
			}
		},true,true);
	}
	
	private RequestParams buildJoinParams() {
		RequestParams params = new RequestParams();
		// Reads memberName and memberId from the user object rather than getLoginId. This is only
		// reached after hasUser returned true. The request always asks to join as a non-manager
		// with status "2".
		String temp = NetJson.getInstance().start()
				.add("boardId", boardId)
				.add("subBoardId", subBoardId)
				.add("clbMemberName", LocaleManager.user.memberName)
				.add("memberId", LocaleManager.user.memberId)
				.add("isClbManager", "N")
				.add("status", "2").end();
		try {
			String p = ParamEncryptor.encrypt(temp);
			JSONObject json = new JSONObject();
			JSONObject json2 = new JSONObject();
			json2.put("param", p);
			json.putOpt("paramPo", json2);
		    StringEntity entity = new StringEntity(JSONObjectInstrumentation.toString(json));
		    entity.setContentType("text/json");
		    params.setBodyEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}
	
	private void quitClub() {
		if (!refreshLayout.isRefreshing()) {
			refreshLayout.post(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(true);
				}
			});
		}
		RequestParams params = buildQuitParams();
		Net.post(new NetPostRequest(ServerUrls.quitClubUrl, params), new NetCallback() {

			@Override
			public void onResult(String result) {
				try {
					JSONObject response = JSONObjectInstrumentation.init(result);
					int code = response.getInt("code");
					// Quit treats the integer code 0 as success. The spinner is stopped here or
					// inside onFailure.
					if (code == 0) {
						ToastUtils.showMyToast(ChannelClubPostListActivity.this, R.string.exit_success);
						dataChanged = true;
						refreshStatus();
						if (refreshLayout.isRefreshing()) {
							refreshLayout.setRefreshing(false);
						}
					} else {
						onFailure(new HttpException(), "");	
					}
				} catch (JSONException e) {
					onFailure(new HttpException(), "");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String strMsg) {
				ToastUtils.showMyToast(ChannelClubPostListActivity.this, R.string.exit_fail);
				if (refreshLayout.isRefreshing()) {
					refreshLayout.setRefreshing(false);
				}
			}
		},true,true);
	}
	
	private RequestParams buildQuitParams() {
		RequestParams params = new RequestParams();
		String temp = NetJson.getInstance().start()
				.add("subBoardId", subBoardId)
				.add("memberId", LocaleManager.user.memberId)
				.end();
		try {
			String p = ParamEncryptor.encrypt(temp);
			JSONObject json = new JSONObject();
			JSONObject json2 = new JSONObject();
			json2.put("param", p);
			json.putOpt("paramPo", json2);
		    StringEntity entity = new StringEntity(JSONObjectInstrumentation.toString(json));
		    entity.setContentType("text/json");
		    params.setBodyEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 11 is the login request from the join item, and 2555 is the post detail screen. Both
		// re-fetch whatever the result code is: status after login, page 1 after viewing a post.
		if (requestCode == 11) {
			dataChanged = true;
			refreshStatus();
		} else if (requestCode == 2555) {
			refreshPosts();
		}
	}
	
	private void showPosts(List<ClubPost> list) {
		// New rows are appended. The adapter and click listener are created once, on the first
		// non-empty page, and later pages only notify.
		if (list != null && list.size() > 0) {
			noDataLayout.setVisibility(View.GONE);
			posts.addAll(list);
			if (adapter == null) {
				adapter = new ClubPostListAdapter(posts, this);
				postListView.setAdapter(adapter);
				postListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						intent.setClass(ChannelClubPostListActivity.this, ChannelClubPostDetailActivity.class);
						// No header views are added to the list, so the clicked position indexes
						// posts directly.
						intent.putExtra("id", posts.get(position).getId());
						startActivityForResult(intent, 2555);
					}
				});
			} else {
				adapter.notifyDataSetChanged();
			}
		} else {
			// An empty page after rows exist is treated as the end of the list, while an empty
			// first load shows the no-data view. posts is never null because the field is
			// initialised and never reassigned.
			if (posts != null && posts.size() > 0) {
				ToastUtils.showMyToast(this, R.string.msg_last);
			} else {
				noDataLayout.setVisibility(View.VISIBLE);
			}
		}
		if (refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(false);
		}
	}
	
	private void showLoadMoreError(){
		// Same outcome as an empty page: a toast when rows are already shown, otherwise the
		// no-data view.
		if (posts.size() > 0) {
			ToastUtils.showMyToast(this, R.string.msg_last);
		} else {
			noDataLayout.setVisibility(View.VISIBLE);
		}
		if (refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(false);
		}
	}

}
