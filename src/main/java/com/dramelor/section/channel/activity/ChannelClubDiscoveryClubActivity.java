/*
 * Shows the clubs of one board in a paged, pull-to-refresh list and lets a logged-in user join or
 * leave them. onCreate reads the board id and name from the intent, injects the views, wires the
 * listeners and loads page 1. loadClubs posts an encrypted request, parseClubs turns the reply
 * into Club items, and showClubs appends them to the shared clubs list that the adapter displays.
 * Paging state lives in pageNo: loadNextPage moves it forward, refresh resets it, and a failed
 * next-page load rolls it back. Join and exit requests use the clicked position in clubs and call
 * refresh on success, and results from the login, post-list and my-clubs screens trigger a reload
 * or close this screen.
 */
package com.dramelor.section.channel.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.dramelor.section.channel.adapter.ClubAdapter;
import com.dramelor.section.channel.model.Club;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description class info: 社团列表Activity
 */
public class ChannelClubDiscoveryClubActivity extends BaseAppCompatActivity {

	@ViewInject(viewId = R.id.common_toolbar)
	private Toolbar toolbar;
	@ViewInject(viewId = R.id.searchDiscoveryClubRefreshL)
	private SwipeRefreshLayout refreshLayout;
	@ViewInject(viewId = R.id.discovery_club_lv)
	private ListView listView;
	
	@ViewInject(viewId = R.id.findNoDataRL)
	private RelativeLayout noDataLayout;
	@ViewInject(viewId = R.id.findNoDataTV)
	private TextView noDataText;
	
	private String boardId;   // 版块编号
	private String boardName; // 版块名称

	/**
	 * One list instance for the activity's whole life. It is handed to ClubAdapter when the
	 * adapter is created, so later loads change its contents with clear and addAll and then notify
	 * the adapter, rather than replacing the list.
	 */
	private List<Club> clubs;  // 社团列表数据集
	private ClubAdapter adapter;      // 社团列表
	/**
	 * Page index starting at 1, sent as Pn together with Ps taken from pageSize.
	 */
	private int pageNo = 1;           // 列表分页
	private int pageSize = 10;
	
	/** 参加社团状态 */
	private String status = "1";
	/**
	 * Recomputed at the start of every loadClubs, and set to an empty string when no user is
	 * logged in, so each list request follows the current login state.
	 */
	private String loginId;    // 当前登录用户编号

	public ChannelClubDiscoveryClubActivity() {
		super();
		clubs = new ArrayList<Club>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_club_discovery_club_activity);
		// 取出有关intent数据
		Intent intent = getIntent();
		// getStringExtra returns null when an extra is missing; boardName becomes the toolbar
		// title and boardId the filter sent with the list request.
		boardId = intent.getStringExtra("id");
		boardName = intent.getStringExtra("BOARDNAME");

