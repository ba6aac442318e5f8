package com.dramelor.im.media2;

/**
 * Plain holder of a kind code, a label and a path; no field is checked or defaulted.
 */
public class Emoji {
	
	private int kind;
	private String label;
	private String path;
	
	
	public int getKind() {
		return kind;
	}
	public void setKind(int kind) {
		this.kind = kind;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
}
