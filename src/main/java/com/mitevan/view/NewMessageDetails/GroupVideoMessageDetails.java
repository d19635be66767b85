/*
 * Variant of the group message details sheet for video messages, adding a preview image and a Save
 * button that the base onClick passes to chatFragment.saveFile.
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

public class GroupVideoMessageDetails extends GroupMessageDetailsBaseClass{
	Drawable placeHolderBitmap;
	TextView  save;
	ImageView videoImage;
	Bitmap bmThumbnail;
	String videoPath;
	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}
	@Override
	public void setupDialog(Dialog dialog, int style) {
		// Fetched before inflateView so the placeholder is ready when the preview load starts.
		placeHolderBitmap = BlaBlaHome.getImageManager().getDrawable(R.drawable.image_place_holder);
		super.setupDialog(dialog, style);
		inflateView(R.layout.group_video_message_details, dialog);
		save = (TextView)contentView.findViewById(R.id.save);
		save.setOnClickListener(this);
		videoImage = (ImageView)contentView.findViewById(R.id.video_image);
		// Loads the preview from the media's second local location with the thumbnail flag set;
		// chatFragment must already be set.
		ImageLoader.loadImage(message.mediaContent.secondLocalLocation, message.mediaContent,videoImage, placeHolderBitmap, true, 3,chatFragment);
	}
}
