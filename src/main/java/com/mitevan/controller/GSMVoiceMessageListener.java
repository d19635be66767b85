/*
 * Callbacks for upload results, upload progress and final send results; GSMVoiceMessageController
 * implements them and relays them to registered listeners.
 */
package com.mitevan.controller;

import com.mitevan.data.api.model.FileResponse;
import com.mitevan.data.room.model.GSMVoiceMessage;

public interface GSMVoiceMessageListener
{

	void onReceiveGSMVoiceMessageResponse(GSMVoiceMessage gsmVoiceMessage);

	void onReceiveGSMVoiceMessageUploadResponse(FileResponse response, int id);

	void onUploadProgressUpdatedMiniCall(int progress, int id);


}
