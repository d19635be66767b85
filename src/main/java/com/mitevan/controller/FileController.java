/*
 * Uploads and downloads chat files over HTTP, each call on a new thread, and reports back through
 * the callback interfaces below. An upload sends a multipart form with the file and credentials to
 * the file server and parses the JSON reply into a FileResponse; responseCode "0" means success. A
 * download posts form-encoded credentials and the file URL, streams the body into the given local
 * file while reporting progress, and deletes the partial file on failure. Both build credentials
 * from the logged-in account the same way: a fresh six-character nonce plus the SHA-1 of nonce,
 * colon and password. Callbacks run on the worker thread, not the caller's.
 */
package com.mitevan.controller;

import com.mitevan.data.api.model.FileResponse;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.ServerConfig;
import com.mitevan.utilities.Utils;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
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

public class FileController {

    /**
     * Path on the file server; the host and port 80 are given to the multipart client separately.
     */
    private final String uploadFileURL = "/uploadFileNew.php";
    private final String DownloadFileURL = "/downloadFileAndroid.php";


    private FileController() {

    }

    /**
     * Returns the single instance held by Loader, which is created the first time Loader is
     * touched.
     */
    public synchronized static FileController getInstance() {
        return Loader.INSTANCE;
    }

    /**
     * Removes a partly written download so no truncated file stays at the target path; a null or
     * missing file is ignored.
     */
    private static void updateFileFailed(File file) {
        if (file != null && file.exists())
            file.delete();
    }

    /**
     * Returns at once and does the upload on a new thread; synchronized only covers starting that
     * thread, so several uploads can run at the same time.
     */
    public synchronized void uploadFile(String filePath, String fileType, FileController.UploadResponse fileResponse, FileController.OnProgress onProgress) {

        new Thread(() -> {
            // The client's total is dropped; callers only get the percentage and bytes read.
            HttpMultipartClient client = new HttpMultipartClient((percentage, total, bytesRead) -> {
                if (onProgress != null) {
                    onProgress.onProgress(percentage, bytesRead);
                }
            }, ServerConfig.FILE_SERVER, uploadFileURL, 80);

            try {
                String username = UserProfile.loggedInAccount.userNumber;
                FileInputStream fis = new FileInputStream(filePath);
                File file = new File(filePath);
                // The length is narrowed to int, so the size handed to the client is exact only up
                // to Integer.MAX_VALUE bytes.
                client.addFile(file.getName(), fis, (int) file.length());

                client.setRequestMethod();
                // The nonce goes in clear and the hash covers nonce:password, e.g. nonce "a1b2c3"
                // gives sha1("a1b2c3:" + password), so every request carries a different hash.
                String nonce = Utils.randomString(6);
                client.addField("nonce", nonce);
                client.addField("username", username);
                client.addField("hashedPassword", Utils.sha1(nonce + ":" + UserProfile.loggedInAccount.password));
                client.addField("fileType", fileType);

                client.send();

                Log.normal("Aho==>  " + client.getResponseMessage());
                Log.normal("We are here now");
                // An empty or malformed reply ends in the catch below, which reports only the
                // generic "Failed".
                FileResponse response = new Gson().fromJson(client.getResponseMessage(), FileResponse.class);
                if (response.responseCode.equals("0")) {
                    fileResponse.onSuccess(response);
                } else {
                    fileResponse.onFailed(response.responseMessage);
                }

            } catch (Exception e) {
                Log.exception(e);
                fileResponse.onFailed("Failed");
            }
        }).start();
    }

