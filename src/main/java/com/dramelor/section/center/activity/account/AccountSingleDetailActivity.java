/*
 * Shows the details of one account transaction, taken from an AccountCashItem serialized into the
 * launching Intent, in one of two layouts chosen by the boolean "fromCash" extra. initData picks
 * the mode first. It hides the other mode's views and sets the toolbar title and the query URL,
 * then reads the item and calls bindData, which fills the text views for that mode. requestDetail
 * builds a query keyed by the mode's own id field; on a response it logs the result and redraws
 * from the item already held. The toolbar's up button closes the screen.
 */
package com.dramelor.section.center.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.LanguageStringUtils;
import com.dramelor.common.util.LogUtil;
import com.dramelor.common.util.UIUtils;
import com.dramelor.section.center.model.AccountCashItem;
import com.lidroid.xutils.exception.HttpException;

public class AccountSingleDetailActivity extends BaseAppCompatActivity{

    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;
    @ViewInject(viewId = R.id.rl_virtual)
    private RelativeLayout virtualLayout;
    @ViewInject(viewId = R.id.tv_user_id)
    private TextView userIdText;
    @ViewInject(viewId = R.id.tv_language_station)
    private TextView languageStationText;
    @ViewInject(viewId = R.id.tv_shop_name)
    private TextView shopNameText;
    @ViewInject(viewId = R.id.tv_shop_name_name)
    private TextView shopNameLabelText;
    @ViewInject(viewId = R.id.tv_transaction_type)
    private TextView transactionTypeText;
    @ViewInject(viewId = R.id.tv_transaction_number)
    private TextView transactionNumberText;
    @ViewInject(viewId = R.id.tv_currency)
    private TextView currencyText;
    @ViewInject(viewId = R.id.tv_service)
    private TextView serviceText;
    @ViewInject(viewId = R.id.tv_pay_type)
    private TextView payTypeText;
    @ViewInject(viewId = R.id.tv_client)
    private TextView clientText;
    @ViewInject(viewId = R.id.tv_invoice_type)
    private TextView invoiceTypeText;
    @ViewInject(viewId = R.id.tv_invoice_head)
    private TextView invoiceHeadText;
    @ViewInject(viewId = R.id.tv_invoice_content)
    private TextView invoiceContentText;
    @ViewInject(viewId = R.id.tv_business_msg)
    private TextView businessMsgText;
    @ViewInject(viewId = R.id.tv_service_content)
    private TextView serviceContentText;
    @ViewInject(viewId = R.id.tv_consumer_currency)
    private TextView consumerCurrencyText;
    @ViewInject(viewId = R.id.tv_cash_title)
    private TextView cashTitleText;
    @ViewInject(viewId = R.id.tv_cash_title_line)
    private View cashTitleLine;
    @ViewInject(viewId = R.id.tv_cash_invoice)
    private TextView cashInvoiceText;
    @ViewInject(viewId = R.id.tv_cash_invoice_line)
    private View cashInvoiceLine;
    @ViewInject(viewId = R.id.tv_virtual_title)
    private TextView virtualTitleText;
    @ViewInject(viewId = R.id.tv_virtual_title_line)
    private View virtualTitleLine;
    @ViewInject(viewId = R.id.rl_cash)
    private RelativeLayout cashLayout;
    @ViewInject(viewId = R.id.rl_cash_invoice)
    private RelativeLayout cashInvoiceLayout;
    /**
     * Read once in initData and read again by requestDetail and bindData. It defaults to false
     * when the extra is absent, and the list screen in this document does not set it, so rows
     * opened from there show the virtual-consumption layout.
     */
    private boolean fromCash;
    /**
     * Set in initData to the endpoint for the current mode; requestDetail is its only reader.
     */
    private String detailUrl;
    /**
     * Null when the Intent has no "AccountDetailVO" extra, in which case bindData changes no view.
     */
    private AccountCashItem accountDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_single_detail);
        initViews();
    }
    private void initViews() {
        // Fills the @ViewInject fields; initData dereferences them straight after, so this call
        // must come first.
        InjectUtil.injectView(this);
        initData();
    }
    private void initData() {
        Intent intent = getIntent();
        fromCash = intent.getBooleanExtra("fromCash", false);
        // Cash mode only hides the virtual block; the cash layouts, titles and dividers keep their
        // visibility from the layout file.
        if (fromCash){
            virtualLayout.setVisibility(View.GONE);
            virtualTitleText.setVisibility(View.GONE);
            virtualTitleLine.setVisibility(View.GONE);
            toolbar.setTitle(R.string.recharge_details_title);
            detailUrl = ServerUrls.tranQueryUrl;
        } else {
            virtualLayout.setVisibility(View.VISIBLE);
            cashLayout.setVisibility(View.GONE);
            cashInvoiceLayout.setVisibility(View.GONE);
            virtualTitleText.setVisibility(View.VISIBLE);
            virtualTitleLine.setVisibility(View.VISIBLE);
            cashTitleText.setVisibility(View.GONE);
            cashTitleLine.setVisibility(View.GONE);
            cashInvoiceText.setVisibility(View.GONE);
            cashInvoiceLine.setVisibility(View.GONE);
            toolbar.setTitle(R.string.consume_details_title);
            detailUrl = ServerUrls.virtualQueryUrl;
        }
        setSupportActionBar(toolbar);
        // The up arrow is enabled only when an action bar is attached; its taps arrive as
        // android.R.id.home in onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The cast throws ClassCastException if the extra holds some other Serializable type.
        accountDetail = (AccountCashItem) intent.getSerializableExtra("AccountDetailVO");
        // Binding runs after fromCash is set, because bindData branches on it.
        bindData();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    /**
     * The id goes under "tbTranDetailsId" in cash mode and "tbVirtualTranDetailsId" otherwise,
     * sent to detailUrl. On success the raw result is only logged and the views are redrawn from
     * accountDetail.
     */
    private void requestDetail(String id){
        String json;
        if (fromCash){
            json = NetJson.getInstance().start().
                    add("tbTranDetailsId",id).
                    end();
        } else {
            json = NetJson.getInstance().start().
                    add("tbVirtualTranDetailsId",id).
                    end();
        }
        Net.get(new NetGetRequest(detailUrl,json), new NetCallback() {
            @Override
            public void onResult(String result) {
                LogUtil.i("现金消费详情"+result);
                bindData();
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }
    /**
     * Member id and language station are filled in both modes; the language code is turned into a
     * display name by LanguageStringUtils.
     */
    protected void bindData() {
        if (accountDetail!=null){
            userIdText.setText(accountDetail.tbMemberId);
            languageStationText.setText(LanguageStringUtils.getLanguageStationNameByCode(accountDetail.language));
            if (fromCash){
                // Cash mode hides the shop name and its label, because they are only filled in the
                // virtual branch below.
                shopNameText.setVisibility(View.GONE);
                shopNameLabelText.setVisibility(View.GONE);
                transactionTypeText.setText(accountDetail.tranTypeName);
                transactionNumberText.setText(accountDetail.tranNumber);
                // Currency and money are joined with no separator.
                currencyText.setText(accountDetail.currency+accountDetail.money);
                serviceText.setText(accountDetail.tranSummary);
                clientText.setText(accountDetail.payTerminalStr);
                payTypeText.setText(accountDetail.payTypeStr);
                invoiceTypeText.setText(accountDetail.invoiceTypeStr);
                invoiceHeadText.setText(accountDetail.invoiceTitle);
                invoiceContentText.setText(accountDetail.invoiceContent);
            } else {
                shopNameText.setText(accountDetail.storeName);
                businessMsgText.setText(accountDetail.tranTypeName);
                serviceContentText.setText(accountDetail.tranSummary);
                // The virtual-currency amount is followed directly by the R.string.lao_yuan text,
                // with no space added.
                consumerCurrencyText.setText(accountDetail.virtualCurrency+ UIUtils.getString(R.string.lao_yuan));
            }
        }
    }
}
