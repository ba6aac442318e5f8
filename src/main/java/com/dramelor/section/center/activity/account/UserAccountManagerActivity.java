/*
 * Fills the member's account-management screen from two independent requests. loadAccountInfo
 * fetches a deadline line, several put-in counts and a low-balance notice. loadBalance fetches the
 * user number with the available and frozen amounts, stores their sum on LocaleManager.user and
 * signals the main screen's handler. initView injects the views, hides the info lines, sets up the
 * toolbar, and starts both loads only when a user with a user number is present. The progress
 * dialog belongs to loadAccountInfo alone. Coming back from the recharge screen with result data
 * runs initView again, which repeats all of this.
 */
package com.dramelor.section.center.activity.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramelor.MainActivity;
import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.base.MyApplication;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.HandlerMessage;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.util.DialogUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.lidroid.xutils.exception.HttpException;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 会员信息-账户管理
 */
public class UserAccountManagerActivity extends BaseAppCompatActivity{
    /* toolbar */
    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;
    /* 账户信息dpdqxx */
    @ViewInject(viewId = R.id.tv_account_dynamic_deadline)
    TextView tvDynamicDeadline;
    /* 账户信息jjgjzxx */
    @ViewInject(viewId = R.id.tv_balance_insufficient)
    TextView tvBalanceInsufficient;
    /* 账户信息ggxx */
    @ViewInject(viewId = R.id.tv_advertise_put_in)
    TextView tvAdvertisePutIn;
    /* 账户信息bwxx */
    @ViewInject(viewId = R.id.tv_standard_king_put_in)
    TextView tvStandardKingPutIn;
    /* 账户信息hjzwxx */
    @ViewInject(viewId = R.id.tv_gold_booth_put_int)
    TextView tvGoldBoothPutIn;
    /* 账户余额-用户号码 */
    @ViewInject(viewId = R.id.tv_user_no)
    TextView tvUserNo;
    /* 账户余额-可用余额 */
    @ViewInject(viewId = R.id.tv_available_money)
    TextView tvAvailableMoney;
    /* 账户余额-冻结金额 */
    @ViewInject(viewId = R.id.tv_freeze_money)
    TextView tvFreezeMoney;
    /* 充值button */
    @ViewInject(viewId = R.id.btn_rechange)
    Button btnRecharge;
    /* 有数据的layout */
    @ViewInject(viewId = R.id.center_account_ll)
    LinearLayout accountLayout;
    /* 无数据的layout */
    @ViewInject(viewId = R.id.center_account_none)
    LinearLayout noAccountLayout;

    /**
     * Shown by loadAccountInfo before its request and dismissed in both of its callbacks.
     */
    private ProgressDialog progressDialog;

