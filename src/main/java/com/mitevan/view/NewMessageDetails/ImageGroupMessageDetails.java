/*
 * Variant of the group message details sheet for image messages, with a Save button handled by the
 * base onClick. It prefers the full-size local file and falls back to the local thumbnail; with
 * neither, the image view keeps what the layout gives it.
 */
package com.mitevan.view.NewMessageDetails;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.view.BlaBlaHome;

public class ImageGroupMessageDetails extends GroupMessageDetailsBaseClass{
	boolean largeDownloaded,thumbDownloaded;
	Drawable placeHolderBitmap;
    ImageView image;
	TextView  save;
	@Override
	public void setupDialog(Dialog dialog, int style) {
		super.setupDialog(dialog, style);
		inflateView(R.layout.group_image_message_details, dialog);
		// A location counts as downloaded only when it is non-null and non-empty.
		thumbDownloaded  = message.mediaContent.secondLocalLocation != null && !message.mediaContent.secondLocalLocation.equals("");
		largeDownloaded = message.mediaContent.firstLocalLocation != null && !message.mediaContent.firstLocalLocation.equals("");
		placeHolderBitmap = BlaBlaHome.getImageManager().getDrawable(R.drawable.image_place_holder);
		save = (TextView)contentView.findViewById(R.id.save);
		save.setOnClickListener(this);
		image = (ImageView)contentView.findViewById(R.id.image);
		if(largeDownloaded){
			// The full-size path is prefixed with FilesController.sdCardDirectory and loaded
			// without the thumbnail flag, while the thumbnail path is passed as stored.
			ImageLoader.loadImage(FilesController.sdCardDirectory + message.mediaContent.firstLocalLocation, message.mediaContent, image, placeHolderBitmap, false,0,chatFragment);
		}else if (thumbDownloaded){
			ImageLoader.loadImage(message.mediaContent.secondLocalLocation, message.mediaContent, image, placeHolderBitmap, true,3,chatFragment);
		}
	}

}
