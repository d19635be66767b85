/*
 * Records microphone audio to a file that the caller then keeps or discards. startRecording
 * creates a fresh MediaRecorder writing to a new path under the voice-messages directory and
 * starts it. saveRecording or cancelRecording then releases it, and cancelRecording also deletes
 * the file. getMaxAmplitude reads the live recorder and gives 0 when none is held.
 */
package com.mitevan.controller;

import android.media.MediaRecorder;
import android.os.Build;

import com.mitevan.utilities.Log;

import java.io.File;

public class Recorder{

	public static final String ExceptionTag="recorder , Exception==> ";
	private MediaRecorder recorder=null;
	private int output_formats=MediaRecorder.OutputFormat.MPEG_4;
	String recordedFileBath=null; 
	
	public Recorder() {
		
	 }
	
	/**
	 * Any exception during setup is logged and reported as false. The field keeps the instance
	 * created here, so a later save or cancel still releases it.
	 */
	public boolean startRecording(String recordedForJid)
	{
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recordedFileBath=getFilename(recordedForJid);
			recorder.setOutputFile(recordedFileBath);
			
			// Below API level 10 the format becomes 3GPP with AMR-NB; otherwise MPEG-4 with AAC.
			if (Build.VERSION.SDK_INT < 10) { 
				
				output_formats=MediaRecorder.OutputFormat.THREE_GPP;
				recorder.setOutputFormat(output_formats);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			}else
			{
			 recorder.setOutputFormat(output_formats);
			 recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			}
			
	        // Fixed high bit rate and 44.1 kHz sampling rate
			recorder.setAudioEncodingBitRate(192000);
	        recorder.setAudioSamplingRate(44100);
	        
			recorder.prepare();
			recorder.start();
			return true;
		} catch (Exception e) {
			
			Log.exception(e);
			return false;
		}
	}
	
	public String saveRecording()
	{
		// Nulling the field after release makes repeated calls do nothing and makes
		// getMaxAmplitude return 0.
		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
		}
		
		// The path is returned even if no recorder was held, so it can be null or from an earlier
		// recording.
		return recordedFileBath;
	}
	
	public void cancelRecording()
	{
		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
		}
		
		if (recordedFileBath!=null) {
			File cancelRecordingFile=new File(recordedFileBath);
			if(cancelRecordingFile.exists())
				cancelRecordingFile.delete();
		}
	}
	
	private String getFilename(String recordedForJid)
	{	
		File blablaDirectory=new File(FilesController.sdCardDirectory+FilesController.BLABLA_PATH+FilesController.VOICE_MESSAGES_PATH);
		if(!blablaDirectory.exists())
			blablaDirectory.mkdirs();
	
		// The name is a random number below 100000, an underscore and the JID, so two recordings
		// for one JID collide only when the numbers match.
		File file=new File(blablaDirectory,(FilesController.random.nextInt(100000) +"_"+recordedForJid+".3gp"));
		return(file.getAbsolutePath());
	}
	public Integer getMaxAmplitude(){
		if(recorder!=null)
		return recorder.getMaxAmplitude();
		return Integer.valueOf(0);
	}
}
