// Stand-in for the Umeng Weibo share callback screen (com.umeng.socialize.media.WBShareCallBackActivity),
// written from this app's callers: a plain screen that closes itself, since no Weibo share is ever
// started in this build.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
