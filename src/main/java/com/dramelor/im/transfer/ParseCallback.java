/*
 * Callback interface that hands a ParseResult to onParsed.
 */
package com.dramelor.im.transfer;

import com.dramelor.im.model.ParseResult;

public interface ParseCallback {

	void onParsed(ParseResult result);
}
