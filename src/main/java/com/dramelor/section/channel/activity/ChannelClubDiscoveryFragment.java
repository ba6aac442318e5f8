/*
 * Fetches the club board list from the server with a POST when the fragment initializes, parses
 * the JSON reply into ClubBoard objects, and shows them in a list, or shows a no-data view when
 * the reply is empty or the request fails. The parsed boards live in one field that both the
 * adapter and the click handler index, so a list position maps directly to an entry in that list.
 * Tapping a row opens the club activity for that board.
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
import com.dramelor.section.channel.adapter.DiscoveryAdapter;
import com.dramelor.section.channel.model.ClubBoard;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelClubDiscoveryFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    @ViewInject(viewId = R.id.channel_club_discovery_lv)
    private ListView listView;

    @ViewInject(viewId = R.id.progress)
    ProgressBar progressBar;

    @ViewInject(viewId = R.id.noDataRootRL)
    private RelativeLayout noDataLayout;

    /**
     * Replaced as a whole by each parse, including with null when parsing fails; adapter rows and
     * onItemClick positions both index this list.
     */
    private List<ClubBoard> boards;

    private DiscoveryAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.channel_club_discovery_fragment, container, false);
    }

    @Override
    public void initialize() {
        super.initialize();
        // Views must be injected before setListeners and loadData run, since both dereference the
        // injected fields.
        InjectUtil.injectView(this);
        setListeners();
        loadData();
    }

    private void setListeners() {
        listView.setOnItemClickListener(this);
    }

    private void loadData() {
        // load data from the networks
        RequestParams params = buildRequestParams();
        if (params != null) {

            // The progress bar stays visible until the callback reaches showList or showNoData,
            // and each of those hides it.
            progressBar.setVisibility(View.VISIBLE);

            Net.post(new NetPostRequest(ServerUrls.boardListUrl, params), new NetCallback() {
                @Override
                public void onResult(String json) {
                    boards = parseBoards(json);
                    if (boards != null && boards.size() > 0) {
                        showList();
                    } else {
                        // A malformed reply, a nonzero code and an empty board array all end up
                        // here, so they show the same no-data view as a network failure.
                        onFailure(new HttpException(), "");
                    }
                }

                @Override
                public void onFailure(HttpException e, String error) {
                    showNoData();
                }
            },true, true);
        }
    }

    /**
     * Returns null when the JSON is malformed, when "code", "ret" or any of the seven board keys
     * is missing (getString throws, so the whole list is dropped, not just that entry), or when
     * "code" is not 0. Otherwise it returns a list, possibly empty. Example: {"code":0,"ret":[]}
     * yields an empty list, which loadData treats like a failure.
     */
    synchronized List<ClubBoard> parseBoards(String result) {
        List<ClubBoard> infos = null;

        try {
            JSONObject data = new JSONObject(result);
            if (data.getInt("code") == 0) {
                JSONArray retArr = data.getJSONArray("ret");

                if (retArr != null) {
                    infos = new ArrayList<>();
                    for (int i = 0; i < retArr.length(); i++) {
                        JSONObject obj = retArr.getJSONObject(i);
                        ClubBoard itemInfo = new ClubBoard();

                        itemInfo.setId(obj.getString("ID"));
                        itemInfo.setBoardName(obj.getString("BOARDNAME"));
                        itemInfo.setBoardDesc(obj.getString("BOARDDESC"));
                        itemInfo.setSeq(obj.getString("SEQ"));

                        itemInfo.setClubAmount(obj.getString("CLBAMOUNT"));
                        itemInfo.setCreatedBy(obj.getString("CREATEDBY"));
                        itemInfo.setCreatedDate(obj.getString("CREATEDDATE"));

                        infos.add(itemInfo);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            infos = null;
        }

        return infos;
    }

    private RequestParams buildRequestParams() {
        RequestParams params = new RequestParams();

        String ret = NetJson.getInstance().start().
                add("", "").end();

        try {
            // The built JSON string is encrypted and then wrapped, so the body reads
            // {"paramPo":{"param":<encrypted text>}} and is sent with content type text/json.
            ret = ParamEncryptor.encrypt(ret);
            JSONObject retobj = new JSONObject();
            JSONObject paramobj = new JSONObject();
            paramobj.put("param", ret);
            retobj.putOpt("paramPo", paramobj);
            StringEntity entity = new StringEntity(retobj.toString());
            entity.setContentType("text/json");

            params.setBodyEntity(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }

    private void showList() {
        // update ui
        progressBar.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);

        // The adapter is created once over the boards list current at that moment; later calls
        // only ask it to redraw.
        if (adapter == null) {
            adapter = new DiscoveryAdapter(boards, getActivity());
            listView.setAdapter(adapter);
        } else
            adapter.notifyDataSetChanged();
    }

    private void showNoData() {
        // update ui
        progressBar.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ChannelClubDiscoveryClubActivity.class);
        // Extra keys "id" and "BOARDNAME" are passed exactly as written. position indexes the same
        // boards list the adapter was built from.
        intent.putExtra("id", boards.get(position).getId());
        intent.putExtra("BOARDNAME", boards.get(position).getBoardName());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fragment_push_right_in, R.anim.fragment_push_left_out);
    }
}
