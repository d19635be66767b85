/*
 * Callback contract for views that track file transfers. Each success or failure hands back the
 * transfer reason and the caller's msgObject.
 */
package com.mitevan.controller;

import com.mitevan.model.File;
import com.mitevan.data.api.model.FileResponse;

public interface FilesViewListener {

	/**
	 * Downloads report the model File, while uploads below report the server's FileResponse.
	 */
	public void onDownloadSuccess(File file,
			FilesController.TransferReason transferReason, Object msgObject);

	public void onDownloadFailed(File currentFile,
			FilesController.TransferReason transferReason, Object msgObject);

	public void onUploadSuccess(FileResponse result,
			FilesController.TransferReason transferReason, Object msgObject);

	public void onUploadFailed(FileResponse result,
			FilesController.TransferReason transferReason, Object msgObject);

}
