package com.dramelor.im.media2;

/**
 * One emoji of the picker: its drawable resource id, its tag ("[n]") and the id as text; no field
 * is checked or defaulted.
 */
public class Emoji {
	
	private int resId;
	private String tag;
	private String resIdText;
	
	
	public int getResId() {
		return resId;
	}
	public void setResId(int resId) {
		this.resId = resId;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getResIdText() {
		return resIdText;
	}
	public void setResIdText(String resIdText) {
		this.resIdText = resIdText;
	}
}
