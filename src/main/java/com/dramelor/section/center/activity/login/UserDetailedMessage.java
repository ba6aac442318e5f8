/*
 * Shows the logged-in member's profile in a read-only screen. onCreate sets the layout and calls
 * setupViews, which injects the annotated views, installs the toolbar with an up arrow and then
 * starts loadMemberInfo. That method sends a GET with the current member id and language, and its
 * callback fills each TextView from the returned "ret" object, putting the no-data string or
 * another default in place of a missing key. The progress bar is shown before the request and
 * hidden on each way out of the callback, whether it succeeds, returns another code or fails.
 * setupViews must run after setContentView so the ids named in the annotations exist in the layout
 * when injection runs.
 */
package com.dramelor.section.center.activity.login;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.view.CircleImageView;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONObject;

public class UserDetailedMessage extends BaseAppCompatActivity{

    /**
     * Each annotated field is filled by InjectUtil.injectView in setupViews from the id it names,
     * so these fields are null before that call and nothing may touch them earlier.
     */
    @ViewInject(viewId = R.id.progress)
    ProgressBar progressBar;
    @ViewInject(viewId = R.id.tv_user_name)
    TextView userNameView;//用户昵称
    @ViewInject(viewId = R.id.tv_e_mail)
    TextView emailView;//电子邮箱
    @ViewInject(viewId = R.id.tv_verified)
    TextView verifiedView;//是否验证
    @ViewInject(viewId = R.id.tv_account)
    TextView accountView;//余额
    @ViewInject(viewId = R.id.tv_account_name)
    TextView accountNameView;//虚拟币名字
    @ViewInject(viewId = R.id.tv_user)
    TextView userView;//会员等级
    @ViewInject(viewId = R.id.tv_real_name)
    TextView realNameView;//姓名
    @ViewInject(viewId = R.id.tv_gender)
    TextView genderView;//性别
    @ViewInject(viewId = R.id.tv_current_address)
    TextView currentAddressView;//所在地
    @ViewInject(viewId = R.id.tv_birthday)
    TextView birthdayView;//出生日期
	@ViewInject(viewId = R.id.tv_school_name)
    TextView schoolNameView;//学校名字
    @ViewInject(viewId = R.id.tv_school_type)
    TextView schoolTypeView;//学校类型
    @ViewInject(viewId = R.id.tv_company_name)
    TextView companyNameView;//工作单位
    @ViewInject(viewId = R.id.tv_department_position)
    TextView departmentPositionView;//所在部门及职务
    @ViewInject(viewId = R.id.tv_work_time)
    TextView workTimeView;//从业时间
    @ViewInject(viewId = R.id.tv_location)
    TextView locationView;//公司位置
    @ViewInject(viewId = R.id.tv_phone)
    TextView phoneView;//公司电话
    @ViewInject(viewId = R.id.tv_mobile_phone)
    TextView mobilePhoneView;//移动电话

    /**
     * Gets the headImage URL from the response, or the stored third-party profile image when the
     * server returns one of its default images.
     */
    @ViewInject(viewId = R.id.im_photo)
    CircleImageView photoView;

    /**
     * Wraps the balance row so the whole row, label included, can be hidden for a member level of
     * "-1".
     */
    @ViewInject(viewId = R.id.ll_account)
    LinearLayout accountLayout;

