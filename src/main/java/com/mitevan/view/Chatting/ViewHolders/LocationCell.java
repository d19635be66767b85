/*
 * Shows a shared map location as one chat bubble. inflateView picks the outgoing, single-incoming
 * or group-incoming layout, and the constructor finds the image, caption and loading views and
 * sizes the image to the adapter's media bubble dimensions. setMessage shows either the stored
 * snapshot or a placeholder with loading text. A tap on the image stops the fragment's media
 * player and lets the CellActionListener handle it first; otherwise the cell opens the coordinates
 * in the Google Maps app, with a web maps page as fallback. The listener is cast to ChatFragment,
 * so the cell expects to sit inside that fragment.
 */
package com.mitevan.view.Chatting.ViewHolders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.ImageLoader;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;
import com.mitevan.view.BlaBlaHome;
import com.mitevan.view.CellActionListener;
import com.mitevan.view.ChatFragment;
import com.mitevan.view.Chatting.ChatRecyclerAdapter;

import java.io.File;

/**
 * Holder For Location Cell
 */

public class LocationCell extends ChatViewHolder implements View.OnClickListener {

    /**
     * Stored here for onClick, which asks it to handle taps and also casts it to ChatFragment to
     * reach the media player, the participant name and the activity.
     */
    CellActionListener recyclerViewActions;
    public RoundedImageView location;
    public TextView location_caption;
    public TextView loadingText;
    public Context context;

    public static View inflateView(ViewGroup parent, int viewType) {
        // Any view type other than LOCATION_OUTGOING or LOCATION_INCOMING_SINGLE falls through to
        // the group layout. attachToRoot is false because the RecyclerView attaches the row
        // itself.
        if (viewType == ChatRecyclerAdapter.LOCATION_OUTGOING)
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.location_outgoing_chat, parent, false);
        else if(viewType == ChatRecyclerAdapter.LOCATION_INCOMING_SINGLE)
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.location_incoming_chat_single, parent, false);
        else
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.location_incoming_chat_group, parent, false);
    }

    /*
     * calling the holder and initializing local variables
     * */
    public LocationCell(View v, ViewHolderDirection direction, ViewHolderContent content, CellActionListener recyclerViewActions) {
        super(v, direction, content, recyclerViewActions);
        this.recyclerViewActions = recyclerViewActions;
        context = v.getContext();
        location = (RoundedImageView) v.findViewById(R.id.location);
        // The caption lives in the view with id last_bubble, the same id MessageCell uses for its
        // text bubble.
        location_caption = (TextView) v.findViewById(R.id.last_bubble);
        loadingText = (TextView) v.findViewById(R.id.loading_location);

        location.setOnClickListener(this);
        // The cell itself is passed as the long-click and touch listener, so those handlers come
        // from ChatViewHolder.
        location.setOnLongClickListener(this);
        location.setOnTouchListener(this);
        // Width and height are fixed once per holder from the adapter's shared media bubble size,
        // truncated to whole pixels by the int cast.
        AndroidUtilities.changeViewWidth(location, (int) ChatRecyclerAdapter.mediaBubbleWidth);
        AndroidUtilities.changeViewHeight(location, (int) ChatRecyclerAdapter.mediaBubbleHeight);
    }

    /*
     * Called in onBindViewHolder after linking the holder with the data
     * */
    @Override
    public void setMessage(XmppMessage xmppMessage) {
        // When mediaContent.secondLocalLocation holds a path, ImageLoader loads that snapshot into
        // the image, with the location placeholder drawable shown while it loads. Otherwise the
        // placeholder resource is set directly and the loading text is made visible.
        super.setMessage(xmppMessage);
        //string pattern
        //latitude,longitude


        if (xmppMessage.mediaContent != null && xmppMessage.mediaContent.secondLocalLocation != null) {
            // if location is downloaded

            ImageLoader.loadImage(File.separator + xmppMessage.mediaContent.secondLocalLocation, xmppMessage.mediaContent, location,
                    BlaBlaHome.getImageManager().getDrawable(R.drawable.location_place_holder), true, 0, context);
            // A message with mediaContent but no secondLocalLocation takes the placeholder branch
            // below, so nothing a previously bound message left in this recycled holder remains.
            loadingText.setVisibility(View.INVISIBLE);
            // mediaContent is known to be non-null in this branch, so its caption is used
            // directly.
            location_caption.setText(xmppMessage.mediaContent.caption);
        } else {
            // Downloading location

            location.setImageResource(R.drawable.location_place_holder);
            loadingText.setVisibility(View.VISIBLE);
            // mediaContent may be null here, so the caption is cleared to "" rather than read from
            // it.
            location_caption.setText(xmppMessage.mediaContent != null ? xmppMessage.mediaContent.caption : "");
        }
    }

    /*
     * Called when the user click on the item or on the mini button in the item
     * */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        //stop music

        ChatFragment chatFragment = (ChatFragment) recyclerViewActions;
        // Any playing media is stopped before the click is dispatched, even when the listener then
        // consumes the tap.
        chatFragment.stopMediaPlayer();

        // The listener gets the first chance. Only when it is null or returns false does the cell
        // open the map itself.
        if (recyclerViewActions == null || !recyclerViewActions.listItemOnClick(v, getLayoutPosition())) {
            if (v.getId() == R.id.location) {
                // firstLocalLocation is expected to hold "latitude,longitude". The text before the
                // first comma becomes latitude and the rest becomes longitude; for example
                // "30.05,31.24" gives "30.05" and "31.24".
                if (xmppMessage != null && xmppMessage.mediaContent != null && xmppMessage.mediaContent.firstLocalLocation != null) {

                    //extract latitude and longitude from location

                    String latitude = xmppMessage.mediaContent.firstLocalLocation.substring(0, xmppMessage.mediaContent.firstLocalLocation.indexOf(","));
                    String longitude = xmppMessage.mediaContent.firstLocalLocation.substring(xmppMessage.mediaContent.firstLocalLocation.indexOf(",") + 1, xmppMessage.mediaContent.firstLocalLocation.length());
                    // The chat participant's name becomes the marker label, placed in parentheses
                    // after the coordinates, with zoom level 15.
                    String label = chatFragment.participant.name;
                    try {
                        //open location on google maps (latitude , longitude (caption) )
                        String uriBegin = "http://maps.google.com/maps?q=" + latitude + "," + longitude + "(" + label + ")&z=15";
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(uriBegin));
                        // Setting the class name targets the Google Maps app directly. If that
                        // activity cannot be started, startActivity throws, for example
                        // ActivityNotFoundException, and the catch opens a web maps page instead.
                        intent2.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        chatFragment.getActivity().startActivity(intent2);
                    } catch (Exception e) {
                        // The fallback page uses the same coordinates, joined with "+" for the
                        // place and with "," plus "15z" for the view. No class is set, so the
                        // system picks the app.
                        String uriBegin = "https://www.google.com.eg/maps/place/" + latitude + "+" + longitude + "/@" + latitude + "," + longitude + ",15z";
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(uriBegin));
                        chatFragment.getActivity().startActivity(intent2);
                    }

                }
            }
        }
    }

}
