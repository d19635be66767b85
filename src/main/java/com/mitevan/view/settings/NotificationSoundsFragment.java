/*
 * A settings screen lets the user choose the tone for messages or calls. newInstance packs the
 * sound type and current tone into arguments, which onCreate reads back. onResume rebuilds the
 * list, with the app's own tone first and device tones from RingtoneManager after it, and hands it
 * to the adapter. A first tap on a row selects and previews it through one shared MediaPlayer.
 * Tapping the already selected row saves it to preferences for the chosen type and leaves the
 * screen.
 */
package com.mitevan.view.Settings;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.NotificationHandler;
import com.mitevan.utilities.BlaBlaPreferences;
import com.mitevan.view.BaseFragment;
import com.mitevan.view.RecyclerViewActions;
import com.mitevan.view.Settings.NotificationSoundsAdapter.Sounds;

import java.io.IOException;
import java.util.ArrayList;

public class NotificationSoundsFragment extends BaseFragment implements View.OnClickListener, RecyclerViewActions {

    public static final String tag = "NotificationSoundsFragment";
    TextView soundTitle, defaultSound;
    AppCompatImageView doneIcon;
    View item;
    RecyclerView list;
    View tool_bar;
    TextView toolbar_middle_title;
    /**
     * sounds is scratch space for getSoundsList, selectedSound is the row being previewed, and
     * blablaTone is the app's own entry at index 0.
     */
    public Sounds sounds, selectedSound, blablaTone;
    ImageView back;
    RecyclerViewActions recyclerViewActions;
    public SoundType soundType;
    /**
     * The current tone URL from the arguments; the adapter compares each row's soundUrl with it to
     * place the checkmark.
     */
    public String defaultTone;
    MediaPlayer mediaPlayer;
    NotificationSoundsAdapter adapter;
    LinearLayoutManager layoutManager;
    Context context;

    public ArrayList<Sounds> soundsList = new ArrayList<>();

    public static NotificationSoundsFragment newInstance(SoundType soundType, String defaultTone) {
        Bundle b = new Bundle();
        // Stored by ordinal and mapped back with values() in onCreate, so reordering SoundType
        // changes how saved arguments are read.
        b.putInt("soundType", soundType.ordinal());
        b.putString("defaultTone", defaultTone);

        NotificationSoundsFragment notificationSoundsFragment = new NotificationSoundsFragment();
        notificationSoundsFragment.setArguments(b);
        return notificationSoundsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaPlayer = new MediaPlayer();
        // Needs the arguments bundle, so the fragment must be built through newInstance.
        soundType = SoundType.values()[getArguments().getInt("soundType")];
        defaultTone = getArguments().getString("defaultTone");

    }

    @Override
    public void onDestroy() {
        // release frees the player, and setting it to null makes listItemOnClick create a new one
        // if needed.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notification_sounds_list, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        sounds = new Sounds();
        init(view);
        initialize(view);


        if (soundType == SoundType.NOTIFICATION)
            toolbar_middle_title.setText(getString(R.string.notification_sounds));
        else
            toolbar_middle_title.setText(getString(R.string.ring_tone));

    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilt on each resume from new Sounds objects, so the highlight is lost. The match in
        // listItemOnClick is by soundUrl, so tapping the old selection still confirms it.
        adapter.setData(getSoundsList());
        adapter.notifyDataSetChanged();
    }


