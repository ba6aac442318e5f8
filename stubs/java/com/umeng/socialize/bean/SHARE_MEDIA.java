// Stand-in for the Umeng share/sign-in platform list (com.umeng.socialize.bean.SHARE_MEDIA), written
// from this app's callers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, SINA
}
