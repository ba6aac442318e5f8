/*
 * Empty subclass that takes all its behaviour from WBShareCallBackActivity.
 */
package com.dramelor;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}
