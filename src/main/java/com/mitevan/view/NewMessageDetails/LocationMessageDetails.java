/*
 * Shows the details of a location message. It builds the shared details sheet, wires the route
 * link to the base click handler, and either loads a map preview from the second local path or
 * sets a placeholder.
 */
package com.mitevan.view.NewMessageDetails;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.ImageLoader;
import com.mitevan.view.BlaBlaHome;

import java.io.File;

public class LocationMessageDetails extends MessageDetailsBaseClass {

    TextView route;
    ImageView image;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        //setView
        super.setupDialog(dialog, style);
        inflateView(R.layout.message_details_location, dialog);
        route = (TextView) contentView.findViewById(R.id.route);
        route.setOnClickListener(this);

        image = (ImageView) contentView.findViewById(R.id.location_image);
        // When media exists but has no second path, neither branch runs and the view keeps its
        // layout image.
        if (message.mediaContent != null && message.mediaContent.secondLocalLocation != null) {
            ImageLoader.loadImage(File.separator + message.mediaContent.secondLocalLocation, message.mediaContent, image, BlaBlaHome.getImageManager().getDrawable(R.drawable.location_place_holder), true, 0, chatFragment);
        } else if (message.mediaContent == null) {
            image.setImageResource(R.drawable.location_place_holder);
        }

    }

}
