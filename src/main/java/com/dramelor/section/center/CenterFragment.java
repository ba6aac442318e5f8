/*
 * Builds the personal-center screen. After the view is inflated, initData injects the annotated
 * views, makes this fragment the click listener for each card and layout, and fills the header
 * from LocaleManager.user. All clicks go through one switch on the view id. Every entry except
 * login and settings opens its screen only when LocaleManager.hasUser() is true and opens
 * LoginActivity otherwise; some entries also choose a buyer or seller screen from
 * LocaleManager.isLoggedIn(). Settings is opened for a result, and onActivityResult either resets
 * the header after logout or asks MainActivity to show an update dialog.
 */
package com.dramelor.section.center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramelor.MainActivity;
import com.dramelor.R;
import com.dramelor.base.BaseFragment;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.section.center.activity.account.UserAccountManagerActivity;
import com.dramelor.section.center.activity.app.BuyerEnquiriesSendActivity;
import com.dramelor.section.center.activity.app.SellerEnquiriesActivity;
import com.dramelor.section.center.activity.app.SellerQuoteActivity;
import com.dramelor.section.center.activity.collection.UserCollectionActivity;
import com.dramelor.section.center.activity.login.LoginActivity;
import com.dramelor.section.center.activity.login.UserDetailedMessage;
import com.dramelor.section.center.activity.mail.UserMailActivity;
import com.dramelor.section.center.activity.more.MoreActivity;
import com.dramelor.section.center.activity.seekbuy.PurchaseManagementActivity;
import com.dramelor.section.center.activity.subscribe.UserSubsribeActivity;
import com.dramelor.section.center.activity.supply.SupplyMerchantInvestManagerActivity;
import com.dramelor.section.center.activity.supply.SupplyProductManagerMentActivity;
import com.dramelor.view.CircleImageView;

public class CenterFragment extends BaseFragment implements OnClickListener {

    /**
     * Request code for the settings screen. onActivityResult has a parameter with the same name
     * that hides this field, which is why it compares against this.requestCode.
     */
    private int requestCode = 20001;

    /** 登录中心 */
    @ViewInject(viewId = R.id.circle_img)
    CircleImageView avatarImage;// 头像

    @ViewInject(viewId = R.id.center_select_country_tv)
    TextView countryText;// 国家

    @ViewInject(viewId = R.id.setting)
    FrameLayout settingLayout;// 设置

    /** 登录中心 */
    @ViewInject(viewId = R.id.mail)
    TextView mailText;

    @ViewInject(viewId = R.id.laoyuan)
    TextView laoyuanText;

    @ViewInject(viewId = R.id.login)
    FrameLayout loginLayout;// 登录

    @ViewInject(viewId = R.id.collect)
    FrameLayout collectLayout;// 收藏

    @ViewInject(viewId = R.id.inner_mail)
    FrameLayout innerMailLayout;// 站内信

    @ViewInject(viewId = R.id.supply)
    RelativeLayout supplyLayout;// 供应商

    @ViewInject(viewId = R.id.account)
    CardView accountCard;// 我的账户

    @ViewInject(viewId = R.id.subscribe)
    CardView subscribeCard;// 我的订阅

    @ViewInject(viewId = R.id.buyer_qiugou_mng)
    CardView buyerQiugouCard;// (买家)采购管理

    @ViewInject(viewId = R.id.xunpan_msg)
    CardView xunpanCard;// 询盘信息

    @ViewInject(viewId = R.id.jiameng_msg)
    CardView jiamengMsgCard;// 加盟信息

    @ViewInject(viewId = R.id.baojia_msg)
    CardView baojiaCard;// 报价信息

    @ViewInject(viewId = R.id.product_mng)
    CardView productMngCard;// 产品管理

    @ViewInject(viewId = R.id.jiameng_mng)
    CardView jiamengMngCard;// 加盟管理

    @ViewInject(viewId = R.id.qiugou_mng)
    CardView qiugouMngCard;// 求购管理

