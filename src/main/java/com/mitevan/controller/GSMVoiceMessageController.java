/*
 * Keeps one shared controller that records outgoing GSM voice messages in a local database and
 * moves them through upload and sending. All database inserts, updates and deletes queued here run
 * on one LooperExecutor thread, so they happen in the order they were submitted. Uploads are
 * handed to UploadVoiceMessageService through an Intent. When an upload result is passed to
 * onReceiveGSMVoiceMessageUploadResponse, success stores the file location and starts
 * SendVoiceMessage, while failure marks the record and tells the listeners. Listeners in
 * gsmVoiceMessageListeners get progress and final results, and SendVoiceMessage reports back
 * through the same list.
 */
package com.mitevan.controller;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import com.mitevan.controller.WebRTCPackage.LooperExecutor;
import com.mitevan.data.api.model.FileResponse;
import com.mitevan.data.api.model.GSMVoiceMessageResponse;
import com.mitevan.data.room.model.GSMVoiceMessage;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.ConnectionDetector;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.view.BlaBlaApplication;
import com.mitevan.view.MiniCallsFragment;
import com.mitevan.view.UploadVoiceMessageService;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class GSMVoiceMessageController implements GSMVoiceMessageListener
{

	/**
	 * SendVoiceMessage reads this list directly. Listeners are called in the order they were
	 * added; a listener added twice is called twice, and one removal takes out only its first
	 * entry.
	 */
	public ArrayList<GSMVoiceMessageListener> gsmVoiceMessageListeners = new ArrayList<>();
	/**
	 * The constructor starts this executor, so work can be queued on it as soon as the instance
	 * exists.
	 */
	private final LooperExecutor databaseExecutor = new LooperExecutor();
	public static final String BLABLA_PATH = File.separator + "BlaBla";
	public static final String GSM_VOICE_MESSAGES_PATH = File.separator + "GSM Voice Messages";
	/**
	 * This path is read once, when the class loads.
	 */
	public static String sdCardDirectory = Environment.getExternalStorageDirectory().toString();
	public static Random random = new Random();

	/**
	 * The executor is started before anything can be queued on it. The folder creation ignores the
	 * result of mkdirs.
	 */
	private GSMVoiceMessageController()
	{
		databaseExecutor.requestStart();
		File gsmVoiceMessageFolder = new File(sdCardDirectory + BLABLA_PATH + GSM_VOICE_MESSAGES_PATH);
		if(!gsmVoiceMessageFolder.exists())
		{
			gsmVoiceMessageFolder.mkdirs();
		}
	}

	/**
	 * The instance is built the first time Loader is used, and class initialisation guarantees
	 * this happens only once.
	 */
	public static synchronized GSMVoiceMessageController getInstance()
	{
		return Loader.INSTANCE;
	}

	public void addFileListener(GSMVoiceMessageListener gsmVoiceMessageListener)
	{
		gsmVoiceMessageListeners.add(gsmVoiceMessageListener);
	}

	public void removeFileListener(GSMVoiceMessageListener gsmVoiceMessageListener)
	{
		gsmVoiceMessageListeners.remove(gsmVoiceMessageListener);
	}


	/**
	 * Everything runs on the database thread, so insert() has returned the new id before the
	 * record is put into the Intent. If participantName is null or blank and the number is
	 * "49123", the service is given "+49123" as the name.
	 */
	public synchronized void uploadGSMVoiceMessage(final String filePath, final Date date, final String participantNumber, final String duration, final GSMVoiceMessage existingGsmVoiceMessage, final String participantName,final String cc)
	{
		databaseExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				GSMVoiceMessage gsmVoiceMessage = existingGsmVoiceMessage;
				if(gsmVoiceMessage == null)
				{
					gsmVoiceMessage = new GSMVoiceMessage();
					gsmVoiceMessage.localLocation = filePath;
					gsmVoiceMessage.status = 0;
					gsmVoiceMessage.date = new Date();
					gsmVoiceMessage.scheduledTime = date;
					gsmVoiceMessage.participantNumber = participantNumber;
					gsmVoiceMessage.duration = duration;
					gsmVoiceMessage.cost = cc;
					gsmVoiceMessage.id = gsmVoiceMessage.insert();
				}
				Intent intent = new Intent(BlaBlaApplication.getInstance(), UploadVoiceMessageService.class);
				intent.putExtra("GSMVoiceMessage", gsmVoiceMessage);
				String friendName = participantName;
				if(friendName == null || friendName.trim().isEmpty())
				{
					friendName = String.format("+%s", participantNumber);
				}
				intent.putExtra("participantName", friendName);
				BlaBlaApplication.getInstance().startService(intent);
			}
		});
	}

	/**
	 * Stores the recording as a record with status 7 and starts no upload. A recordedSec of 45 is
	 * stored as the duration "45".
	 */
	public void SaveGSMFileForExit(final Date date, final MiniCallsFragment.MiniCallData file)
	{
		databaseExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{

				GSMVoiceMessage gsmVoiceMessage = new GSMVoiceMessage();
				gsmVoiceMessage.localLocation = file.file.getAbsolutePath();
				gsmVoiceMessage.status = 7;
				gsmVoiceMessage.date = new Date();
				gsmVoiceMessage.scheduledTime = date;
				gsmVoiceMessage.participantNumber = file.participantNumber;
				gsmVoiceMessage.duration = String.valueOf(file.recordedSec);
				gsmVoiceMessage.cost = file.cost;
				gsmVoiceMessage.id = gsmVoiceMessage.insert();


			}
		});

	}



	public void deleteGSMFile(final GSMVoiceMessage gsmVoiceMessage)
    {
        // The delete is queued behind any earlier writes on the database thread.
        databaseExecutor.execute(gsmVoiceMessage::delete);
    }

	/**
	 * Runs on the caller's thread, and only the update is queued. The service can therefore start
	 * before that write finishes. The given id is used instead of inserting a new record.
	 */
	public synchronized void uploadGSMVoiceMessage(final int id, final String filePath, final Date date, final String participantNumber, final String duration, final GSMVoiceMessage existingGsmVoiceMessage, final String participantName,final String cc)
	{
		GSMVoiceMessage gsmVoiceMessage = existingGsmVoiceMessage;
		if(gsmVoiceMessage == null)
		{
			gsmVoiceMessage = new GSMVoiceMessage();
			gsmVoiceMessage.localLocation = filePath;
			gsmVoiceMessage.status = 0;
			gsmVoiceMessage.date = new Date();
			gsmVoiceMessage.scheduledTime = date;
			gsmVoiceMessage.participantNumber = participantNumber;
			gsmVoiceMessage.duration = duration;
			gsmVoiceMessage.cost = cc;
			gsmVoiceMessage.id = id;
			databaseExecutor.execute(gsmVoiceMessage::update);
		}
		Intent intent = new Intent(BlaBlaApplication.getInstance(), UploadVoiceMessageService.class);
		intent.putExtra("GSMVoiceMessage", gsmVoiceMessage);
		String friendName = participantName;
		if(friendName == null || friendName.trim().isEmpty())
		{
			friendName = String.format("+%s", participantNumber);
		}
		intent.putExtra("participantName", friendName);
		BlaBlaApplication.getInstance().startService(intent);

	}

	@Override
	public void onReceiveGSMVoiceMessageUploadResponse(FileResponse fileResponse, int id)
	{
		// The lookup runs on the calling thread. An unknown id ends the call without any update or
		// notification.
		GSMVoiceMessage gsmVoiceMessage = GSMVoiceMessage.getGSMVoiceMessageById(id);
		if(gsmVoiceMessage == null)
			return;
		// Only a non-null response whose responseCode is exactly "0" counts as success.
		if(fileResponse != null && fileResponse.responseCode.equals("0"))
		{
			gsmVoiceMessage.fileURL = fileResponse.location;
			gsmVoiceMessage.status = 1;
			gsmVoiceMessage.serverID = fileResponse.serverURL;
			databaseExecutor.execute(gsmVoiceMessage::update);
			// The AsyncTask is started from the UI thread. Its background work then writes the
			// record itself, apart from the update queued just above.
			AndroidUtilities.runOnUIThread(() -> new SendVoiceMessage(gsmVoiceMessage, this).execute());
		}
		else
		{
			gsmVoiceMessage.status = 4;
			databaseExecutor.execute(gsmVoiceMessage::update);
			for(int i = 0; i < gsmVoiceMessageListeners.size(); i++)
			{
				gsmVoiceMessageListeners.get(i).onReceiveGSMVoiceMessageResponse(gsmVoiceMessage);
			}
		}
	}

	@Override
	public void onUploadProgressUpdatedMiniCall(int progress, int id)
	{
		for(int i = 0; i < gsmVoiceMessageListeners.size(); i++)
		{
			gsmVoiceMessageListeners.get(i).onUploadProgressUpdatedMiniCall(progress,id);
		}
	}

	/**
	 * The controller gets final results like any listener but does nothing with them.
	 */
	@Override
	public void onReceiveGSMVoiceMessageResponse(GSMVoiceMessage gsmVoiceMessage)
	{


	}

	private static class Loader
	{
		static GSMVoiceMessageController INSTANCE = new GSMVoiceMessageController();
	}

	/**
	 * doInBackground sends the message and saves the new status; onPostExecute then notifies every
	 * listener, whatever the outcome.
	 */
	public static class SendVoiceMessage extends AsyncTask<Void, Void, GSMVoiceMessageResponse>
	{

		GSMVoiceMessage gsmVoiceMessage;
		GSMVoiceMessageController gsmVoiceMessageController;

		SendVoiceMessage(GSMVoiceMessage gsmVoiceMessage, GSMVoiceMessageController gsmVoiceMessageController)
		{
			this.gsmVoiceMessage = gsmVoiceMessage;
			this.gsmVoiceMessageController = gsmVoiceMessageController;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected GSMVoiceMessageResponse doInBackground(Void... voids)
		{
			GSMVoiceMessageResponse gsmVoiceMessageResponse = null;
			// With no connection it returns null and leaves the status at 1, but the listeners are
			// still notified.
			if(!ConnectionDetector.isConnectingToInternet())
			{
				return null;
			}
			// The scheduled time is sent in whole seconds: 90500 ms becomes "90".
			gsmVoiceMessageResponse = WebserviceController.getInstance().sendGSMVoiceMessage(gsmVoiceMessage.participantNumber, gsmVoiceMessage.fileURL, gsmVoiceMessage.duration, String.valueOf((gsmVoiceMessage.scheduledTime.getTime() / 1000)), gsmVoiceMessage.serverID);
			// An id of "0" means success, and the returned value is stored as remoteID.
			if(gsmVoiceMessageResponse != null && gsmVoiceMessageResponse.id.equals("0"))
			{
				gsmVoiceMessage.status = 3;
				gsmVoiceMessage.remoteID = gsmVoiceMessageResponse.value;
				gsmVoiceMessage.update();
			}
			else
			{
				gsmVoiceMessage.status = 2;
				gsmVoiceMessage.update();
				if(gsmVoiceMessageResponse != null)
				{
					// The failure notification is posted only when the server answered, and it
					// carries the server's description.
					NotificationCenter.getInstance().postNotificationName(NotificationCenter.didFailedMiniCall, gsmVoiceMessageResponse.description);
				}
			}
			return gsmVoiceMessageResponse;
		}

		@Override
		protected void onPostExecute(GSMVoiceMessageResponse gsmVoiceMessageResponse)
		{
			for(int i = 0; i < gsmVoiceMessageController.gsmVoiceMessageListeners.size(); i++)
			{
				gsmVoiceMessageController.gsmVoiceMessageListeners.get(i).onReceiveGSMVoiceMessageResponse(gsmVoiceMessage);
			}
		}
	}
}
