/*
 * Shows a list of hot posts fetched from the server and opens a post's detail screen when a row is
 * tapped. initData injects the annotated views, wires the row click listener and starts
 * loadHotSpots. loadHotSpots posts the body from buildRequestParams and hands the response text to
 * parseHotSpots. The parsed list is stored in the hotSpots field, which showHotSpots binds to the
 * list and onItemClick indexes by row position. A failed request, a non-zero code, a parse error
 * or an empty list all end in showNoData, which hides the spinner and shows the empty layout.
 */
package com.dramelor.section.channel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dramelor.R;
import com.dramelor.base.BaseFragment;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.net.NetPostRequest;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.crypto.ParamEncryptor;
import com.dramelor.section.channel.adapter.HotSpotAdapter;
import com.dramelor.section.channel.model.HotPost;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubHotSpotFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {

    @ViewInject(viewId = R.id.channel_club_hot_spot_lv)
    private ListView hotSpotList;

    @ViewInject(viewId = R.id.progress)
    ProgressBar progressBar;
    @ViewInject(viewId = R.id.noDataRootRL)
    private RelativeLayout noDataLayout;

    /**
     * Last parsed result. It is null after an error code or a JSON failure, and it is the list the
     * adapter is built from on the first successful load.
     */
    private List<HotPost> hotSpots;

    private HotSpotAdapter hotSpotAdapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's host attaches the returned view itself.
        View rootView = inflater.inflate(
                R.layout.channel_club_hot_spot_fragment, container, false);
        return rootView;
    }

    @Override
    public void initData() {
        super.initData();

        // The view fields are not assigned anywhere else in this class, so injection has to run
        // before setListeners reads hotSpotList and before loadHotSpots touches progressBar.
        InjectUtil.injectView(this);

        setListeners();
        
        loadHotSpots();
    }

    private void setListeners() {
        hotSpotList.setOnItemClickListener(this);
    }

    private void loadHotSpots() {
        RequestParams params = buildRequestParams();
        if (params != null) {
            // The spinner stays visible until either showHotSpots or showNoData hides it.
            progressBar.setVisibility(View.VISIBLE);
            
            Net.post(new NetPostRequest(ServerUrls.boardHotPostListUrl, params),
                    new NetCallback() {
                        @Override
                        public void onResult(String result) {
                            hotSpots = parseHotSpots(result);
                            // Null (from an error code or a parse failure) and an empty list take
                            // the same path, so the no-data layout appears for both.
                            if (hotSpots != null && hotSpots.size() > 0) {
                                showHotSpots();
                            } else {
                                // Calls this callback's own onFailure to reuse the empty-state
                                // display; onFailure does not read the exception or the empty
                                // string passed here.
                                onFailure(new HttpException(), "");
                            }
                        }

                        @Override
                        public void onFailure(HttpException msg, String result) {
                            showNoData();
                        }
                    }, true, true);
        }
    }

    /**
     * @Name parseHotSpots
     * @Description 解析热贴
     * @param result
     * @return List<HotPost>
     */
    synchronized List<HotPost> parseHotSpots(String result) {
        // Stays null unless the response code is 0, so callers treat null as failure; an empty ret
        // array yields an empty list instead.
        List<HotPost> hotPosts = null;
        try {
            JSONObject resultJson = JSONObjectInstrumentation.init(result);
            if (resultJson.getInt("code") == 0) {
                JSONArray resultArray = resultJson.getJSONArray("ret");
                if (resultArray != null) {
                    hotPosts = new ArrayList<HotPost>();
                    // getString throws when a key is missing from an item, and the catch block
                    // then drops the whole list rather than skipping that item. For example, three
                    // items where the second lacks CLBLOGO give null, not two posts.
                    for (int i = 0; i < resultArray.length(); i++) {
                        JSONObject itemJson = resultArray.getJSONObject(i);
                        HotPost hotPost = new HotPost();
                        // Fields used by HotSpotAdapter and onItemClick: id, title, content,
                        // filePath, clubLogo, replyAmount.
                        hotPost.setId(itemJson.getString("ID"));
                        hotPost.setTitle(itemJson.getString("POSTTITLE"));
                        hotPost
                                .setContent(itemJson.getString("POSTCONTENT"));
                        hotPost.setFilePath(itemJson.getString("FILEPATH"));
                        hotPost.setClubLogo(itemJson.getString("CLBLOGO"));
                        hotPost.setReplyAmount(itemJson.getString("REPLYAMOUNT"));
                        hotPosts.add(hotPost);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Discards any partly filled list so a half-parsed response is never returned.
            hotPosts = null;
        }
        return hotPosts;
    }

    /**
     * Encrypts the NetJson payload with ParamEncryptor.encrypt and wraps it as
     * {"paramPo":{"param":<encrypted>}} in a text/json string body. If encryption or body
     * construction throws, the stack trace is printed and the params come back without a body.
     * They are still non-null, so loadHotSpots posts them anyway.
     */
    private RequestParams buildRequestParams() {
        RequestParams params = new RequestParams();
        String netJson = NetJson.getInstance().start().add("", "").end();
        try {
            String param = ParamEncryptor.encrypt(netJson);
            JSONObject json = new JSONObject();
            JSONObject paramPo = new JSONObject();
            paramPo.put("param", param);
            json.putOpt("paramPo", paramPo);
            StringEntity body = new StringEntity(JSONObjectInstrumentation.toString(json));
            body.setContentType("text/json");
            params.setBodyEntity(body);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return params;
    }

    private void showHotSpots() {
        progressBar.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        // The adapter is created once, bound to the hotSpots list current at that moment; later
        // calls only ask it to redraw.
        if (hotSpotAdapter == null) {
            hotSpotAdapter = new HotSpotAdapter(hotSpots, getActivity());
            hotSpotList.setAdapter(hotSpotAdapter);
        } else {
            hotSpotAdapter.notifyDataSetChanged();
        }
    }

    private void showNoData() {
        progressBar.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ChannelClubPostDetailActivity.class);
        // position indexes hotSpots directly, and the post id is sent under the "id"
        // extra.
        intent.putExtra("id", hotSpots.get(position).getId());
        startActivity(intent);
        // Called right after startActivity so the slide animations replace the default transition
        // for this launch.
        getActivity().overridePendingTransition(R.anim.fragment_push_right_in,
                R.anim.fragment_push_left_out);
    }

}
