/*
 * Static helpers for Android toasts. The displayToast overloads wrap Toast.makeText, optionally
 * adding gravity or gravity with an offset. displayNotificationToast inflates a custom layout
 * showing a contact's picture, name, status message and presence icon. getPresenceBitmap turns a
 * presence code into the bitmap used for that icon.
 */
package com.mitevan.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevan.R;
import com.mitevan.model.Contact;

public class QuickToast {

    public static void displayToast(Context c, String text, int duration) {
        Toast.makeText(c, text, duration).show();
    }

    public static void displayToast(Context c, int id, int duration) {
        Toast.makeText(c, id, duration).show();
    }

    public static void displayToast(Context c, String text, int duration,
            int gravity) {
        Toast t = Toast.makeText(c, text, duration);
        t.setGravity(gravity, 0, 0);
        t.show();
    }

    public static void displayToast(Context c, String text, int duration,
            int gravity, int[] offset) {
        Toast t = Toast.makeText(c, text, duration);
        // offset must hold at least two values: [0] is the x offset and [1] the y offset.
        t.setGravity(gravity, offset[0], offset[1]);
        t.show();
    }

    /**
     * Shows the contact's name and picture; the unknown picture stays until theirs loads.
     */
    public static void displayNotificationToast(Context c, 
            Contact contact) {

        View view = LayoutInflater.from(c).inflate(R.layout.toast_notification,
                null);
        ImageView civ = (ImageView) view.findViewById(R.id.n_contact_picture);
        civ.setImageResource(R.drawable.picture_unknown);
        // The stored picture is loaded only when both the file and its secondLocalLocation are
        // non-null; the current placeholder drawable is passed to ImageLoader.
        if (contact.file != null && contact.file.secondLocalLocation != null)
            ImageLoader.loadImage(contact.file.secondLocalLocation, contact.file, civ, civ.getDrawable(), true, 0, c);

        TextView t = (TextView) view.findViewById(R.id.n_contact_name);
        t.setText(contact.getName());

        TextView contactStatusMessage = (TextView) view
                .findViewById(R.id.n_contactMsg);
        contactStatusMessage.setText(contact.getStatusMessage());
        ImageView presenceIcon = (ImageView) view
                .findViewById(R.id.n_presenceIcon);
        presenceIcon.setImageBitmap(getPresenceBitmap(contact.presence,c));
        presenceIcon.setVisibility(View.VISIBLE);

        Toast toast = new Toast(c);
        toast.setGravity(4, 50, 50);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

    /**
     * Presence 0 gives online, 1 idle and 2 busy; 3 and any other value give offline. Each
     * drawable is cast to BitmapDrawable, so a drawable of another kind throws ClassCastException.
     */
    public static Bitmap getPresenceBitmap(int presence, Context c) {
        Bitmap myBitmap;

        switch (presence) {
        case 0: {
            Drawable myDrawable = c.getResources().getDrawable(
                    R.drawable.online);
            myBitmap = ((BitmapDrawable) myDrawable).getBitmap();
            break;
        }
        case 1: {
            Drawable myDrawable = c.getResources().getDrawable(R.drawable.idle);
            myBitmap = ((BitmapDrawable) myDrawable).getBitmap();
            break;
        }
        case 2: {
            Drawable myDrawable = c.getResources().getDrawable(R.drawable.busy);
            myBitmap = ((BitmapDrawable) myDrawable).getBitmap();
            break;
        }
        case 3: {
            Drawable myDrawable = c.getResources().getDrawable(
                    R.drawable.offline);
            myBitmap = ((BitmapDrawable) myDrawable).getBitmap();
            break;
        }
        default: {
            Drawable myDrawable = c.getResources().getDrawable(
                    R.drawable.offline);
            myBitmap = ((BitmapDrawable) myDrawable).getBitmap();
            break;
        }
        }
        return myBitmap;
    }

}