    /**
     * Raw "vc" string from the last successful balance response; it defaults to "0" when the field
     * is absent.
     */
    private String balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.center_account_manager_activity);
        initView();
    }

    public void initView() {
        // Must run first: every later line in initView and both loaders touch the injected views.
        InjectUtil.injectView(this);
        // 初始化都不可见
        tvDynamicDeadline.setVisibility(View.INVISIBLE);
        tvBalanceInsufficient.setVisibility(View.INVISIBLE);
        tvAdvertisePutIn.setVisibility(View.INVISIBLE);
        tvStandardKingPutIn.setVisibility(View.INVISIBLE);
        tvGoldBoothPutIn.setVisibility(View.INVISIBLE);
        // 设置标题
        toolbar.setTitle(R.string.account_manager);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Without a logged-in user number no request is sent, so the info lines stay invisible and
        // the amounts stay empty.
        if(LocaleManager.user == null || StringUtils.isEmpty(LocaleManager.user.getUserNo())) {
            return;
        }

        // Both requests go out at once and fill separate views, so neither depends on the other
        // finishing.
        loadAccountInfo();
        loadBalance();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_user_account, menu);
        // Returning true lets the menu with the account-list entry be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int itemId = item.getItemId();
        switch (itemId) {
            // The up arrow enabled in initView arrives as android.R.id.home and closes this
            // screen.
            case android.R.id.home:
                finish();
                break;
            case R.id.user_account_toolbar_right:
                // The right toolbar item opens AccountListActivity, which lists the account's
                // transactions.
                startActivity(new Intent(UserAccountManagerActivity.this, AccountListActivity.class));
                break;
            default:
                // Other items go to the superclass, and its answer is returned.
                result=super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * 动态截止时间 入驻信息
     */
    public void loadAccountInfo(){
        // The user number is sent as tbMemberId.
        NetJson netJson = NetJson.getInstance()
                .start()
                .add("tbMemberId", LocaleManager.user.getUserNo());
        String params = netJson.end();
        // Shown before the request and dismissed in onResult and onFailure alike.
        progressDialog = DialogUtils.showProgressDialog(this);
        Net.get(new NetGetRequest(ServerUrls.annualFeeDynamicUrl, params), new NetCallback() {
            @Override
            public void onResult(String result) {
                // Every info line is made visible on any response before parsing; the branches
                // below then hide single lines as the data requires.
                tvDynamicDeadline.setVisibility(View.VISIBLE);
                tvBalanceInsufficient.setVisibility(View.VISIBLE);
                tvAdvertisePutIn.setVisibility(View.VISIBLE);
                tvBalanceInsufficient.setVisibility(View.VISIBLE);
                tvStandardKingPutIn.setVisibility(View.VISIBLE);
                tvGoldBoothPutIn.setVisibility(View.VISIBLE);

                DialogUtils.dismissProgressDialog(progressDialog);
                try {
                    JSONObject resultObject = new JSONObject(result);
                    String code = resultObject.getString("code");
                    // Success is the string code "000000". Any other code, or any exception while
                    // parsing, swaps in the no-account layout.
                    if (code.equals("000000")) {
                        JSONObject retObject = resultObject.getJSONObject("ret");

                        /**
                         * 账户 入驻信息
                         */
                        if (retObject.has("dpdqxx")) {
                            // 账户动态信息-动态截至时间
                            JSONObject dpdqxxObject = retObject.getJSONObject("dpdqxx");
                            // tryGetString is given "" as its third argument for these fields.
                            String tranSummary = StringUtils.tryGetString(dpdqxxObject, "tranSummary", "");
                            String ts = StringUtils.tryGetString(dpdqxxObject, "ts", "");
                            // setRed2 builds the deadline text from the account_dynamic_dead
                            // resource with tranSummary and ts.
                            tvDynamicDeadline.setText((StringUtils.setRed2(UserAccountManagerActivity.this, R.string.account_dynamic_dead, tranSummary, ts)));
                        } else {
                            // When the dpdqxx object is absent, the deadline line is removed from
                            // the layout.
                            tvDynamicDeadline.setVisibility(View.GONE);
                        }

                        /**
                         * 广告金额 标王金额 展位
                         */
                        String bwxx = StringUtils.tryGetString(retObject, "bwxx", "");
                        // These flat string fields are read from ret and placed into their
                        // resource templates through setRed.
                        String ggxx = StringUtils.tryGetString(retObject, "ggxx", "");
                        String hjzwxx = StringUtils.tryGetString(retObject, "hjzwxx", "");
                        String jjgjzxx = StringUtils.tryGetString(retObject, "jjgjzxx", "");
                        // 标王
                        tvStandardKingPutIn.setText(StringUtils.setRed(UserAccountManagerActivity.this, R.string.brandking_num, bwxx));
                        // 广告
                        tvAdvertisePutIn.setText(StringUtils.setRed(UserAccountManagerActivity.this, R.string.advert_num, ggxx));
                        // 黄金展位
                        tvGoldBoothPutIn.setText(StringUtils.setRed(UserAccountManagerActivity.this, R.string.goldexhibition_num, hjzwxx));
                        // 账户不足
                        if(StringUtils.isEmpty(jjgjzxx) || jjgjzxx.equals("true")) {
                            // The insufficient-balance notice stays visible only when jjgjzxx has
                            // a value other than "true", for example "false". If it is empty or
                            // "true", the notice is hidden.
                            tvBalanceInsufficient.setVisibility(View.GONE);
                        }
                    } else if(code.equals("003063")) {
                        // Code "003063" gets the same no-account layout as any other code that is
                        // not a success.
                        noAccountLayout.setVisibility(View.VISIBLE);
                        accountLayout.setVisibility(View.GONE);
                    } else {
                        noAccountLayout.setVisibility(View.VISIBLE);
                        accountLayout.setVisibility(View.GONE);
                    }
                } catch (Exception exception) {
                    // Any exception here, such as a missing "ret" object, also switches to the
                    // no-account layout.
                    noAccountLayout.setVisibility(View.VISIBLE);
                    accountLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure dismisses the dialog, shows the no-account layout and shows a
                // load-failed toast.
                DialogUtils.dismissProgressDialog(progressDialog);
                noAccountLayout.setVisibility(View.VISIBLE);
                accountLayout.setVisibility(View.GONE);
                ToastUtils.showMyToast(UserAccountManagerActivity.this, R.string.load_fail);
            }
        });
    }

    /**
     * 账户余额 冻结金额
     */
    public void loadBalance() {
        // This request has no progress dialog; its results only fill the balance views.
        String api = ServerUrls.virtualCurrencyUrl;
        NetJson netJson = NetJson.getInstance().start().add("tbMemberId", LocaleManager.user.getUserNo());
        String params = netJson.end();

        Net.get(new NetGetRequest(api, params), new NetCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Success here is the integer code 0, unlike the string "000000" checked in
                    // loadAccountInfo.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject dataObject = jsonObject.getJSONObject("ret");
                        // The "af" and "vc" fields hold the frozen amount and the balance here;
                        // each defaults to "0", so a missing field prints as 0.00.
                        String freezeAmount = StringUtils.tryGetString(dataObject, "af", "0");
                        balance = StringUtils.tryGetString(dataObject, "vc", "0");

                        tvUserNo.setText(LocaleManager.user.getUserNo());

                        // The pattern gives at least one integer digit and exactly two decimals:
                        // "1234.5" becomes "1234.50" and "0" becomes "0.00".
                        DecimalFormat decimalFormat = new DecimalFormat("######0.00");
                        String avilableMoney = decimalFormat.format(Double.parseDouble(balance));
                        String freezeMoney = decimalFormat.format(Double.parseDouble(freezeAmount));

                        // The stored total is balance plus frozen amount in the same format: 100.5
                        // and 20 give "120.50".
                        LocaleManager.user.setTotalAmount(decimalFormat.format(Double.parseDouble(balance)+Double.parseDouble(freezeAmount)));

                        // The currency text from lao_yuan is appended to each formatted amount.
                        tvAvailableMoney.setText(avilableMoney + getResources().getString(R.string.lao_yuan));
                        tvFreezeMoney.setText(freezeMoney + getResources().getString(R.string.lao_yuan));
                        // MSG_REFRESH_CENTER is sent only when the application handler exists. Nothing is
                        // queued otherwise.
                        if (MyApplication.getInstance().getHandler() != null) {
                            // Sends MSG_REFRESH_CENTER to the application handler.
                            HandlerMessage.of(MainActivity.MSG_REFRESH_CENTER).send(MyApplication.getInstance().getHandler());
                        }
                    } else {
                        ToastUtils.showMyToast(UserAccountManagerActivity.this, getResources().getString(R.string.load_data_error));
                    }
                } catch (Exception e) {
                    // A non-numeric amount makes parseDouble throw, and the throw lands here as
                    // the same load-error toast.
                    ToastUtils.showMyToast(UserAccountManagerActivity.this, getResources().getString(R.string.load_data_error));
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed balance request only shows a toast; the balance views keep whatever
                // they showed before.
                ToastUtils.showMyToast(UserAccountManagerActivity.this, getResources().getString(R.string.load_data_error));
            }

        });

    }

    /**
     * 充值
     */
    public void rechange(View view){
        // Only an account whose status is not "freeze" may open RechargeActivity, with request
        // code 8888; a frozen account gets a toast instead.
        if (!LocaleManager.user.getAccountStatus().equals("freeze")) {
            startActivityForResult(new Intent(UserAccountManagerActivity.this, RechargeActivity.class), 8888);
        } else {
            ToastUtils.showMyToast(this,R.string.account_freeze_tipA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the recharge screen returned data. initView hides the info lines again
        // and repeats both requests.
        if(data != null) {
            initView();
        }
    }
}
