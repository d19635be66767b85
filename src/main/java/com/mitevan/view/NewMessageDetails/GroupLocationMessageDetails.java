/*
 * Builds the details dialog for a group location message. It inflates the location layout, sets
 * this class as the route label's click listener, and shows the map image. A local image is loaded
 * when one exists, and a placeholder is shown when the message has no media.
 */
package com.mitevan.view.NewMessageDetails;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.ImageLoader;
import com.mitevan.view.BlaBlaHome;

import java.io.File;

public class GroupLocationMessageDetails extends GroupMessageDetailsBaseClass {

    ImageView image;
    TextView route;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // The base setup runs first, and inflateView must run before the lookups below, which read
        // contentView.
        super.setupDialog(dialog, style);
        inflateView(R.layout.location_group_message_details, dialog);

        route = (TextView)contentView.findViewById(R.id.route);
        route.setOnClickListener(this);

        image = (ImageView)contentView.findViewById(R.id.location_image);
        // Three cases: media with a local path loads that file; no media shows the placeholder;
        // media without a local path leaves the image untouched.
        if(message.mediaContent != null && message.mediaContent.secondLocalLocation != null)
            ImageLoader.loadImage(File.separator + message.mediaContent.secondLocalLocation, message.mediaContent, image , BlaBlaHome.getImageManager().getDrawable(R.drawable.location_place_holder), true , 0, chatFragment);
        else if (message.mediaContent == null)
            image.setImageResource(R.drawable.location_place_holder);
    }

}
