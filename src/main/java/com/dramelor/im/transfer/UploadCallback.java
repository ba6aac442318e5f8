/*
 * Receives FileUploader's result on its worker thread; null signals failure.
 */
package com.dramelor.im.transfer;

import com.dramelor.im.model.UploadResult;

public interface UploadCallback {

	void onUploaded(UploadResult result);
}
