/*
 * Displays a chat sticker as an animated drawable on an ImageView. Each bind clears the image and
 * builds a key from FilesController.absolutePath and the message body. It then reuses the drawable
 * that ChatFragment.stickersImageCache holds for that key, or decodes the sticker's .gif file and
 * caches it. Because a cached drawable can back several rows, the holder registers its ImageView
 * with the drawable once, then sets it as the background and starts it.
 */
package com.mitevan.view.Chatting.ViewHolders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mitevan.R;
import com.mitevan.controller.FilesController;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.AnimatedFileDrawable;
import com.mitevan.view.BlaBlaApplication;
import com.mitevan.view.CellActionListener;
import com.mitevan.view.ChatFragment;
import com.mitevan.view.Chatting.ChatRecyclerAdapter;

import java.io.File;

public class StickerCell extends ChatViewHolder {

    Context context;
    ImageView stickerImage;
    AnimatedFileDrawable stickerDrawable;

    /**
     * Chooses the layout from viewType: STICKER_OUTGOING gives the outgoing layout,
     * STICKER_INCOMING_SINGLE the single-chat incoming one, and any other value the group incoming
     * one.
     */
    public static View inflateView(ViewGroup viewGroup,int viewType) {
        View view;
        if(viewType == ChatRecyclerAdapter.STICKER_OUTGOING)
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.sticker_outgoing_chat, viewGroup, false);
        else if(viewType == ChatRecyclerAdapter.STICKER_INCOMING_SINGLE )
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.sticker_incoming_chat_single, viewGroup, false);
        else
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.sticker_incoming_chat_group, viewGroup, false);


        return view;
    }


    public StickerCell(View itemView, ViewHolderDirection direction,ViewHolderContent content, CellActionListener viewActions) {
        super(itemView, direction,content, viewActions);
        this.context =itemView.getContext();
        // recyclerViewActions is not declared in this class, so this stores the listener in the
        // field inherited from ChatViewHolder.
        this.recyclerViewActions = viewActions;
        stickerImage = (ImageView)itemView.findViewById(R.id.sticker_image);

    }

    @Override
    public void setMessage(XmppMessage message) {
        super.setMessage(message);
        // Clearing both image and background first keeps a recycled row from showing the previous
        // sticker while the new one is resolved.
        stickerImage.setImageDrawable(null);
        stickerImage.setBackgroundDrawable(null);

        // Cache key for this sticker; with body "smile" it is absolutePath/smile, while the file
        // decoded below is "smile.gif" from the app's file directory.
        String stickerPath = FilesController.absolutePath + File.separator+message.body;


        if(ChatFragment.stickersImageCache!=null ) {
            stickerDrawable = (AnimatedFileDrawable) ChatFragment.stickersImageCache.getBitmapFromMemCache(stickerPath);
        }

        // On a cache miss the decoded drawable is stored under the same key, so later rows with
        // this body reuse it.
        if(stickerDrawable == null) {
            stickerDrawable = new AnimatedFileDrawable(BlaBlaApplication.getInstance().getApplicationContext().getFileStreamPath(message.body+".gif"), false);
            ChatFragment.stickersImageCache.addBitmapToCache(stickerPath,stickerDrawable);
        }

        // Linear scan using equals over the drawable's parentViews; setParentView is called only
        // when this ImageView is not already listed, so rebinding the same view adds no second
        // entry.
        boolean contains = false;
        for(int i=0;i<stickerDrawable.parentViews.size();i++){
            if(stickerDrawable.parentViews.get(i).equals(stickerImage)) {
                contains = true;
                break;
            }
        }
        if(!contains)
            stickerDrawable.setParentView(stickerImage);

        // The sticker is shown as the background, not the image, which was left cleared above.
        stickerImage.setBackgroundDrawable(stickerDrawable);

        // start is called on each bind, cache hit or miss.
        stickerDrawable.start();
    }
}
