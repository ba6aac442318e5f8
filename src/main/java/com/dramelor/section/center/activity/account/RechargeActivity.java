package com.dramelor.section.center.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.net.NetPostRequest;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.crypto.ParamEncryptor;
import com.dramelor.section.center.adapter.PaymentOptionAdapter;
import com.dramelor.section.center.model.KeyValue;
import com.dramelor.section.center.parser.ResponseParser;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 充值：选择币种、输入金额，向支付服务提交支付单（insertPaymentInfo）。
 * 只有支付服务答复已支付（status 为 "paid"）才带结果返回，账户页随之刷新；未支付时提示并留在本页。
 */
public class RechargeActivity extends BaseAppCompatActivity implements AdapterView.OnItemClickListener {

    @ViewInject(viewId = R.id.common_toolbar)
    Toolbar toolbar;

    @ViewInject(viewId = R.id.changeLocalLanguageLV)
    ListView listView;

    @ViewInject(viewId = R.id.progress)
    ProgressBar progressBar;

    private List<KeyValue> currencies = new ArrayList<KeyValue>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_local_language_activity);
        InjectUtil.injectView(this);
        toolbar.setTitle(R.string.about_the_getmoney);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        listView.setOnItemClickListener(this);
        loadCurrencies();
    }

    /**
     * 币种列表：{"code":0,"ret":[{"currencyCode":"USD","currencyName":"US Dollar"}]}
     */
    private void loadCurrencies() {
        progressBar.setVisibility(View.VISIBLE);
        String params = NetJson.getInstance().start()
                .add("tbMemberId", LocaleManager.user.getMemberId())
                .add("lc", LocaleManager.getLanguage()).end();
        Net.get(new NetGetRequest(ServerUrls.currencyToLaobiUrl, params), new NetCallback() {
            @Override
            public void onResult(String result) {
                progressBar.setVisibility(View.GONE);
                try {
                    List<KeyValue> list = ResponseParser.parseCurrencies(result);
                    if (list == null) {
                        onFailure(new HttpException(), "");
                        return;
                    }
                    currencies = list;
                    List<String> labels = new ArrayList<String>();
                    for (KeyValue currency : list) {
                        labels.add(currency.getKey() + " (" + currency.getValue() + ")");
                    }
                    listView.setAdapter(new PaymentOptionAdapter(RechargeActivity.this, labels));
                } catch (Exception e) {
                    onFailure(new HttpException(), "");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                progressBar.setVisibility(View.GONE);
                ToastUtils.showMyToast(RechargeActivity.this, R.string.load_fail);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final KeyValue currency = currencies.get(position);
        final EditText amountEdit = new EditText(this);
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        new AlertDialog.Builder(this)
                .setTitle(currency.getKey())
                .setView(amountEdit)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String money = amountEdit.getText().toString().trim();
                        if (StringUtils.isEmpty(money)) {
                            ToastUtils.showMyToast(RechargeActivity.this, R.string.please_select);
                        } else {
                            pay(currency.getValue(), money);
                        }
                    }
                }).show();
    }

    /**
     * POST-JSON insertPaymentInfo {"tbMemberId","currencyCode","money","dataSourceId"}
     * → {"code":"000000","ret":{"paymentNo":"..","status":"unpaid|paid"},"msg":".."}
     */
    private void pay(String currencyCode, String money) {
        progressBar.setVisibility(View.VISIBLE);
        String json = NetJson.getInstance().start()
                .add("tbMemberId", LocaleManager.user.getMemberId())
                .add("currencyCode", currencyCode)
                .add("money", money)
                .add("dataSourceId", LocaleManager.getLanguage()).end();
        RequestParams params = new RequestParams();
        try {
            JSONObject paramPo = new JSONObject();
            paramPo.put("param", ParamEncryptor.encrypt(json));
            JSONObject body = new JSONObject();
            body.put("paramPo", paramPo);
            StringEntity entity = new StringEntity(body.toString());
            entity.setContentType("text/json");
            params.setBodyEntity(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Net.post(new NetPostRequest(ServerUrls.insertPaymentUrl, params), new NetCallback() {
            @Override
            public void onResult(String result) {
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject json = JSONObjectInstrumentation.init(result);
                    JSONObject ret = json.optJSONObject("ret");
                    if (json.getString("code").equals("000000") && ret != null
                            && "paid".equals(ret.optString("status"))) {
                        setResult(RESULT_OK, new Intent().putExtra("paymentNo", ret.optString("paymentNo")));
                        finish();
                    } else if (StringUtils.isNotEmpty(json.optString("msg"))) {
                        ToastUtils.showMyToast(RechargeActivity.this, json.optString("msg"));
                    } else {
                        onFailure(new HttpException(), "");
                    }
                } catch (Exception e) {
                    onFailure(new HttpException(), "");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                progressBar.setVisibility(View.GONE);
                ToastUtils.showMyToast(RechargeActivity.this, R.string.submit_fail);
            }
        }, true, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