		initViews();
	}

	/**
	 * initViews: 初始化参数.
	 */
	private void initViews() {
		// Must run before setupListeners and loadClubs, because both dereference the injected
		// toolbar, list and refresh layout.
		InjectUtil.injectView(this);
		setupListeners();
		loadClubs(false);
	}

	/**
	 * setupListeners: 页面设置功能.
	 */
	private void setupListeners() {
		toolbar.setTitle(boardName);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		// 数据项点击动作
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent();
				intent.setClass(ChannelClubDiscoveryClubActivity.this, ChannelClubPostListActivity.class);
				// The click position indexes clubs directly because the adapter shows that same
				// list. Value1 (ID) goes out as subBoardId, value4 (club name) as clubTitle and
				// value2 as BOARDID. Request code 12 makes onActivityResult refresh when the post
				// list returns RESULT_OK.
				intent.putExtra("subBoardId", clubs.get(position).getValue1());
				intent.putExtra("clubTitle", clubs.get(position).getValue4());
				intent.putExtra("BOARDID", clubs.get(position).getValue2());
				startActivityForResult(intent, 12);
			}
		});
		
		// 绑定数据项目滚动监听
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 滚动状态的改变时
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				int lastItem = absListView.getLastVisiblePosition();
				// A next page loads only when scrolling stops, the last row is visible and at
				// least 10 clubs are held. For example, if page 1 returned 7 clubs, no further
				// page is ever requested.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& clubs.size() >= 10
						&& lastItem == absListView.getCount() - 1) {
					loadNextPage();
				}
			}
			// 滚动时一直回调，visibleItemCount是当前能看见的列表项个数，totalItemCount是列表项总数
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
								 int totalItemCount) {
				View view = absListView.getChildAt(firstVisibleItem);
				// Pull-to-refresh is enabled only while the list sits at its top, so a downward
				// swipe anywhere else scrolls the list instead of starting a refresh.
				if (firstVisibleItem == 0 && (view == null || view.getTop() == 0)) {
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
				refresh();
			}
		});

	}
	
	/**
	 * refresh: 数据刷新.
	 */
	public void refresh() {
		// Resetting to page 1 before loading means the reply replaces the list, because
		// loadClubs(true) clears clubs before showing the new page.
		pageNo = 1;
		loadClubs(true);
	}
	
	/**
	 * loadClubs: 加载社团列表.
	 */
	private void loadClubs(final boolean isRefresh) {
		// The spinner is turned on through post so the change runs from the view's message queue.
		// It is skipped when a swipe gesture has already started it.
		if (!refreshLayout.isRefreshing()){
			refreshLayout.post(new Runnable() {
				@Override public void run() {
					refreshLayout.setRefreshing(true);
				}
			});
		}
		if(LocaleManager.hasUser()) {
			loginId = LocaleManager.user.getLoginId();
		} else {
			loginId = "";
		}
		RequestParams params = buildListParams();
		if (params != null) {
			NetPostRequest request = new NetPostRequest(ServerUrls.clubListUrl, params);
			Net.post(request, new NetCallback() {
				@Override
				public void onResult(String responseInfo) {
					List<Club> list = parseClubs(responseInfo);
					// Clearing waits until the reply arrives, so the old rows stay visible during
					// the request. Notifying right after the clear keeps the adapter in step with
					// the emptied list.
					if(isRefresh) {
						clubs.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					// list is null when the reply had a non-zero code or bad JSON, and showClubs
					// treats that like an empty page.
					showClubs(list);
				}
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// Undoes the increment made by loadNextPage so the next scroll retries the
					// same page; a failed load of page 3, for example, sets pageNo back to 2. A
					// refresh has already set pageNo to 1, so it is unaffected.
					if (!isRefresh && pageNo > 1) {
						pageNo = pageNo - 1;
					}
					// When rows are already shown, the failure is reported with the end-of-list
					// toast; when none are shown, the no-data view appears.
					if(clubs.size()>0) {
						ToastUtils.showMyToast(ChannelClubDiscoveryClubActivity.this,R.string.msg_last);
					} else {
						noDataLayout.setVisibility(View.VISIBLE);
						noDataText.setVisibility(View.VISIBLE);
						noDataText.setText(R.string.no_data);
					}
					if (refreshLayout.isRefreshing()) {
						refreshLayout.setRefreshing(false);
					}
				}
			}, true, true);
		}
	}
	
	/**
	 * parseClubs: 解析社团列表.
	 * @param result 信息
	 * @return 社团列表，失败时为null.
	 */
	synchronized List<Club> parseClubs(String result) {
		List<Club> list = null;// 结果列表
		try {
			JSONObject resultJson = JSONObjectInstrumentation.init(result);
			int code = resultJson.getInt("code");
			// A non-zero code leaves list null, while code 0 with an empty ret array yields an
			// empty list.
			if (code == 0) {
				// ret节点所在
				JSONArray jsonArray = resultJson.getJSONArray("ret");
				list = new ArrayList<Club>();
				// getString throws JSONException when any key is missing in any item, which drops
				// the whole page and not just that item.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Club item = new Club();
					item.setValue1(jsonObject.getString("ID"));// 社团iD
					item.setValue2(jsonObject.getString("BOARDID"));// 社团版块ID
					item.setValue3(jsonObject.getString("BOARDNAME"));// 社团版块名称
					item.setValue4(jsonObject.getString("CLBNAME"));// 社团名称
					item.setValue5(jsonObject.getString("CLBDESC"));// 社团描述
					item.setValue6(jsonObject.getString("CLBLOGO"));// 社团LOGO
					item.setValue7(jsonObject.getString("POSTAMOUNT"));// 话题数
					// JOINSTATUS is stored in value10, which showClubs reads to choose between
					// joining and leaving.
					item.setValue10(jsonObject.getString("JOINSTATUS"));// 是否加入
					item.setValue8(jsonObject.getString("MEMBERAMOUNT"));// 社员数
					item.setValue9(jsonObject.getString("MEMBERID"));// 队长
					list.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
	
	/**
	 * buildListParams: 创建社团列表参数.
	 */
	private RequestParams buildListParams() {
		RequestParams params = new RequestParams();
		// The fields are built into a NetJson string, which is then encrypted and wrapped as
		// {"paramPo":{"param":<encrypted text>}} in a text/json body. joinClub and exitClub build
		// their bodies the same way.
		String addFiled = NetJson.getInstance()
				.start().add("boardId", boardId)// 版块ID
				.add("loginId", loginId)// 当前登录用户编号
				.add("Pn", pageNo + "")
				.add("Ps", pageSize + "")
				.add("Status", status)// 社团状态
				.end();
		try {
			String encryptStr = ParamEncryptor.encrypt(addFiled);
			JSONObject json = new JSONObject();
			JSONObject sub = new JSONObject();
			sub.put("param", encryptStr);
			json.putOpt("paramPo", sub);
			StringEntity entity = new StringEntity(JSONObjectInstrumentation.toString(json));
			entity.setContentType("text/json");
			params.setBodyEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}
	
	/**
	 * loadNextPage: 加载下一页.
	 */
	private void loadNextPage() {
		// Incremented before the request so that buildListParams sends the new page number; the
		// failure path in loadClubs decrements it again.
		pageNo = pageNo + 1;
		loadClubs(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_discovery_club, menu);
		return true;
	}

	/**
	 * 导航按钮动作
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		boolean isSelect = true;
		Intent intent = new Intent();
		// Returns true for the three ids handled here; any other item goes to the superclass.
		switch(id) {
			case android.R.id.home: // 返回
				finish();
				break;
			case R.id.channel_discovery_club_search: // 搜索
				intent.setClass(ChannelClubDiscoveryClubActivity.this, ChannelClubSearchActivity.class);
				startActivity(intent);
				// 设置跳转动画
				overridePendingTransition(R.anim.fragment_push_right_in, R.anim.fragment_push_left_out);
				break;
			case R.id.channel_discovery_club_mine: // 我的
				// Without a user, the login screen opens with request code 10, whose result always
				// triggers a refresh. The my-clubs screen uses 2015, whose result may close this
				// activity.
				if(LocaleManager.hasUser()) {
					intent.setClass(ChannelClubDiscoveryClubActivity.this, ChannelClubMyClubActivity.class);
					startActivityForResult(intent, 2015);
					// 设置跳转动画
					overridePendingTransition(R.anim.fragment_push_right_in, R.anim.fragment_push_left_out);
				} else {
					ToastUtils.showMyToast(ChannelClubDiscoveryClubActivity.this, R.string.unlogin_tip);
					intent.setClass(ChannelClubDiscoveryClubActivity.this, LoginActivity.class);
					startActivityForResult(intent, 10);
					// 设置跳转动画
					overridePendingTransition(R.anim.fragment_push_right_in, R.anim.fragment_push_left_out);
				}
				break;
			default:
				isSelect = super.onOptionsItemSelected(item);
			}
		return isSelect;
	}

	/**
	 * joinClub: 加入社团.
	 * @param position 位置
	 */
	private void joinClub(final int position) {
		if (!refreshLayout.isRefreshing()) {
			refreshLayout.post(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(true);
				}
			});
		}
		// 加入社团
		RequestParams params = buildJoinParams(position);
		// Starts the spinner as loadClubs does; on success, refresh reloads from page 1 so the
		// row's join state is updated.
		NetPostRequest request = new NetPostRequest(ServerUrls.joinClubUrl,
				params);
		Net.post(request, new NetCallback() {
			@Override
			public void onResult(String responseInfo) {
				try {
					JSONObject resultJson = JSONObjectInstrumentation.init(responseInfo);
					// 返回状态码
					String result = resultJson.getString("code");
					// The join reply code is read as a string and compared with six-digit values.
					// "000000" reloads the list and "005304" shows the club-limit message; any
					// other value goes through onFailure.
					if (result.equals("000000")) {
						ToastUtils.showMyToast(
								ChannelClubDiscoveryClubActivity.this,
								R.string.join_success);
						refresh();
					} else if (result.equals("005304")) {
						ToastUtils.showMyToast(
								ChannelClubDiscoveryClubActivity.this,
								R.string.join_club_upper_limit_msg);
					} else {
						// Reusing onFailure gives unexpected codes and malformed JSON the same
						// join-failed toast and spinner reset as a network failure.
						onFailure(new HttpException(), "");
					}
					if (refreshLayout.isRefreshing()) {
						refreshLayout.setRefreshing(false);
					}
				} catch (JSONException e) {
					onFailure(new HttpException(), "");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtils.showMyToast(
						ChannelClubDiscoveryClubActivity.this,
						R.string.join_fail);
				if (refreshLayout.isRefreshing()) {
					refreshLayout.setRefreshing(false);
				}
			}
		}, true, true);
	}

	/**
	 * buildJoinParams: 创建加入社团参数.
	 * @param position 位置
	 */
	private RequestParams buildJoinParams(int position) {
		RequestParams params = new RequestParams();
		// Needs a logged-in user because LocaleManager.user is read directly; showClubs calls
		// joinClub only after hasUser. It sends the club's board (value2) and ID (value1, as
		// subBoardId), with isClbManager fixed to N and status to 2.
		String addFiled = NetJson.getInstance()
				.start()
				.add("boardId", clubs.get(position).getValue2())
				.add("subBoardId", clubs.get(position).getValue1())
				.add("clbMemberName", LocaleManager.user.memberName)
				.add("memberId", LocaleManager.user.memberId)
				.add("isClbManager", "N").add("status", "2")
				.end();
		try {
			String encryptStr = ParamEncryptor.encrypt(addFiled);
			JSONObject json = new JSONObject();
			JSONObject sub = new JSONObject();
			sub.put("param", encryptStr);
			json.putOpt("paramPo", sub);
			StringEntity entity = new StringEntity(JSONObjectInstrumentation.toString(json));
			entity.setContentType("text/json");
			params.setBodyEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}
	/**
	 * exitClub:退出社团
	 * @param position 位置
	 */
	private void exitClub(final int position) {
		if (!refreshLayout.isRefreshing()) {
			refreshLayout.post(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(true);
				}
			});
		}
		// 退出社团
		RequestParams params = buildExitParams(position);
		NetPostRequest request = new NetPostRequest(ServerUrls.quitClubUrl, params);
		Net.post(request, new NetCallback() {
			@Override
			public void onResult(String responseInfo) {
				try {
					JSONObject resultJson = JSONObjectInstrumentation.init(responseInfo);
					// 返回状态码
					int result = resultJson.getInt("code");
					// Unlike in joinClub, the exit reply code is read as an int, and success is 0.
					if (result == 0) {
						ToastUtils.showMyToast(ChannelClubDiscoveryClubActivity.this, R.string.exit_success);
						refresh();
					} else {
						ToastUtils.showMyToast(ChannelClubDiscoveryClubActivity.this, R.string.exit_fail);
					}
					if (refreshLayout.isRefreshing()) {
						refreshLayout.setRefreshing(false);
					}
				} catch (JSONException e) {
					onFailure(new HttpException(), "");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtils.showMyToast(ChannelClubDiscoveryClubActivity.this, R.string.exit_fail);
				if (refreshLayout.isRefreshing()) {
					refreshLayout.setRefreshing(false);
				}
			}
		}, true, true);
	}
	
	/**
	 * buildExitParams: 创建退出社团参数.
	 * @param position 位置
	 */
	private RequestParams buildExitParams(int position) {
		RequestParams params = new RequestParams();
		// Identifies the membership only by the club ID (value1) and the current memberId.
		String addFiled = NetJson.getInstance()
				.start()
				.add("subBoardId", clubs.get(position).getValue1())
				.add("memberId", LocaleManager.user.memberId)
				.end();
		try {
			String encryptStr = ParamEncryptor.encrypt(addFiled);
			JSONObject json = new JSONObject();
			JSONObject sub = new JSONObject();
			sub.put("param", encryptStr);
			json.putOpt("paramPo", sub);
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
		// The three request codes are checked independently. Code 10 (login) refreshes regardless
		// of the result, so join states reflect whoever is now logged in.
		if(requestCode == 10) {
			refresh();
		} 
		if(requestCode == 12) {
			if(resultCode == Activity.RESULT_OK) {
				refresh();
			}
		} 
		if(requestCode == 2015) {
			if(resultCode == Activity.RESULT_OK) {
				// A missing finish extra defaults to true, so a RESULT_OK reply without it also
				// closes this screen.
				boolean finishStatus = data.getBooleanExtra("finish", true);
				if(finishStatus) {// 解散 退出
					finish();
				}
			}
		}
	}
	
	/**
	 * showClubs: 是否显示社团.
	 * @param clubList 社团列表数据集
	 */
	private void showClubs(List<Club> clubList) {
		// Appends rather than replaces: refresh clears clubs beforehand, while next-page loads add
		// to the end.
		if (clubList != null && clubList.size() > 0) {
			noDataLayout.setVisibility(View.GONE);
			noDataText.setVisibility(View.GONE);
			clubs.addAll(clubList);
			// The adapter and its action listener are created once, on the first non-empty page;
			// later pages only notify the adapter.
			if (adapter == null) {
				adapter = new ClubAdapter(clubs, this, new ClubAdapter.ClubActionListener() {
					@Override
					public void onActionClick(View view) {
						// The action view's tag holds its row position as an Integer, which
						// indexes clubs.
						final int position = (Integer)view.getTag();
						if(LocaleManager.hasUser()) {
							// An empty JOINSTATUS joins straight away, and a value of 1 leads to
							// the exit path. Any other number does nothing, and a non-numeric
							// value makes parseInt throw NumberFormatException.
							if(StringUtils.isEmpty(clubs.get(position).getValue10())) {
								joinClub(position);
							} else {
								// 未参加则直接链接参加，已参加则弹出确认框是否退出社团参加
								if (Integer.parseInt(clubs.get(position).getValue10()) == 1) {
									// A user whose memberId equals the club's value9 cannot leave
									// and only sees a toast. Anyone else must confirm in a dialog
									// before exitClub runs.
									if(LocaleManager.user.memberId.equals(clubs.get(position).getValue9())) { // 是队长社团不能删除
										ToastUtils.showMyToast(ChannelClubDiscoveryClubActivity.this, R.string.not_exit_mine);
									}
									else {
										DialogUtils.showSimpleAlterDialog(
												ChannelClubDiscoveryClubActivity.this,
												getResources().getString(R.string.tip),
												getResources().getString(R.string.is_quit_club_msg),
												getResources().getString(R.string.confirm),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														exitClub(position);
													}
												});
									}
								}
							}
						} else {
							ToastUtils.showMyToast(ChannelClubDiscoveryClubActivity.this, R.string.unlogin_tip);
							Intent intent = new Intent();
							intent.setClass(ChannelClubDiscoveryClubActivity.this, LoginActivity.class);
							startActivityForResult(intent, 10);
						}
					}
				});
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} else {
			// An empty or failed page after rows exist shows the end-of-list toast; with nothing
			// loaded, the no-data view appears.
			if(clubs != null && clubs.size() > 0) {
				ToastUtils.showMyToast(this,R.string.msg_last);
			} else {
				noDataLayout.setVisibility(View.VISIBLE);
				noDataText.setVisibility(View.VISIBLE);
				noDataText.setText(R.string.no_data);
			}
		}
		// Every successful list load passes through here, so the spinner started in loadClubs is
		// stopped whether or not the page had items.
		if (refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(false);
		}
	}

}