    /** 自定义toolbar */
    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.center_member_info_activity);
        setupViews();
    }

    public void setupViews(){
        // Injection comes first because the next line already uses the injected toolbar.
        InjectUtil.injectView(this);
        toolbar.setTitle(R.string.member_info);
        setSupportActionBar(toolbar);
        // The action bar is checked for null before the up arrow is enabled on it.
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        loadMemberInfo();
    }

    public void loadMemberInfo(){
        progressBar.setVisibility(View.VISIBLE);
        // The request reads LocaleManager.user, so this screen expects a logged-in user to be set
        // when it opens.
        String netParam = NetJson.getInstance()
                .start()
                .add("tbMemberId", LocaleManager.user.getMemberId())
                .add("language", LocaleManager.getLanguage())
                .end();
        NetGetRequest netGetRequest = new NetGetRequest(ServerUrls.memberQueryUrl,netParam);
        Net.get(netGetRequest, new NetCallback() {
            @Override
            public void onResult(String result) {
                try{
                    JSONObject root = JSONObjectInstrumentation.init(result);
                    // Only the code "000000" fills the views; any other code skips to hiding the
                    // progress bar, with no message, and leaves the views as the layout defines
                    // them.
                    String code = root.getString("code");
                    if (code.equals("000000")) {
                        JSONObject ret = root.getJSONObject("ret");
                        // An empty or missing headImage skips the image call entirely, so the
                        // photo view keeps its layout image.
                        String imageUrl = StringUtils.tryGetString(ret, "headImage", "");
                        if (StringUtils.isNotEmpty(imageUrl)) {
                            SharedPreferences spf = getSharedPreferences("LoginMessage", MODE_PRIVATE);
                            if (spf != null){
                                // The flag and profile_image_url are read from the "LoginMessage"
                                // preferences, written elsewhere at login.
                                boolean isOtherLogin = spf.getBoolean("isOtherThirdPartyLogin", false);
                                // When the third-party flag is set and the server URL matches
                                // either form of its default image path, the stored third-party
                                // profile image is shown instead.
                                if (isOtherLogin && (imageUrl.equals("/admin/default/image/6-60.jpg") || imageUrl.equals("http://f0.images.example/admin/default/image/6-60.jpg"))){
                                    imageUrl = spf.getString("profile_image_url", "");
                                }
                            }
                            // default_photo is passed in the loader options as the fallback
                            // drawable for this view.
                            ImageLoaderUtils.displayImage(photoView, imageUrl, ImageLoaderUtils.getWholeOptions(true, R.drawable.default_photo));
                        }
                        userNameView.setText(StringUtils.tryGetString(ret, "memberName", getResources().getString(R.string.no_data)));
                        emailView.setText(StringUtils.tryGetString(ret, "email", getResources().getString(R.string.no_data)));
                        // "N" marks the account unverified and any other value counts as verified;
                        // a missing isActive key throws JSONException, which the catch below turns
                        // into the failure toast, leaving the views filled so far.
                        String currentLanguage = ret.getString("isActive");
                        if (currentLanguage.equals("N")) { //未验证
                            verifiedView.setText(R.string.unverified);
                        }else {
                            verifiedView.setText(R.string.verified);
                        }
                        // A member level of "-1" hides the whole balance row. Otherwise the balance
                        // defaults to "0" and is followed by the currency label.
                        if (LocaleManager.user.memberLevel.equals("-1")){
                            accountLayout.setVisibility(View.GONE);
                        } else {
                            accountLayout.setVisibility(View.VISIBLE);
                            accountView.setText(StringUtils.tryGetString(ret, "virtualCurrency", "0") + getResources().getString(R.string.lao_yuan));
                        }
                        // This shows the level from the response, while the balance check above
                        // uses the level stored in LocaleManager.user.
                        userView.setText(StringUtils.tryGetString(ret, "memberLevel", getResources().getString(R.string.no_data)));
                        realNameView.setText(StringUtils.tryGetString(ret, "trueName", getResources().getString(R.string.no_data)));
                        genderView.setText(StringUtils.tryGetString(ret, "gender", getResources().getString(R.string.no_data)));
                        currentAddressView.setText(StringUtils.tryGetString(ret, "address", getResources().getString(R.string.no_data)));

                        String birthday = StringUtils.tryGetString(ret, "birthday", getResources().getString(R.string.no_data));
                        // A value other than the no-data text keeps only the part before the first
                        // space, so a date-time value shows just its date; a value without a space
                        // is shown whole.
                        if (!birthday.equals(getResources().getString(R.string.no_data))) {
                            String[] split = birthday.split(" ");
                            birthdayView.setText(split[0]);
                        }else {
                            birthdayView.setText(birthday);
                        }
                        schoolNameView.setText(StringUtils.tryGetString(ret, "schoolName", getResources().getString(R.string.no_data)));
                        schoolTypeView.setText(StringUtils.tryGetString(ret, "schoolType", getResources().getString(R.string.no_data)));
                        companyNameView.setText(StringUtils.tryGetString(ret, "companyName", getResources().getString(R.string.no_data)));
                        departmentPositionView.setText(StringUtils.tryGetString(ret, "department", getResources().getString(R.string.no_data)));
                        // Joins two work dates with "-", each defaulting to "--", so when both are
                        // missing the view shows "-----".
                        workTimeView.setText(StringUtils.tryGetString(ret, "workdateA", "--") + "-" + StringUtils.tryGetString(ret, "workdateB", "--"));
                        locationView.setText(StringUtils.tryGetString(ret, "workAddress", getResources().getString(R.string.no_data)));
                        phoneView.setText(StringUtils.tryGetString(ret, "tel", getResources().getString(R.string.no_data)));
                        mobilePhoneView.setText(StringUtils.tryGetString(ret, "phone", getResources().getString(R.string.no_data)));
                    }
                    // Reached for both a success and any other code, so the bar is hidden either
                    // way.
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e){
                    // Any parse or lookup error is routed to the same failure path as a network
                    // error, showing the server-error toast.
                    onFailure(new HttpException(),"");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.showMyToast(UserDetailedMessage.this, R.string.load_data_fail_server_error);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes this screen; other items go to the base class.
        boolean retValue;
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }
}