    @Override
    public void listItemOnClick(View v, int position, boolean longClick, Object item, int code1) {

        Sounds clickedSound = adapter.getItem(position);
        // A second tap on the same URL confirms the choice. For example, tapping row 2 previews
        // and highlights it, and tapping row 2 again saves it and closes the screen.
        if (selectedSound != null && selectedSound.soundUrl.equals(clickedSound.soundUrl)) {
            selectedSound.isNotificationTone = true;
            if (soundType == SoundType.NOTIFICATION) {
                BlaBlaPreferences.getInstance().setMessageTone(selectedSound.soundUrl,selectedSound.soundTitle);
                // On API 26 and later a channel's sound cannot be changed after creation, so the
                // chat channel is removed and the channels are created again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationHandler.removeChannel(NotificationHandler.CHATTING_CHANNEL_ID);
                    NotificationHandler.createChannels();
                }
            } else {
                BlaBlaPreferences.getInstance().setCallTone(selectedSound.soundUrl,selectedSound.soundTitle);
            }
            onBackPressed();
        } else {
            // The old highlight is cleared before the new one is set, so only one row is marked.
            if (selectedSound != null)
                selectedSound.isSelected = false;
            selectedSound = adapter.getItem(position);
            selectedSound.isSelected = true;
            adapter.notifyDataSetChanged();

            try {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                Uri myUri = Uri.parse(selectedSound.soundUrl);
                // Stopping and then resetting returns the player to idle, which setDataSource
                // requires after a previous preview.
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(getActivity(), myUri);
                // prepare loads the tone synchronously on the calling thread; only IOException is
                // caught here.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean onLongClick(View v, int position) {
        return false;
    }

    public enum SoundType {
        CALL, NOTIFICATION
    }

    public void init(View view) {
        tool_bar = getActivity().getLayoutInflater().inflate(R.layout.toolbar_notification_sounds, null);
        toolbar_middle_title = (TextView) view.findViewById(R.id.toolbar_middle_title);

        back = (ImageView) view.findViewById(R.id.back);
        back.setOnClickListener(this);

        list = (RecyclerView) view.findViewById(R.id.recyclerSounds);
        list.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);
        list.setItemAnimator(new DefaultItemAnimator());

        adapter = new NotificationSoundsAdapter(this, context, this);
        list.setAdapter(adapter);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    public String getTagText() {
        return NotificationSoundsFragment.tag;
    }

    public void onEmojiLoaded() {

    }

    @Override
    public boolean onBackPressed() {
        // Stops any preview so the tone does not keep playing after the screen closes.
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
        hostActivityInterface.popBackStack();
        return true;
    }

    private void initialize(View view) {
        item = getActivity().getLayoutInflater().inflate(R.layout.notification_sounds_item, null);
        soundTitle = (TextView) item.findViewById(R.id.soundTitle);
        defaultSound = (TextView) item.findViewById(R.id.defaultSound);
        doneIcon = (AppCompatImageView) item.findViewById(R.id.doneIcon);
        doneIcon.setVisibility(View.GONE);
    }

    public ArrayList<Sounds> getSoundsList() {
        // rebuilt on every resume, so start from an empty list
        soundsList.clear();
        // setType must be called before getCursor so the cursor lists only the requested kind of
        // tone.
        RingtoneManager manager = new RingtoneManager(getActivity());
        blablaTone = new Sounds();
        if (soundType == SoundType.NOTIFICATION) {
            manager.setType(RingtoneManager.TYPE_NOTIFICATION);
            // The app's own tone is always added first, which is the row the adapter labels
            // "default".
            blablaTone.soundUrl = "android.resource://com.mitevan/raw/blabla";
            blablaTone.soundTitle = "BlaBla Message";
        } else {
            manager.setType(RingtoneManager.TYPE_RINGTONE);
            blablaTone.soundUrl = "android.resource://com.mitevan/raw/incoming_call";
            blablaTone.soundTitle = "BlaBla Call";
        }
        soundsList.add(blablaTone);
        Cursor cursor = manager.getCursor();

        while (cursor.moveToNext()) {
            sounds = new Sounds();
            sounds.soundTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            sounds.soundID = cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
            String notificationUrl = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
            // For an ID of 42 the URL is the URI column value followed by /42.
            sounds.soundUrl = notificationUrl + "/" + sounds.soundID;
            soundsList.add(sounds);
        }

        // Returns the shared field; the adapter copies it, so the next clear does not empty the
        // adapter's rows.
        return soundsList;
    }

}
