/*
 * Shows a video message's details. It builds the base sheet, sends the save link to the base
 * handler, and loads the preview image from the media's second local path with a placeholder.
 */
package com.mitevan.view.NewMessageDetails;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.ImageLoader;
import com.mitevan.view.BlaBlaHome;

public class VideoMessageDetails extends MessageDetailsBaseClass {

    ImageView videoImage;
    Drawable placeHolderBitmap;
    String videoPath;
    TextView save;
    Bitmap bmThumbnail;

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // Fetched before the base setup; only the load call below uses it.
        placeHolderBitmap = BlaBlaHome.getImageManager().getDrawable(R.drawable.image_place_holder);
        //setView
        super.setupDialog(dialog, style);
        inflateView(R.layout.message_details_video, dialog);
        save = (TextView) contentView.findViewById(R.id.save);
        save.setOnClickListener(this);
        videoImage = (ImageView) contentView.findViewById(R.id.video_image);
        // mediaContent must be non-null here, since nothing checks it before this load.
        ImageLoader.loadImage(message.mediaContent.secondLocalLocation, message.mediaContent, videoImage, placeHolderBitmap, true, 3, chatFragment);
    }

}
