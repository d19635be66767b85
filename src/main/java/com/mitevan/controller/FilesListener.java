/*
 * Callback contract for the outcome of file uploads and for upload or download cancellations,
 * which are identified by file id.
 */
package com.mitevan.controller;

import com.mitevan.data.api.model.FileResponse;

public interface FilesListener {

	/**
	 * The transfer reason, file id and msgObject come back with the outcome, so the listener can
	 * match it to its request; successful gives the outcome.
	 */
	public void onReceiveUploadResponse(FileResponse result,
			FilesController.TransferReason transferReason, int fileID, Object msgObject,
			boolean successful);

	public void onReceiveCancelDownload(int fileId);

	public void onReceiveCancelUpload(int fileId);

}