    /**
     * Set to true only at the end of initListeners, once the views are injected. refreshUserInfo
     * dereferences those views, so it can only run after this becomes true.
     */
    public boolean initialized = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root element's layout_ attributes are not
        // applied; the container argument is ignored.
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_center_content, null);
    }

    @Override
    public void initData() {
        super.initData();
        // The order matters: views must be injected before initListeners touches them, because
        // until then every @ViewInject field is still null.
        InjectUtil.injectView(this);
        initListeners();
    }

    private void initListeners() {
        countryText.setText(LocaleManager.getCountryName());
        // 头像
        loginLayout.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        // 收藏
        collectLayout.setOnClickListener(this);
        // 站内信
        innerMailLayout.setOnClickListener(this);
        // 设置
        settingLayout.setOnClickListener(this);
        // 账户
        accountCard.setOnClickListener(this);
        // 我的订阅
        subscribeCard.setOnClickListener(this);

        productMngCard.setOnClickListener(this);// 供应商-产品管理
        jiamengMngCard.setOnClickListener(this);// 供应商-加盟管理
        qiugouMngCard.setOnClickListener(this);// 供应商-求购管理

        xunpanCard.setOnClickListener(this);// 供应商-询盘信息
        jiamengMsgCard.setOnClickListener(this);// 供应商-加盟信息
        baojiaCard.setOnClickListener(this);// 供应商-报价信息
        buyerQiugouCard.setOnClickListener(this);// (买家)采购管理

        // The header is filled only after every listener is attached, and the initialized flag is
        // set after that.
        refreshUserInfo();
        initialized = true;
    }

    @Override
    public void onClick(View v) {
        // One handler serves every registered view and picks the action by resource id. The two
        // purchase-management cards share a case.
        switch (v.getId()) {
            case R.id.collect:// 收藏
                if (LocaleManager.hasUser()) {
                    startActivity(new Intent(getActivity(), UserCollectionActivity.class));
                } else {
                    startLoginActivity();
                }
                break;
            case R.id.inner_mail:// 信息
                if (LocaleManager.hasUser()) {
                    startActivity(new Intent(getActivity(), UserMailActivity.class));
                } else {
                    startLoginActivity();
                }
                break;
            case R.id.xunpan_msg: // 供应商，询盘
                if (LocaleManager.hasUser()) {
                    // When a user exists but isLoggedIn() is false, the buyer-side enquiry list
                    // opens; otherwise the seller-side list opens. Both get inquiryType 1, while
                    // the join-information case below passes 2 to the same pair of screens.
                    if (!LocaleManager.isLoggedIn()) { // 买家
                        Intent enquiry = new Intent(getActivity(), BuyerEnquiriesSendActivity.class);
                        enquiry.putExtra("inquiryType", 1);
                        startActivity(enquiry);
                    } else {
                        Intent enquiry = new Intent(getActivity(), SellerEnquiriesActivity.class);// 供应商
                        enquiry.putExtra("inquiryType", 1);// 取得报价
                        startActivity(enquiry);
                    }
                } else {
                    startLoginActivity();
                }
                break;
            case R.id.jiameng_msg: // 供应商，加盟信息
                if (LocaleManager.hasUser()) {
                    // Same buyer/seller split as the enquiry case, but with inquiryType 2.
                    if (!LocaleManager.isLoggedIn()) { // 买家
                        Intent enquiry = new Intent(getActivity(), BuyerEnquiriesSendActivity.class);
                        enquiry.putExtra("inquiryType", 2); // 希望加盟
                        startActivity(enquiry);
                    } else {
                        Intent enquiry = new Intent(getActivity(), SellerEnquiriesActivity.class);// 供应商
                        enquiry.putExtra("inquiryType", 2);
                        startActivity(enquiry);
                    }
                } else {
                    startLoginActivity();
                }
                break;
            case R.id.baojia_msg: // 供应商，报价信息
                if (LocaleManager.hasUser()) {
                    // Unlike the two cases above, the quote screen opens for any user with no
                    // isLoggedIn() check.
                    Intent intent = new Intent(getActivity(), SellerQuoteActivity.class);// 供应商
                    startActivity(intent);
                } else {
                    startLoginActivity();
                }
                break;
            case R.id.product_mng: // 供应商产品
                if (LocaleManager.hasUser()) {
                    startActivity(new Intent(getActivity(), SupplyProductManagerMentActivity.class));// 供应商产品管理
                } else {
                    startLoginActivity();
                }
                break;
            case R.id.jiameng_mng: // 供应商，加盟管理
                if (LocaleManager.hasUser()) {
                    startActivity(new Intent(getActivity(), SupplyMerchantInvestManagerActivity.class));// 加盟管理
                } else {
                    startLoginActivity();
                }
                break;
            case R.id.qiugou_mng: // 供应商，求购管理
            // The supplier's purchase card and the buyer's purchase card fall through to the same
            // PurchaseManagementActivity.
            case R.id.buyer_qiugou_mng:// 采购管理
                if (LocaleManager.hasUser()) {
                    startActivity(new Intent(getActivity(), PurchaseManagementActivity.class));// 采购管理
                } else {
                    startLoginActivity();
                }
                break;
            case R.id.account://账户
                if (LocaleManager.hasUser()) {
                    startActivity(new Intent(getActivity(), UserAccountManagerActivity.class));
                } else {
                    startLoginActivity();
                }
                break;
            case R.id.subscribe: //我的订阅
                if (LocaleManager.hasUser()) {
                    startActivity(new Intent(getActivity(), UserSubsribeActivity.class));
                } else {
                    startLoginActivity();
                }
                break;
            case R.id.circle_img: //头像
                // The check is the reverse of the other cases, but the effect is the same: no user
                // leads to login, otherwise the user's detail screen opens.
                if (!LocaleManager.hasUser()) {
                    startLoginActivity();
                } else {
                    startActivity(new Intent(getActivity(), UserDetailedMessage.class));
                }
                break;
            case R.id.login: //登录
                // The login entry opens LoginActivity directly, whether or not a user exists.
                startLoginActivity();
                break;
            case R.id.setting: //更多
                // Settings opens for every user, and it is the only screen started for a result.
                startActivityForResult(new Intent(getActivity(), MoreActivity.class), requestCode);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the settings screen is handled here. data is read without a null
        // check, so such a result must carry an Intent.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {// 从设置页返回
            boolean flag = data.getBooleanExtra("isLoginOut", false);
            // On logout the header goes back to its logged-out look: the login entry shows, the
            // nickname, balance and buyer purchase card are hidden, and the avatar returns to the
            // default photo.
            if (flag) {// 退出登录
                loginLayout.setVisibility(View.VISIBLE);
                mailText.setVisibility(View.GONE);
                laoyuanText.setVisibility(View.GONE);
                buyerQiugouCard.setVisibility(View.GONE);
                avatarImage.setImageResource(R.drawable.default_photo);
            } else {
                // When not logging out, an isUpdate flag passes the explain text to the host's
                // update dialog. The host activity is cast to MainActivity, so this path depends
                // on that host.
                if (data.getBooleanExtra("isUpdate", false)) {
                    String explain = data.getStringExtra("explain");
                    ((MainActivity) activity).showUpdateDialog(explain);
                }
            }
        }
    }

    private void startLoginActivity() {
        startActivity(new Intent(activity, LoginActivity.class));
    }

    /** 根据用户角色（买家、供应商）刷新账户信息 */
    public void refreshUserInfo() {
        // Nothing happens when no user exists. The logged-out look is set only by the logout
        // branch of onActivityResult.
        if (LocaleManager.hasUser()) {// 已登录
            loginLayout.setVisibility(View.GONE);
            mailText.setVisibility(View.VISIBLE);
            String imgUrl = LocaleManager.user.getAvatarUrl(); // 头像
            // An empty avatar URL skips image loading, so the avatar view keeps whatever it showed
            // before.
            if (StringUtils.isNotEmpty(imgUrl)) {
                boolean isOtherThirdPartyLogin = false;
                /** 第三方登录且服务器返回默认头像时，改用第三方头像 */
                SharedPreferences sp = activity.getSharedPreferences("LoginMessage", Context.MODE_PRIVATE);
                // isOtherThirdPartyLogin stays false when the preferences object is null, which
                // keeps the later sp.getString call from running in that case.
                if (sp != null) {
                    isOtherThirdPartyLogin = sp.getBoolean("isOtherThirdPartyLogin", false);
                }
                // When the login came through a third party and the server sent one of the two
                // default-image paths (relative or absolute form), the stored profile_image_url is
                // used instead. If none is stored, the empty string is passed on.
                if (isOtherThirdPartyLogin && (imgUrl.equals("/admin/default/image/6-60.jpg") || imgUrl.equals("http://f0.market.example/admin/default/image/6-60.jpg"))) {
                    imgUrl = sp.getString("profile_image_url", "");
                }
                ImageLoaderUtils.displayImage(avatarImage, imgUrl,
                        ImageLoaderUtils.getWholeOptions(true, R.drawable.default_photo));
            }
            // The nickname replaces the mail text only when it is non-empty; otherwise that view
            // keeps its current text.
            if (StringUtils.isNotEmpty(LocaleManager.user.getNickname())) {// 昵称
                mailText.setText(LocaleManager.user.getNickname());
            }
            // isLoggedIn() picks the role. True shows the supplier section, the account card and
            // the balance text; false hides all three and shows the buyer purchase card.
            if (LocaleManager.isLoggedIn()) {// 供应商
                if (StringUtils.isNotEmpty(LocaleManager.user.getBalance())) {
                    laoyuanText.setVisibility(View.VISIBLE);
                }
                // The label is the balance string followed by the lao_yuan text; for example, a
                // balance of "120" is shown as "120" plus that text. Because visibility is set
                // again below, the label ends up visible in this branch whether or not the balance
                // is empty.
                laoyuanText.setText(LocaleManager.user.getBalance() + UIUtils.getString(R.string.lao_yuan));
                supplyLayout.setVisibility(View.VISIBLE);
                accountCard.setVisibility(View.VISIBLE);
                laoyuanText.setVisibility(View.VISIBLE);
            } else {// 买家
                supplyLayout.setVisibility(View.GONE);
                accountCard.setVisibility(View.GONE);
                laoyuanText.setVisibility(View.GONE);
                buyerQiugouCard.setVisibility(View.VISIBLE);
            }
        }
    }
}
