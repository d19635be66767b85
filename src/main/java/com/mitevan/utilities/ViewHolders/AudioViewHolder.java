/*
 * Groups public references to the widgets of one audio row, including a DiscreteSeekBar and a
 * ProgressBar, with no behavior of its own.
 */
package com.mitevan.utilities.ViewHolders;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.utilities.SeekbarComponents.DiscreteSeekBar;

public class AudioViewHolder {
    public ImageView recordedMessage, audioBtnController;
    public ImageView senderImage;
    public ProgressBar progressBar;
    public DiscreteSeekBar audioSeekBar;
    public TextView memberName, audioBubble, duration, audioDate;
    public RelativeLayout audioLayout;
    /**
     * A plain int, so it reads zero until something assigns it.
     */
    public int position;
}
