/*
 * Full-screen preview of a just-captured photo or video, letting the user send or discard it and
 * returning the outcome to the calling activity. The intent must carry "participant",
 * "previewType" and "contentPath"; image previews also read "angleToRotate" and "cameraScene". An
 * image is decoded from the app's private files, deleted there at once, rotated and kept in memory
 * until sent. Sending saves it as a JPEG in the external images folder and returns its relative
 * path. A video is shown as a thumbnail until played, and sending returns its original path. A
 * close-app task held by UserController is cancelled while the screen is started or resumed and
 * restarted on pause.
 */
package com.mitevan.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.VideoView;

import com.mitevan.R;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.UserController;
import com.mitevan.utilities.FloatingActionButtonComponents.ActionButton.FloatingActionButton;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.PhotoViewerControls.PhotoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CapturePreview extends BlaBlaActivity implements View.OnClickListener {

    /** The screen sets its own content. */
    @Override
    public int getLayoutRes() {
        return -1;
    }
    public static final String MethodTag = "ChatFragment , Method==> ";
    public static final String ExceptionTag = "ChatFragment , Exception==> ";
    public static final int IMAGE_PREVIEW = 1;
    public static final int VIDEO_PREVIEW = 2;
    String contentPath;
    int previewType;
    /**
     * Rotation in degrees from the "angleToRotate" extra, turned into the preview's matrix in
     * showCapturedImage.
     */
    int angelToRotate;
    VideoRecorder.CameraScene cameraScene;
    /**
     * Holds the rotated image from showCapturedImage until it is written out and recycled on send.
     */
    Bitmap capturedBitmap = null;
    VideoView videoView;
    ImageButton playVideo;
    PhotoView imagePreview;
    FloatingActionButton sendButton, cancelButton;
    String participant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.capture_preview);
        // Views are bound before the extras are read because both branches below use imagePreview
        // and playVideo at once.
        initializeView();
        participant = getIntent().getExtras().getString("participant");
        previewType = getIntent().getExtras().getInt("previewType");

        // Any value other than IMAGE_PREVIEW takes the video path, including a missing extra,
        // which getInt reads as 0.
        if (previewType == IMAGE_PREVIEW) {
            contentPath = getIntent().getExtras().getString("contentPath");
            angelToRotate = getIntent().getExtras().getInt("angleToRotate");
            cameraScene = (VideoRecorder.CameraScene) getIntent().getSerializableExtra("cameraScene");
            showCapturedImage();
        } else {
            contentPath = getIntent().getExtras().getString("contentPath");
            // MINI_KIND requests the small thumbnail size.
            Bitmap thumbNail = ThumbnailUtils.createVideoThumbnail(contentPath, MediaStore.Video.Thumbnails.MINI_KIND);
            imagePreview.setImageBitmap(thumbNail);
            playVideo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cancelled in both onStart and onResume and restarted in onPause, so the task is not
        // pending while this screen is in the foreground.
        UserController.getInstance().cancelCloseAppTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserController.getInstance().cancelCloseAppTask();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UserController.getInstance().startCloseAppTask();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void initializeView() {
        videoView = (VideoView) findViewById(R.id.videoViewPreview);
        imagePreview = (PhotoView) findViewById(R.id.imagePreview);
        cancelButton = (FloatingActionButton) findViewById(R.id.cancelButton);
        sendButton = (FloatingActionButton) findViewById(R.id.sendButton);
        playVideo = (ImageButton) findViewById(R.id.playVideo);
        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        playVideo.setOnClickListener(this);
    }

    public void showCapturedImage() {
        try {
            // openFileInput opens a file in the app's private files directory, so for images
            // contentPath must be a bare file name there, not a full path.
            FileInputStream is = openFileInput(contentPath);
            capturedBitmap = BitmapFactory.decodeStream(is);
            // The private copy is deleted right after decoding, so the decoded bitmap becomes the
            // image's only copy.
            deleteFile(contentPath);
            Matrix mat = new Matrix();
            // Examples: front camera at 0 rotates by -90 and at 180 by 90. Any other case adds 90,
            // so a back camera at 90 rotates by 180. At 270 the identity matrix is left, so the
            // image is not rotated.
            if (cameraScene == VideoRecorder.CameraScene.front && (angelToRotate == 180 || angelToRotate == 0)) {
                mat.setRotate(angelToRotate - 90);
            } else {
                if (angelToRotate != 270) {
                    mat.setRotate(angelToRotate + 90);
                }
            }
            // Builds a new rotated bitmap with filtering; at 90 or -90 the width and height swap.
            capturedBitmap = Bitmap.createBitmap(capturedBitmap, 0, 0, capturedBitmap.getWidth(), capturedBitmap.getHeight(), mat, true);
            is.close();
            imagePreview.setImageBitmap(capturedBitmap);
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelButton: {
                // Deletes the file at contentPath. For an image that name was already removed from
                // private storage by showCapturedImage.
                File cancelledFile = new File(contentPath);
                cancelledFile.delete();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
            break;
            case R.id.sendButton:
                try {
                    // The listener is removed first, so a second tap cannot save and finish twice
                    // while the file is written.
                    sendButton.setOnClickListener(null);
                    if (previewType == IMAGE_PREVIEW) {
                        File myDir = new File(FilesController.sdCardDirectory + FilesController.BLABLA_PATH + FilesController.IMAGES_PATH);
                        // Example name "rec-4821_" followed by the participant and ".jpg", using a
                        // random number below 10,000,000.
                        String fileName = "rec-" + FilesController.random.nextInt(10000000) + "_" + participant + ".jpg";
                        File file = new File(myDir, fileName);
                        FileOutputStream out = new FileOutputStream(file);
                        // Written at JPEG quality 100 into the external images folder.
                        capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                        // The view releases the bitmap before it is recycled, so it never draws
                        // recycled pixels.
                        imagePreview.setImageBitmap(null);
                        capturedBitmap.recycle();
                        // The returned path omits sdCardDirectory, so the caller gets it relative
                        // to that root.
                        String sendImage = FilesController.BLABLA_PATH + FilesController.IMAGES_PATH + File.separator + fileName;
                        Intent data = new Intent().putExtra("imagePath", sendImage);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    } else {
                        // Playback is stopped before the activity finishes.
                        if (videoView.isPlaying()) {
                            videoView.stopPlayback();
                        }
                        // The video is not copied; the caller gets the original path plus a flag
                        // marking it as coming from the recorder.
                        Intent data = new Intent().putExtra("fullPath", contentPath);
                        data.putExtra("fromRecorderAndVideo", true);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                } catch (Exception e) {
                    Log.exception(e);
                }

                break;
            case R.id.playVideo:
                // Swaps the thumbnail for the video view and plays contentPath with standard media
                // controls anchored to it.
                playVideo.setVisibility(View.GONE);
                imagePreview.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                MediaController mediaController = new MediaController(this);
                mediaController.setAnchorView(videoView);
                videoView.setMediaController(mediaController);
                Uri video = Uri.parse(contentPath);
                videoView.setVideoURI(video);
                videoView.start();
                break;
        }
    }

}
