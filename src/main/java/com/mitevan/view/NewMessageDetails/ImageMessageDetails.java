/*
 * Shows the details of an image message in the shared bottom sheet. After the base setup and
 * layout inflation, it checks which local copies exist and loads the full image if there is one,
 * otherwise the thumbnail, with a placeholder drawable while loading. Its save link is handled by
 * the base click handler.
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

public class ImageMessageDetails extends MessageDetailsBaseClass {

    ImageView image;
    TextView save;
    Drawable placeHolderBitmap;
    boolean largeDownloaded;
    boolean thumbDownloaded;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        //setView
        super.setupDialog(dialog, style);
        inflateView(R.layout.message_details_image, dialog);
        // A copy counts as downloaded only when its path is non-null and non-empty. If neither
        // copy qualifies, nothing is loaded and the image view keeps what the layout gives it.
        thumbDownloaded = (message.mediaContent.secondLocalLocation != null) && (!message.mediaContent.secondLocalLocation.equals(""));
        largeDownloaded = (message.mediaContent.firstLocalLocation != null) && (!message.mediaContent.firstLocalLocation.equals(""));
        placeHolderBitmap = BlaBlaHome.getImageManager().getDrawable(R.drawable.image_place_holder);

        save = (TextView) contentView.findViewById(R.id.save);
        save.setOnClickListener(this);
        image = (ImageView) contentView.findViewById(R.id.image);
        if (largeDownloaded)
            ImageLoader.loadImage(FilesController.sdCardDirectory + message.mediaContent.firstLocalLocation, message.mediaContent, image, placeHolderBitmap, false, 0, chatFragment);
        else if (thumbDownloaded)
            ImageLoader.loadImage(message.mediaContent.secondLocalLocation, message.mediaContent, image, placeHolderBitmap, true, 3, chatFragment);
    }
}