    /**
     * Returns at once and downloads on a new thread; fileSize is the expected byte count as text
     * and only drives the progress percentage.
     */
    public synchronized void downloadFile(String domain, String imageURL, File file, String fileSize, FileController.DownloadResponse downloadResponse, FileController.OnProgress onProgress) {
        new Thread(() -> {
            BufferedOutputStream objBufferedOutputStream = null;
            HttpURLConnection connection = null;
            try {
                // The host comes from the caller, not from ServerConfig, and the scheme is always
                // http.
                URL myURL = new URL("http://" + domain + DownloadFileURL);
                ConnectionClass connectionClass = new ConnectionClass();
                // Wrapped by Firebase Performance Monitoring so the request is recorded as network
                // traffic.
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myURL.openConnection());
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Connection", "close");
                String username = UserProfile.loggedInAccount.userNumber;
                String nonce = Utils.randomString(6);
                String hashedPassword = Utils.sha1(nonce + ":" + UserProfile.loggedInAccount.password);
                // With no file URL, nothing is sent and onFailed is called straight away.
                if (imageURL != null) {
                    // Build the form-encoded request body
                    String urlParameters = "nonce="
                        + URLEncoder.encode(nonce, "UTF-8");
                    urlParameters += "&" + "username="
                        + URLEncoder.encode(username, "UTF-8");
                    urlParameters += "&" + "hashedPassword="
                        + URLEncoder.encode(hashedPassword, "UTF-8");

                    urlParameters += "&" + "fileURL="
                        + URLEncoder.encode(imageURL, "UTF-8");
                    // Byte length in the default charset; the body is all URL-encoded ASCII, so it
                    // equals the character count.
                    connection.setRequestProperty("Content-Length", ""
                        + Integer.toString(urlParameters.getBytes().length));
                    connection.setUseCaches(false);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    // Send request
                    DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                    dos.writeBytes(urlParameters);
                    dos.flush();
                    dos.close();
                    objBufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
                    // Getting the input stream completes the request and waits for the reply
                    // headers.
                    InputStream inputStream = connection.getInputStream();
                    connectionClass.httpConnection = connection;
                    byte bytes[] = new byte[8192];
                    int c;
                    long totalRead = 0;
                    long current = 0;
                    long totalSize = 0;
                    // The size arrives as text that may be empty, "null" or decimal such as
                    // "2048.0". It is parsed through Double and truncated. If it is missing or
                    // cannot be parsed, it stays 0, which turns progress reports off.
                    if (fileSize != null && !fileSize.equals("") && !fileSize.equals("null")) {
                        try {
                            totalSize = (long) Double.parseDouble(fileSize);
                        } catch (Exception e) {
                            Log.exception(e);
                        }
                    }
                    while ((c = inputStream.read(bytes)) > 0) {
                        // A body that starts with "error" marks a server-side failure. Only the
                        // first chunk is checked, by turning the whole 8192-byte buffer into a
                        // string.
                        if (totalRead == 0 && new String(bytes).startsWith("error")) {
                            inputStream.close();
                            objBufferedOutputStream.close();
                            updateFileFailed(file);
                            if (downloadResponse != null) {
                                downloadResponse.onFailed("error while downloading");
                            }
                            return;
                        }
                        totalRead += c;
                        objBufferedOutputStream.write(bytes, 0, c);
                        if (totalSize != 0) {
                            // Whole-number percentage, e.g. 4096 of 16384 bytes gives 25; it goes
                            // past 100 if more bytes arrive than fileSize stated.
                            current = (totalRead * 100 / totalSize);
                            if (onProgress != null) {
                                onProgress.onProgress((int) current, totalRead);
                            }
                        }
                    }
                    inputStream.close();
                    objBufferedOutputStream.close();
                    if (downloadResponse != null) {
                        downloadResponse.onSuccess(file.getPath());
                    }
                } else {
                    downloadResponse.onFailed("No download image path");
                }
            } catch (Exception e) {
                // Any failure closes the output, drops the connection and deletes the partial
                // file, then reports the exception's message.
                Log.normal("Failed Download File", file.getAbsolutePath());
                if (objBufferedOutputStream != null) {
                    try {
                        objBufferedOutputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
                updateFileFailed(file);
                Log.exception(e);
                if (downloadResponse != null) {
                    downloadResponse.onFailed(e.getMessage());
                }
            }
        }).start();
    }

    public interface DownloadResponse {
        void onSuccess(String filePath);

        void onFailed(String errorMsg);
    }

    public interface OnProgress {
        void onProgress(int percentage, long bytesRead);
    }

    public static class ConnectionClass {
        HttpURLConnection httpConnection;
    }

    private static class Loader {
        private static final FileController INSTANCE = new FileController();
    }

    public static abstract class UploadResponse implements Serializable {
        public abstract void onSuccess(FileResponse response);

        public void onFailed(String error) {
            Log.normal(error);
        }
    }
}
