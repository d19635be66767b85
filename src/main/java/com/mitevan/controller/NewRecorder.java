/*
 * Records voice messages for a ChatFragment through an omrecorder Recorder. startRecording chooses
 * a new .3gp file under FilesController's voice message directory and resumes the recorder.
 * saveRecording stops the recorder and returns the file path, while cancelRecording stops it and
 * deletes the file. The recorder field is cleared after each stop.
 */
package com.mitevan.controller;

import android.media.MediaRecorder;
import android.os.Build;

import com.mitevan.utilities.Log;
import com.mitevan.view.ChatFragment;

import java.io.File;

import omrecorder.Recorder;

public class NewRecorder {

	public static final String ExceptionTag = "recorder , Exception==> ";

	private Recorder recorder = null;
	private int output_formats = MediaRecorder.OutputFormat.MPEG_4;
	int encoded;
	File recordedFileBath = null;
	ChatFragment fragment;

	public NewRecorder(ChatFragment fragment) {
		this.fragment = fragment;

	}

	/**
	 * Returns false when any step throws, after logging the exception; the chosen path stays set
	 * even then.
	 */
	public boolean startRecording(String recordedForJid) {

		try {

			recordedFileBath = getFilename(recordedForJid);

			// SDK versions below 10 force output_formats and encoded to 1; newer ones set encoded
			// to 3 and keep MPEG_4.
			if (Build.VERSION.SDK_INT < 10) {
				output_formats = 1;
				encoded = 1;
			} else {
				encoded = 3;
			}

			recorder.resumeRecording();
			return true;
		} catch (Exception ex) {
			Log.exception(ex);
		}
		return false;
	}

	/**
	 * Stopping is skipped when no recorder is held, but the path is still returned, so
	 * startRecording must have set it first.
	 */
	public String saveRecording() {

		if (recorder != null) {
			recorder.stopRecording();
			recorder = null;
		}
		return recordedFileBath.getAbsolutePath();
	}

	private File getFilename(String recordedForJid) {
		File filepath = new File(FilesController.sdCardDirectory + FilesController.BLABLA_PATH + FilesController.VOICE_MESSAGES_PATH);

		if (!filepath.exists())
			filepath.mkdirs();

		// nextInt(100000) gives 0 to 99999, so a name looks like "4821_<jid>.3gp"; two recordings
		// for the same jid can share a name.
		return (new File(filepath, (FilesController.random.nextInt(100000) + "_" + recordedForJid + ".3gp")));
	}

	/**
	 * Unlike saveRecording, also deletes the recorded file when one exists.
	 */
	public void cancelRecording() {
		if (recorder != null) {
			recorder.stopRecording();
			recorder = null;
		}
		if (recordedFileBath != null && recordedFileBath.exists())
			recordedFileBath.delete();
	}

}
