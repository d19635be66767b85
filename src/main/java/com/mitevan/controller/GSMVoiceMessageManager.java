/*
 * Uploads one voice message file as a multipart request on a new thread. It parses the reply into
 * a FileResponse and reports it to the listener under the record id given at construction, or
 * reports null after any exception. Upload progress from HttpMultipartClient goes to the same
 * listener.
 */
package com.mitevan.controller;

import com.mitevan.data.api.model.FileResponse;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.ServerConfig;
import com.mitevan.utilities.Utils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;

public class GSMVoiceMessageManager implements HttpMultipartClient.PublishProgressListener
{

	private final String uploadFileURL = "/uploadFileNew.php";
	private final GSMVoiceMessageListener gsmVoiceMessageListener;
	private final int fileId;
	private String fileLocation;

	public GSMVoiceMessageManager(GSMVoiceMessageListener gsmVoiceMessageListener,int fileId, String fileLocation)
	{
		this.gsmVoiceMessageListener = gsmVoiceMessageListener;
		this.fileId = fileId;
		this.fileLocation = fileLocation;
	}

	public void uploadGSMVoiceMessage()
	{
		new Thread(() ->
		{
			HttpMultipartClient client = new HttpMultipartClient(GSMVoiceMessageManager.this, ServerConfig.FILE_SERVER, uploadFileURL, 80);
			try
			{
				String userID = UserProfile.loggedInAccount.userNumber;
				FileInputStream fStream = new FileInputStream(fileLocation);
				File file = new File(fileLocation);
				// The stream and File are opened from the full path first. The field is then
				// replaced by the URL-encoded bare name used as the upload's file name, e.g.
				// "/dir/voice 1.wav" becomes "voice+1.wav".
				fileLocation = file.getName();
				fileLocation = URLEncoder.encode(fileLocation,"UTF-8");
				client.addFile(fileLocation, fStream, (int) file.length());
				client.setRequestMethod();
				// A new six-character nonce is made for each upload; it is sent as its own field
				// and also hashed by Utils.sha1 together with the stored password.
				String nonce = Utils.randomString(6);
				client.addField("nonce",nonce);
				client.addField("username", userID);
				client.addField("hashedPassword", Utils.sha1(nonce + ":" + UserProfile.loggedInAccount.password));
				client.send();
				String response = client.getResponseMessage();
				// An empty body makes Gson return null, which reaches the listener the same way as
				// the null sent after an exception.
				FileResponse fileResponse = new Gson().fromJson(response, FileResponse.class);
				gsmVoiceMessageListener.onReceiveGSMVoiceMessageUploadResponse(fileResponse,fileId);
			} catch(Exception e)
			{
				gsmVoiceMessageListener.onReceiveGSMVoiceMessageUploadResponse(null,fileId);
				Log.exception(e);
			}
		}).start();
	}

	@Override
	public void publishProgress(int progress, long total, long grandTotal)
	{
		gsmVoiceMessageListener.onUploadProgressUpdatedMiniCall(progress,fileId);
	}

}
