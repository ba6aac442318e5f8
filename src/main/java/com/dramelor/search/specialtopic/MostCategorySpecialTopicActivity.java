/*
 * Shows a special-topic screen for one category. onCreate inflates the layout and injects views.
 * initData then parses the "remark" intent extra into a category number and two parallel lists of
 * codes and ids, and sets the toolbar title, texts and top image for that category. When the
 * device is online, loadProducts sends those pairs to the server. parseResponse turns the reply
 * into one bucket per code, and showProducts flattens the buckets into at most twelve
 * SpecialItemView slots. A JSON error, a failed request or a non-zero response code hides the
 * scroll view and shows the no-data layout instead; clicking a bound item opens ProductActivity.
 */
package com.dramelor.search.specialtopic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.dramelor.common.util.LogUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.SystemUtils;
import com.dramelor.search.model.BucketTable;
import com.dramelor.search.model.SpecialProduct;
import com.dramelor.search.product.product_detail.ProductActivity;
import com.dramelor.view.SpecialItemView;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MostCategorySpecialTopicActivity extends BaseAppCompatActivity implements View.OnClickListener {

	@ViewInject(viewId = R.id.common_toolbar)
	Toolbar toolbar;
	@ViewInject(viewId = R.id.title_2)
	RelativeLayout titleLayout;
	@ViewInject(viewId = R.id.line)
	View divider;
	@ViewInject(viewId = R.id.scrollView)
	ScrollView scrollView;
	@ViewInject(viewId = R.id.class_name_1)
	TextView titleText;
	@ViewInject(viewId = R.id.class_name_2)
	TextView subtitleText;
	@ViewInject(viewId = R.id.top_img)
	ImageView topImage;
	@ViewInject(viewId = R.id.mid_img)
	ImageView midImage;
	@ViewInject(viewId = R.id.sp_item_1_1)
	SpecialItemView firstRowItem1;
	@ViewInject(viewId = R.id.sp_item_1_2)
	SpecialItemView firstRowItem2;
	@ViewInject(viewId = R.id.sp_item_1_3)
	SpecialItemView firstRowItem3;
	@ViewInject(viewId = R.id.sp_item_1_4)
	SpecialItemView firstRowItem4;
	@ViewInject(viewId = R.id.sp_item_1_5)
	SpecialItemView firstRowItem5;
	@ViewInject(viewId = R.id.sp_item_1_6)
	SpecialItemView firstRowItem6;
	@ViewInject(viewId = R.id.sp_item_2_1)
	SpecialItemView secondRowItem1;
	@ViewInject(viewId = R.id.sp_item_2_2)
	SpecialItemView secondRowItem2;
	@ViewInject(viewId = R.id.sp_item_2_3)
	SpecialItemView secondRowItem3;
	@ViewInject(viewId = R.id.sp_item_2_4)
	SpecialItemView secondRowItem4;
	@ViewInject(viewId = R.id.sp_item_2_5)
	SpecialItemView secondRowItem5;
	@ViewInject(viewId = R.id.sp_item_2_6)
	SpecialItemView secondRowItem6;
	@ViewInject(viewId = R.id.noDataRootRL)
	RelativeLayout noDataLayout;
	/**
	 * Set from the first remark field and used both for the title switch and the classOne request
	 * parameter; it stays 0 when parsing fails before it is assigned, which lands in the switch
	 * default.
	 */
	private int categoryId;
	/**
	 * Parallel to categoryIds: index i in both lists describes one code@id pair, and that index is
	 * also the bucket index used by parseResponse and showProducts.
	 */
	ArrayList<String> categoryCodes = new ArrayList<String>();
	ArrayList<String> categoryIds = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_topic_activity);
		InjectUtil.injectView(this);
		// initData must run before loadProducts because the request is built from the lists it
		// fills.
		initData();
		// Without a connection no request is made and the no-data layout is shown straight away.
		if (SystemUtils.isConnectNet(this)) {
			loadProducts();
		} else {
			scrollView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home item is the up arrow enabled at the end of initData; it closes this screen, and
		// every other item is left to the superclass.
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	private void loadProducts() {
		// Joins the pairs as code@id separated by commas with no trailing comma, e.g. codes [a, b]
		// and ids [3, 4] give "a@3,b@4"; empty lists give an empty string.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < categoryCodes.size(); i++) {
			if (i == categoryCodes.size() - 1) {
				sb.append(categoryCodes.get(i) + "@" + categoryIds.get(i));
			} else {

				sb.append(categoryCodes.get(i) + "@" + categoryIds.get(i) + ",");
			}
		}
		// Sends classOne as the category number, langCode as the current language and classId as
		// the joined pair string.
		String url = NetJson.getInstance().start().add("classOne", categoryId + "")
				.add("langCode", LocaleManager.getLanguage())
				.add("classId", sb.toString()).end();
		NetGetRequest request = new NetGetRequest(ServerUrls.specFindByClassifyProductUrl, url);
		Net.get(request, new NetCallback() {

			@Override
			public void onResult(String response) {
				LogUtil.d(response);
				try {
					// parseResponse returns null for a non-zero code, and showProducts turns that
					// into the no-data view.
					BucketTable table = parseResponse(response);
					showProducts(table);
				} catch (JSONException e) {
					scrollView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(HttpException e, String strMsg) {
				e.printStackTrace();
				scrollView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
			}
		});

	}

	private void initData() {
		Intent intent = getIntent();
		// A missing extra makes the split below throw, which the catch block turns into the
		// no-data view.
		String remark = intent.getStringExtra("remark");
		try {
			// remark: key=categoryId&key=code@id,code@id,...
			String[] fields = remark.split("&");
			// Takes the text after the first '=' of the first &-separated field, e.g.
			// "a=3&b=x@7,y@8" gives category 3, codes [x, y] and ids [7, 8]; a field without '='
			// throws and is caught.
			String field1 = fields[0].split("=")[1];
			if (StringUtils.isEmpty(field1)) {
				// Returning here, unlike the catch path, also skips the title switch and the
				// action bar setup below.
				return;
			}
			categoryId = Integer.parseInt(field1);
			String field2 = fields[1].split("=")[1];
			String[] codes_ids = field2.split(",");
			for (int i = 0; i < codes_ids.length; i++) {
				// Each entry must contain '@'; an entry without it throws on index 1 and is
				// caught, keeping the pairs already added.
				String[] code_id = codes_ids[i].split("@");
				String code = code_id[0];
				if (StringUtils.isEmpty(code_id[1])) {
					// An empty id stops parsing; earlier pairs stay in the lists and the rest of
					// initData is skipped.
					return;
				}
				String id = code_id[1];
				categoryCodes.add(code);
				categoryIds.add(id);
			}

		} catch (Exception e) {
			scrollView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
			e.printStackTrace();
		}
		// Each case sets its own string resources and loads the top image from the base URL plus
		// language plus "/phone/b-" + number + "-1.jpg", e.g. category 3 gives
		// ".../phone/b-3-1.jpg". There is no case 10; 10 and every other unlisted number keep the
		// layout's defaults.
		switch (categoryId) {
		case 1:
			toolbar.setTitle(R.string.special_title_1);
			titleText.setText(R.string.special_title_1_1);
			subtitleText.setText(R.string.special_title_1_2);
			ImageLoaderUtils.displayImage(topImage, ServerUrls.b2bBaseUrl + LocaleManager.getLanguage() + "/phone/b-" + categoryId + "-1.jpg", ImageLoaderUtils.getWholeOptions(
					false, R.drawable.default_image_540x400));
			break;
		case 2:
			toolbar.setTitle(R.string.special_title_2);
			titleText.setText(R.string.special_title_2_1);
			subtitleText.setText(R.string.special_title_2_2);
			ImageLoaderUtils.displayImage(topImage, ServerUrls.b2bBaseUrl + LocaleManager.getLanguage() + "/phone/b-" + categoryId + "-1.jpg", ImageLoaderUtils.getWholeOptions(
					false, R.drawable.default_image_540x400));
			break;
		case 3:
			toolbar.setTitle(R.string.special_title_3);
			titleText.setText(R.string.special_title_3_1);
			subtitleText.setText(R.string.special_title_3_2);
			ImageLoaderUtils.displayImage(topImage, ServerUrls.b2bBaseUrl + LocaleManager.getLanguage() + "/phone/b-" + categoryId + "-1.jpg", ImageLoaderUtils.getWholeOptions(
					false, R.drawable.default_image_540x400));
			break;
		case 4:
			toolbar.setTitle(R.string.special_title_4);
			titleText.setText(R.string.special_title_4_1);
			subtitleText.setText(R.string.special_title_4_2);
			ImageLoaderUtils.displayImage(topImage, ServerUrls.b2bBaseUrl + LocaleManager.getLanguage() + "/phone/b-" + categoryId + "-1.jpg", ImageLoaderUtils.getWholeOptions(
					false, R.drawable.default_image_540x400));
			break;
		case 5:
			toolbar.setTitle(R.string.special_title_5);
			titleText.setText(R.string.special_title_5_1);
			subtitleText.setText(R.string.special_title_5_2);
			ImageLoaderUtils.displayImage(topImage, ServerUrls.b2bBaseUrl + LocaleManager.getLanguage() + "/phone/b-" + categoryId + "-1.jpg", ImageLoaderUtils.getWholeOptions(
					false, R.drawable.default_image_540x400));
			break;
		case 6:
			toolbar.setTitle(R.string.special_title_6);
			titleText.setText(R.string.special_title_6_1);
			subtitleText.setText(R.string.special_title_6_2);
			ImageLoaderUtils.displayImage(topImage, ServerUrls.b2bBaseUrl + LocaleManager.getLanguage() + "/phone/b-" + categoryId + "-1.jpg", ImageLoaderUtils.getWholeOptions(
					false, R.drawable.default_image_540x400));
			break;
		case 7:
			toolbar.setTitle(R.string.special_title_7);
			titleText.setText(R.string.special_title_7_1);
			subtitleText.setText(R.string.special_title_7_2);
			ImageLoaderUtils.displayImage(topImage, ServerUrls.b2bBaseUrl + LocaleManager.getLanguage() + "/phone/b-" + categoryId + "-1.jpg", ImageLoaderUtils.getWholeOptions(
					false, R.drawable.default_image_540x400));
			break;
		case 8:
			toolbar.setTitle(R.string.special_title_8);
			titleText.setText(R.string.special_title_8_1);
			subtitleText.setText(R.string.special_title_8_2);
			ImageLoaderUtils.displayImage(topImage, ServerUrls.b2bBaseUrl + LocaleManager.getLanguage() + "/phone/b-" + categoryId + "-1.jpg", ImageLoaderUtils.getWholeOptions(
					false, R.drawable.default_image_540x400));
			break;
		case 9:
			toolbar.setTitle(R.string.special_title_9);
			titleText.setText(R.string.special_title_9_1);
			subtitleText.setText(R.string.special_title_9_2);
			ImageLoaderUtils.displayImage(topImage, ServerUrls.b2bBaseUrl + LocaleManager.getLanguage() + "/phone/b-" + categoryId + "-1.jpg", ImageLoaderUtils.getWholeOptions(
					false, R.drawable.default_image_540x400));
			break;
		case 11:
			toolbar.setTitle(R.string.special_title_11);
			titleText.setText(R.string.special_title_11_1);
			subtitleText.setText(R.string.special_title_11_2);
			ImageLoaderUtils.displayImage(topImage, ServerUrls.b2bBaseUrl + LocaleManager.getLanguage() + "/phone/b-" + categoryId + "-1.jpg", ImageLoaderUtils.getWholeOptions(
					false, R.drawable.default_image_540x400));
			break;
		// Category 12 sets no subtitle; it hides the title block and shows the divider line
		// instead.
		case 12:
			toolbar.setTitle(R.string.special_title_12);
			titleText.setText(R.string.special_title_12_1);
			titleLayout.setVisibility(View.GONE);
			divider.setVisibility(View.VISIBLE);
			ImageLoaderUtils.displayImage(topImage, ServerUrls.b2bBaseUrl + LocaleManager.getLanguage() + "/phone/b-" + categoryId + "-1.jpg", ImageLoaderUtils.getWholeOptions(
					false, R.drawable.default_image_540x400));
			break;
		case 13:
			toolbar.setTitle(R.string.special_title_13);
			titleText.setText(R.string.special_title_13_1);
			subtitleText.setText(R.string.special_title_13_2);
			// Categories 13 and 15 are the only ones that reveal the middle image.
			midImage.setVisibility(View.VISIBLE);
			ImageLoaderUtils.displayImage(topImage, ServerUrls.b2bBaseUrl + LocaleManager.getLanguage() + "/phone/b-" + categoryId + "-1.jpg", ImageLoaderUtils.getWholeOptions(
					false, R.drawable.default_image_540x400));
			break;
		case 14:
			toolbar.setTitle(R.string.special_title_14);
			titleText.setText(R.string.special_title_14_1);
			subtitleText.setText(R.string.special_title_14_2);
			ImageLoaderUtils.displayImage(topImage, ServerUrls.b2bBaseUrl + LocaleManager.getLanguage() + "/phone/b-" + categoryId + "-1.jpg", ImageLoaderUtils.getWholeOptions(
					false, R.drawable.default_image_540x400));
			break;
		case 15:
			toolbar.setTitle(R.string.special_title_15);
			titleText.setText(R.string.special_title_15_1);
			subtitleText.setText(R.string.special_title_15_2);
			midImage.setVisibility(View.VISIBLE);
			ImageLoaderUtils.displayImage(topImage, ServerUrls.b2bBaseUrl + LocaleManager.getLanguage() + "/phone/b-" + categoryId + "-1.jpg", ImageLoaderUtils.getWholeOptions(
					false, R.drawable.default_image_540x400));
			break;
		case 16:
			toolbar.setTitle(R.string.special_title_16);
			titleText.setText(R.string.special_title_16_1);
			subtitleText.setText(R.string.special_title_16_2);
			ImageLoaderUtils.displayImage(topImage, ServerUrls.b2bBaseUrl + LocaleManager.getLanguage() + "/phone/b-" + categoryId + "-1.jpg", ImageLoaderUtils.getWholeOptions(
					false, R.drawable.default_image_540x400));
			break;
		default:
			break;
		}
		// Installs the toolbar as the action bar with the up arrow, which onOptionsItemSelected
		// handles through android.R.id.home.
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		}

	}

	/**
	 * Called from the network callback with the result of parseResponse; a null table means the
	 * server returned an error code.
	 */
	private void showProducts(BucketTable bucketTable) {
		// parseResponse yields no table when the server reports an error code
		if (bucketTable == null) {
			scrollView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
			return;
		}
		ArrayList<SpecialProduct> list = new ArrayList<SpecialProduct>();
		// Concatenates buckets in code order, skipping null or empty ones, so later products move
		// forward. For example, bucket sizes 4, 0 and 5 give 9 products: the first row gets items
		// 0 to 5, the second row gets items 6 to 8, and three slots stay unbound.
		for (int i = 0; i < categoryCodes.size(); i++) {
			List<SpecialProduct> listTemp = bucketTable.getBucket(i);
			if (listTemp != null && listTemp.size() > 0) {
				list.addAll(listTemp);
			}

		}
		// Slots are filled by position; products beyond the twelfth are not shown, and each bind
		// passes this activity so onClick can react to taps.
		if (list.size() >= 1) {
			if(list.get(0)!=null){
				firstRowItem1.bindProduct(list.get(0), this);
			}
		}
		if (list.size() >= 2) {
			if(list.get(1)!=null){
				firstRowItem2.bindProduct(list.get(1), this);
			}
		}
		if (list.size() >= 3) {
			if(list.get(2)!=null){
				firstRowItem3.bindProduct(list.get(2), this);
			}
		}
		if (list.size() >= 4) {
			if(list.get(3)!=null){
				firstRowItem4.bindProduct(list.get(3), this);
			}
		}
		if (list.size() >= 5) {
			if(list.get(4)!=null){
				firstRowItem5.bindProduct(list.get(4), this);
			}
		}
		if (list.size() >= 6) {
			if(list.get(5)!=null){
				firstRowItem6.bindProduct(list.get(5), this);
			}
		}
		if (list.size() >= 7) {
			if(list.get(6)!=null){
				secondRowItem1.bindProduct(list.get(6), this);
			}
		}
		if (list.size() >= 8) {
			if(list.get(7)!=null){
				secondRowItem2.bindProduct(list.get(7), this);
			}
		}
		if (list.size() >= 9) {
			if(list.get(8)!=null){
				secondRowItem3.bindProduct(list.get(8), this);
			}
		}
		if (list.size() >= 10) {
			if(list.get(9)!=null){
				secondRowItem4.bindProduct(list.get(9), this);
			}
		}
		if (list.size() >= 11) {
			if(list.get(10)!=null){
				secondRowItem5.bindProduct(list.get(10), this);
			}
		}
		if (list.size() >= 12) {
			if(list.get(11)!=null){
				secondRowItem6.bindProduct(list.get(11), this);
			}
		}
	}

	/**
	 * Builds one bucket per category code, in the same order as categoryCodes. The table stays
	 * null unless the response's code field is 0.
	 */
	private BucketTable parseResponse(final String response) throws JSONException {
		JSONObject json = JSONObjectInstrumentation.init(response);
		BucketTable bucketTable = null;
		if (json.getInt("code") == 0) {
			JSONObject ret = json.getJSONObject("ret");
			if (ret != null) {
				int bucketAmount = categoryCodes.size();
				bucketTable = new BucketTable(bucketAmount);
				for (int i = 0; i < categoryCodes.size(); i++) {
					// Every code must exist as an array key in ret, or getJSONArray throws and the
					// whole response is treated as no data.
					JSONArray bcjsonArray = ret.getJSONArray(categoryCodes.get(i));
					// A bucket is created only for a non-empty array, so an empty one leaves index
					// i without a bucket, which showProducts tolerates.
					if (bcjsonArray != null && bcjsonArray.length() > 0) {
						List<SpecialProduct> bc = bucketTable.createBucket(i);
						for (int j = 0; j < bcjsonArray.length(); j++) {
							SpecialProduct product = new SpecialProduct();
							JSONObject pjson = bcjsonArray.getJSONObject(j);
							// Each field is read with an empty string passed as the fallback for
							// absent keys.
							product.imageUrl = StringUtils.tryGetString(pjson, "imageUrl", "");
							product.productName = StringUtils.tryGetString(pjson, "productName", "");
							product.price = StringUtils.tryGetString(pjson, "price", "");
							product.id = StringUtils.tryGetString(pjson, "id", "");
							product.objId = StringUtils.tryGetString(pjson, "objId", "");
							product.productId = StringUtils.tryGetString(pjson, "productId", "");
							bc.add(product);
						}
					}

				}
			}
		}
		return bucketTable;

	}

	@Override
	public void onClick(View v) {
		// The tag is expected to hold the SpecialProduct bound to the view; productId goes to
		// ProductActivity as "id" and objId as "shopId".
		SpecialProduct product = (SpecialProduct) v.getTag();
		Intent intent = new Intent(this, ProductActivity.class);
		intent.putExtra("id", product.productId);
		intent.putExtra("shopId", product.objId);
		startActivity(intent);
	}
}
