/*
 * Runs file uploads and downloads against HTTP endpoints, each on its own new thread, and reports
 * through callback interfaces. getInstance returns one shared instance held by Loader. Uploads
 * send a multipart POST with a nonce, the username and a hash over the nonce and password.
 * Authenticated downloads POST the same credentials plus the file path and stream the reply to
 * disk. Transfers in flight are kept in two maps, so cancelUpload and cancelConnection can
 * disconnect them from another thread. Callbacks run on the worker threads, not the UI thread.
 */
package com.mitevan.controller;

import android.os.Build;
import android.os.Parcelable;

import com.mitevan.model.UserProfile;
import com.mitevan.data.api.model.FileResponse;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.utilities.Utils;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class NewFileController {

	private final String uploadFileURL = "/uploadFileNew.php";
	private final String DownloadFileURL = "/downloadFileAndroid.php";
	public static final String ExceptionTag = "FileController , Exception==> ";

	/**
	 * Open download connections, keyed by downloadPath from its first slash onward;
	 * cancelConnection must use the same key.
	 */
	HashMap<String, ConnectionClass> connectionHashmap;
	/**
	 * Active upload clients, keyed by actPath from its last slash onward, e.g. "/sdcard/x/a.jpg"
	 * gives "/a.jpg"; cancelUpload must pass that form.
	 */
	HashMap<String, HttpMultipartClient> uploadingHashMap;

	private NewFileController() {
		connectionHashmap = new HashMap<String, NewFileController.ConnectionClass>();
		uploadingHashMap = new HashMap<String, HttpMultipartClient>();
	}

	public static synchronized NewFileController getInstance() {
		return Loader.INSTANCE;
	}

	/**
	 * Upload callback; onFailed only logs unless a subclass overrides it.
	 */
	public static abstract class UploadResponse implements Serializable {
		public abstract void onSuccess(FileResponse response);

		public void onFailed(String failedString) {
			Log.normal(failedString);
		}
	}

	public static abstract class TestResponse implements Parcelable {

		public abstract void onSuccess(FileResponse response);

		public void onFailed(String failedString) {
			Log.normal(failedString);

		}
	}

	public interface DownloadResponse {
		public void onSuccess(String filePath);

		public void onFailed(String failedString);

	}

	/**
	 * The synchronized lock covers only starting the thread, so several uploads can run at once.
	 * uploadResponse is called on every path, including the exception path, so it must not be
	 * null; progressListner may be null.
	 */
	public synchronized void uploadFile(final String fileLocation, final String fileType, final String actPath, final UploadResponse uploadResponse, final OnProgress progressListner) {

		new Thread(new Runnable() {
			@Override
			public void run() {

				HttpMultipartClient httpMultipartClient = new HttpMultipartClient(new HttpMultipartClient.PublishProgressListener() {

					@Override
					public void publishProgress(int bytesUploaded, long totalBytes, long totalBytesUploaded) {
						if (progressListner != null)
							progressListner.onProgress(bytesUploaded, totalBytes, totalBytesUploaded);

					}
				}, "fileserver.example", uploadFileURL, 80);
				try {

					// Registered before sending so cancelUpload can disconnect it mid-transfer. An
					// actPath with no slash makes substring(-1) throw, which ends in
					// onFailed("Failed").
					uploadingHashMap.put(actPath.substring(actPath.lastIndexOf("/")), httpMultipartClient);
					String username = UserProfile.loggedInAccount.userNumber;
					FileInputStream fileInputStream = new FileInputStream(fileLocation);
					File file = new File(fileLocation);
					URLEncoder.encode(fileLocation, "UTF-8");

					httpMultipartClient.addFile(file.getName(), fileInputStream, (int) file.length());
					httpMultipartClient.setRequestMethod("POST");

					// A new six-character nonce for each request; the server receives the nonce
					// and Utils.sha1 of nonce, colon and password, not the password itself.
					String nonce = Utils.randomString(6);
					/* * * * Adding Fields to the request */

					httpMultipartClient.addField("nonce", nonce);

					httpMultipartClient.addField("username", username);
					String hashedPassword = Utils.sha1(nonce + ":" + UserProfile.loggedInAccount.password);
					httpMultipartClient.addField("hashedPassword", hashedPassword);
					httpMultipartClient.addField("fileType", fileType);

					httpMultipartClient.send();

					String response = null;

					response = httpMultipartClient.getResponseMessage();

					Gson gson = new Gson();
					Log.normal("Ahoooooo==>  " + response);
					// The reply body is parsed as JSON into FileResponse. A responseCode of "0"
					// means success; any other code hands responseMessage to onFailed.
					FileResponse sendFileResponse = gson.fromJson(response, FileResponse.class);

					Log.normal("We are heeeeeeeeeere now");

					if (sendFileResponse.responseCode.equals("0")) {
						uploadResponse.onSuccess(sendFileResponse);
					} else
						uploadResponse.onFailed(sendFileResponse.responseMessage);

					uploadingHashMap.remove(actPath.substring(actPath.lastIndexOf("/")));

				} catch (Exception e) {
					Log.exception(e);
					uploadResponse.onFailed("Failed");
				}

			}
		}).start();

	}

	/**
	 * Streams the file named by downloadPath from domain into file. The lock only covers starting
	 * the thread. On failure, file is deleted and onFailed is called; downloadResponse and
	 * progressListner may be null.
	 */
	public synchronized void downloadFile(final String domain, final String downloadPath, final File file, final String size, final DownloadResponse downloadResponse, final OnProgress progressListner) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection urlConnection = null;
				BufferedOutputStream os = null;
				try {
					URL url = new URL("http://" + domain + DownloadFileURL);
					ConnectionClass connectionClass = new ConnectionClass();
					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestMethod("POST");
					urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

					// "Connection: close" is sent only on SDK versions above 13, so those
					// connections are not reused after the body is read.
					if (android.os.Build.VERSION.SDK != null && android.os.Build.VERSION.SDK_INT > 13)
						urlConnection.setRequestProperty("Connection", "close");

					String usrname = UserProfile.loggedInAccount.userNumber;
					String nonce = Utils.randomString(6);
					String hashedPassword = Utils.sha1(nonce + ":" + UserProfile.loggedInAccount.password);
					// Every value is URL-encoded, so the body is ASCII and its byte length below
					// equals its character count.
					String urlParameters = "nonce=" + URLEncoder.encode(nonce, "UTF-8") + "&username=" + URLEncoder.encode(usrname, "UTF-8") + "&hashedPassword=" + URLEncoder.encode(hashedPassword, "UTF-8") + "&fileURL=" + URLEncoder.encode(downloadPath, "UTF-8");

					urlConnection.setRequestProperty("Content-Length", "" + Integer.toString(urlParameters.getBytes().length));
					urlConnection.setUseCaches(false);
					urlConnection.setDoInput(true);
					urlConnection.setDoOutput(true);

					DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
					wr.writeBytes(urlParameters);
					wr.flush();
					wr.close();

					os = new BufferedOutputStream(new FileOutputStream(file));

					InputStream is = urlConnection.getInputStream();

					connectionClass.httpConnection = urlConnection;

					// Registered only after the response stream opens, so a cancel before then
					// finds nothing. Example key: "files/a/b.jpg" gives "/a/b.jpg". A path with no
					// slash throws and takes the failure branch.
					connectionHashmap.put(downloadPath.substring(downloadPath.indexOf("/")), connectionClass);

					int current = 0;
					long totalBytesDownloaded = 0;
					byte data[] = new byte[8192];
					long length = 0;
					// size is a decimal string and may be the text "null". A missing or unparsable
					// size leaves length at 0, which turns off progress reports.
					if (size != null && !size.equals("") && !size.equals("null"))
						try {
							length = (long) (Double.parseDouble(size));
						} catch (Exception e) {
						}

					boolean failed = false;
					// read returns -1 at end of stream, which ends the loop; each chunk is at most
					// 8192 bytes.
					while ((current = is.read(data)) > 0) {

						// Only the first chunk is checked. A body starting with "error" counts as
						// a server error, so the partial file is deleted and onFailed is called
						// instead of onSuccess.
						if (totalBytesDownloaded == 0 && new String(data).startsWith("error")) {
							updateFileFailed(file);
							if (downloadResponse != null)
								downloadResponse.onFailed("error while downloading");
							failed = true;
							break;

						} else {
							totalBytesDownloaded += current;
							os.write(data, 0, current);
						}
						if (length != 0) {
							// Integer division gives a whole ratio, not a percentage: 8192 of
							// 10000 bytes gives 0 and all 10000 gives 1. The raw byte counts are
							// passed alongside it.
							int downloadProgress = (int) (totalBytesDownloaded / length);
							if (progressListner != null)
								progressListner.onProgress(downloadProgress, length, totalBytesDownloaded);

						}

					}

					is.close();
					os.close();

					if (!failed && downloadResponse != null)
						downloadResponse.onSuccess(file.getPath());

					// Drops the cancel handle once the stream has been fully read and the callback
					// has run.
					connectionHashmap.remove(downloadPath.substring(downloadPath.indexOf("/")));

				} catch (Exception ex) {
					Log.normal("Failed Download File", file.getAbsolutePath());
					if (os != null)
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					if (urlConnection != null)
						urlConnection.disconnect();
					updateFileFailed(file);
					Log.exception(ex);
					if (downloadResponse != null)
						downloadResponse.onFailed(ex.getMessage());

				}
			}
		}).start();

	}

	/**
	 * Fetches a full URL with a plain request and saves the body to file, with no credentials and
	 * no progress calls. A null or "empty" domain returns at once and calls nothing.
	 */
	public synchronized void downloadNormalFile(final String domain, final File file, final DownloadResponse downloadResponse, final OnProgress progressListner) {
		if (domain == null || domain.equals("empty"))
			return;
		new Thread(new Runnable() {

			@Override
			public void run() {

				HttpURLConnection urlConnection = null;
				BufferedOutputStream os = null;
				try {
					URL url = new URL(domain);
					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.connect();

					// An unknown or zero Content-Length (-1 or 0) skips the transfer and calls
					// onFailed("failed") without creating file.
					if (urlConnection.getContentLength() > 0) {
						os = new BufferedOutputStream(new FileOutputStream(file));

						InputStream is = urlConnection.getInputStream();

						int current = 0;
						long totalBytesDownloaded = 0;
						byte data[] = new byte[8192];

						boolean failed = false;
						while ((current = is.read(data)) > 0) {
							if (totalBytesDownloaded == 0 && new String(data).startsWith("error")) {
								updateFileFailed(file);
								if (downloadResponse != null)
									downloadResponse.onFailed("error while downloading");

								failed = true;
								break;

							} else {
								totalBytesDownloaded += current;
								os.write(data, 0, current);
							}

						}

						is.close();
						os.close();

						if (!failed && downloadResponse != null)
							downloadResponse.onSuccess(file.getPath());
					} else {
						if (downloadResponse != null)
							downloadResponse.onFailed("failed");
					}

				} catch (Exception ex) {
					Log.normal("Failed Download File", file.getAbsolutePath());
					if (os != null)
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					if (urlConnection != null)
						urlConnection.disconnect();

					Log.exception(ex);
					if (downloadResponse != null)
						downloadResponse.onFailed(ex.getMessage());

				}
			}
		}).start();

	}

	public static interface OnProgress {
		public abstract void onProgress(int progress, long total, long currentCount);
	}

	/**
	 * Removes a partial or rejected download so no truncated copy is left; a null or missing file
	 * is ignored.
	 */
	private static void updateFileFailed(File file) {
		if (file != null && file.exists())
			file.delete();
	}

	/**
	 * Holder class: INSTANCE is built the first time getInstance touches Loader, and class
	 * initialisation guarantees this happens once.
	 */
	private static class Loader {
		private static final NewFileController INSTANCE = new NewFileController();
	}

	/**
	 * Stores length and bytes so far in FilesController.progressFilesValues under
	 * downloadProgress. It then posts didReceivedProgress with jidExtra, downloadProgress and
	 * downloadProgressObjectKey for observers.
	 */
	public static void publishProgress(int downloadProgress, long length, String jidExtra, int downloadProgressObjectKey, long totalBytesDownloaded) {
		FilesController.progressFilesValues.put(downloadProgress, new FilesController.ProgressStruct(length, totalBytesDownloaded));
		NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedProgress, jidExtra, downloadProgress, downloadProgressObjectKey);
	}

	/**
	 * Looks up the connection on the caller's thread but disconnects on a new one, so the network
	 * close never blocks the caller; an unknown key does nothing.
	 */
	public void cancelConnection(String downloadPath) {
		try {
			final ConnectionClass connection = connectionHashmap.get(downloadPath);

			Thread th = new Thread(new Runnable() {

				@Override
				public void run() {
					if (connection != null && connection.httpConnection != null)
						connection.httpConnection.disconnect();
				}
			});
			th.start();
		} catch (Exception cancelException) {
			Log.exception(cancelException);
		}
	}

	/**
	 * Both the lookup and the disconnect run on a new thread; fileLocation must match the
	 * last-slash key used by uploadFile, or nothing is found.
	 */
	public void cancelUpload(final String fileLocation) {


		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HttpMultipartClient httpMultipartClient = uploadingHashMap.get(fileLocation);

					if (httpMultipartClient != null) {
						httpMultipartClient.disconnect();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		th.start();
	}

	/**
	 * Holder stored for each download; cancelConnection reads only httpConnection.
	 */
	public class ConnectionClass {
		public boolean isCancelled = false;
		public HttpURLConnection httpConnection;
	}

}
