/*
 * Draws a text message with a link preview under it. setMessage first clears the preview views. If
 * the message already holds linkPreviewImagePath, it shows the stored description and image.
 * Otherwise it starts a thread that crawls the message body with TextCrawler. The crawl callback
 * fills description, URL and image URL on the message, updates the views only if this holder still
 * shows that message, saves the message, then downloads the image into a local file.
 * checkIfShouldShowInfo and showInfo merge consecutive messages by hiding date, name and avatar. A
 * tap outside the text opens the preview URL.
 */
package com.mitevan.view.Chatting.ViewHolders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.NewFileController;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;
import com.mitevan.view.CellActionListener;
import com.mitevan.view.ChatFragment;
import com.mitevan.view.Chatting.ChatRecyclerAdapter;
import com.leocardz.link.preview.library.LinkPreviewCallback;
import com.leocardz.link.preview.library.SourceContent;
import com.leocardz.link.preview.library.TextCrawler;

import java.io.File;
import java.util.Random;

public class LinkPreviewCell extends ChatViewHolder implements View.OnClickListener , View.OnTouchListener, View.OnLongClickListener{

    public static View inflateView(ViewGroup parent, int viewType) {

        if (viewType == ChatRecyclerAdapter.LINK_PREVIEW_OUTGOING)
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.link_preview_outgoing_chat, parent, false);

        else if(viewType == ChatRecyclerAdapter.LINK_PREVIEW_INCOMING_SINGLE)
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.link_preview_incoming_chat_single, parent, false);
        else
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.link_preview_incoming_chat_group, parent, false);

    }
    CellActionListener recyclerViewActions ;
    public ImageView star,emotion;
    public RoundedImageView linkImage;
    public TextView linkPreview,messageText;
    public TextView replySeparetor;
    public FrameLayout cellBackground ;
    FrameLayout marginLayout;
    RelativeLayout bubble;

    Context context ;
    /**
     * One crawler per holder, reused on every bind that needs a fetch.
     */
    TextCrawler textCrawler ;
    public LinkPreviewCell(View view, ViewHolderDirection direction , ViewHolderContent content, CellActionListener listener) {
        super(view, direction,content,listener);
        this.recyclerViewActions = listener;
        this.context = view.getContext();
        textCrawler = new TextCrawler();

        star = (ImageView) view.findViewById(R.id.star);
        // The emotion view is looked up only for incoming layouts, so it stays null for outgoing
        // messages.
        if(direction != ViewHolderDirection.OUTGOING) {
            emotion = (ImageView) view.findViewById(R.id.emotion);
        }
        linkImage = (RoundedImageView) view.findViewById(R.id.link_image);
        linkPreview = (TextView) view.findViewById(R.id.message_body_des);
        messageText = (TextView) view.findViewById(R.id.last_bubble);
        replySeparetor = (TextView) view.findViewById(R.id.reply_height);
        cellBackground = (FrameLayout) view.findViewById(R.id.cell_background);
        marginLayout = (FrameLayout) view.findViewById(R.id.marginLayout);
        bubble = (RelativeLayout) view.findViewById(R.id.normalMessage_layout);
        messageText.setOnTouchListener(this);
        messageText.setOnLongClickListener(this);
        linkImage.setOnLongClickListener(this);
        linkPreview.setOnLongClickListener(this);

        messageText.setOnClickListener(this);
        linkImage.setOnClickListener(this);
        linkPreview.setOnClickListener(this);
        bubble.setOnClickListener(this);
        bubble.setOnTouchListener(this);
        view.setOnLongClickListener(this);


    }

    @Override
    public void setMessage(final XmppMessage message) {
        super.setMessage(message);
        messageText.setText(message.getEmojiText());

        // Holders are recycled, so the previous message's preview is cleared before anything for
        // this message is shown.
        linkPreview.setVisibility(View.GONE);
        linkPreview.setText("");
        linkImage.setVisibility(View.GONE);
        replySeparetor.setVisibility(View.GONE);

        // A non-null path means a crawl already finished for this message: either a local image
        // path or "empty" when no image was found.
        if(message.linkPreviewImagePath != null) {
            if(message.linkPreviewDescription != null && !message.linkPreviewDescription.trim().equals("") ){
                replySeparetor.setVisibility(View.VISIBLE);
                linkPreview.setVisibility(View.VISIBLE);
                linkPreview.setText(message.linkPreviewDescription);
            }
            if(!message.linkPreviewImagePath.equals("empty")) {

                // With no description, the preview text falls back to the message body, so the
                // image never appears without a caption.
                if (linkPreview.getText() == null || linkPreview.getText().toString().trim().equals("")){
                    linkPreview.setText(message.body);
                }
                linkPreview.setVisibility(View.VISIBLE);
                replySeparetor.setVisibility(View.VISIBLE);
                linkImage.setVisibility(View.VISIBLE);
                // The image loads only while the fragment's adapter exists, using the adapter's
                // glide instance.
                if (((ChatFragment)recyclerViewActions).mAdapter != null) {
                    ((ChatFragment) recyclerViewActions).mAdapter.glide.load(message.linkPreviewImagePath)
                            .centerCrop()
                            .crossFade()
                            .into(linkImage);
                }
            }
        }
        else{
            // Each bind of a message whose path is still null starts its own crawl thread for
            // message.body.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    textCrawler.makePreview(new LinkPreviewCallback() {
                        @Override
                        public void onPre() {

                        }

                        @Override
                        public void onPos(SourceContent sourceContent, boolean b) {
                            if(sourceContent != null) {
                                String  relativePath = FilesController.BLABLA_PATH + FilesController.IMAGES_PATH;
                            File folder = new File(FilesController.sdCardDirectory + relativePath);
                            if (!folder.exists())
                                folder.mkdirs();
                            String relativeFilePath;
                            // File names are millisecond time, an underscore and a random number
                            // from 0 to 99998. They are stored under the images folder as
                            // LNK_<millis>_<n>.jpg.
                            String fileName = System.currentTimeMillis() + "_" + new Random().nextInt(99999);
                            relativeFilePath = FilesController.BLABLA_PATH + FilesController.IMAGES_PATH + File.separator + "LNK_" + fileName  + ".jpg";
                            final File previewLink = new File(FilesController.sdCardDirectory + relativeFilePath);

                            // Message fields are always updated, even if the holder now shows a
                            // different message.
                            message.linkPreviewDescription = sourceContent.getDescription();
                            message.linkPreviewUrl = sourceContent.getUrl();

                            // By the time the crawl returns, the holder may be bound to another
                            // message, so views change only while xmppMessage is still this
                            // message.
                            if(xmppMessage == message && message.linkPreviewDescription != null && !message.linkPreviewDescription.trim().equals("") ){
                                replySeparetor.setVisibility(View.VISIBLE);
                                linkPreview.setVisibility(View.VISIBLE);
                                linkPreview.setText(message.linkPreviewDescription);
                            }

                            // Only the first crawled image is kept, or null when there are none.
                            message.linkPreviewImageUrl = sourceContent.getImages().size() > 0 ? sourceContent.getImages().get(0): null;


                            if(message.linkPreviewImageUrl != null  && !message.linkPreviewImageUrl.trim().equals("")) {
                                if (xmppMessage == message && (linkPreview.getText() == null || linkPreview.getText().toString().trim().equals(""))){
                                    replySeparetor.setVisibility(View.VISIBLE);
                                    linkPreview.setVisibility(View.VISIBLE);
                                    linkPreview.setText(message.body);
                                }
                                if (xmppMessage == message)
                                    linkImage.setVisibility(View.VISIBLE);
                                if (xmppMessage == message && ((ChatFragment)recyclerViewActions).mAdapter != null){
                                    ((ChatFragment) recyclerViewActions).mAdapter.glide.load(message.linkPreviewImageUrl)
                                            .centerCrop()
                                            .crossFade()
                                            .into(linkImage);
                                }

                            }
                            else{
                                // The "empty" marker sends later binds down the cached branch, so
                                // no new crawl starts for a page with no image.
                                message.linkPreviewImagePath = "empty";
                            }
                            // Saves description, URL and marker before the download, so they
                            // persist even if the download never reports back.
                            message.update();
                            NewFileController.getInstance().downloadNormalFile(message.linkPreviewImageUrl, previewLink, new NewFileController.DownloadResponse() {
                                @Override
                                public void onSuccess(String url) {
                                    if (url != null){
                                        // After a successful download, the local file path
                                        // replaces the remote URL for later binds, which load it
                                        // through glide.
                                        message.linkPreviewImagePath = previewLink.getPath();
                                    }
                                    else {
                                        message.linkPreviewImagePath = "empty";
                                    }
                                    message.update();
                                }

                                @Override
                                public void onFailed(String failedString) {
                                    message.linkPreviewImagePath = "empty";
                                    message.update();
                                }

                            } , null);
                            }
                        }
                    }, message.body);
                }
            });
            t.start();
        }

        // Grouping is decided after the preview is set up and uses this holder's current layout
        // position.
        boolean showInfo = checkIfShouldShowInfo();
        showInfo(showInfo);

    }

    /**
     * Info shows when there is no adapter or this is position itemCount-2. Otherwise it shows only
     * when xmppMessage.isSameAs says the next item differs. For example, with 10 items, position 8
     * shows info without a check, while position 3 compares with item 4.
     */
    public boolean checkIfShouldShowInfo(){
        boolean showInfo = false ;
        int pos = getLayoutPosition() ;
        ChatRecyclerAdapter adapter = ((ChatFragment)recyclerViewActions).mAdapter;

        if(adapter != null && pos  != adapter.getItemCount() - 2){
            XmppMessage nextMessage = adapter.getItem(pos + 1);
            showInfo = !xmppMessage.isSameAs(nextMessage);
        }
        else{
            showInfo = true;
        }
        return showInfo;
    }

    /**
     * Shown: rectangle background, date, name and avatar visible, and a 28dp spacer. Hidden: round
     * background, date and name gone, and a 4dp spacer. The avatar is made INVISIBLE rather than
     * GONE, so it keeps its space and the bubbles stay aligned.
     */
    public void showInfo(boolean value){
        if(value){
            messageText.setBackgroundResource(getRectBackground());
            date.setVisibility(View.VISIBLE);
            if(name != null)
                name.setVisibility(View.VISIBLE);
            if(senderImage != null)
                senderImage.setVisibility(View.VISIBLE);
            marginLayout.getLayoutParams().height = AndroidUtilities.dp(28);
        }
        else{
            messageText.setBackgroundResource(getRoundBackground());
            date.setVisibility(View.GONE);
            if(name != null)
                name.setVisibility(View.GONE);
            if(senderImage != null)
                senderImage.setVisibility(View.INVISIBLE);
            marginLayout.getLayoutParams().height = AndroidUtilities.dp(4);
        }
    }
    // type 1 is an incoming message
    public int getRectBackground(){
        return xmppMessage.type == 1 ? R.drawable.incoming_rect_selector : R.drawable.outgoing_rect_selector;
    }
    /**
     * Round variant of getRectBackground, used when a message is merged with the next one.
     */
    public int getRoundBackground(){
        return xmppMessage.type == 1 ? R.drawable.incoming_round_selector : R.drawable.outgoing_round_selector;
    }
    @Override
    public void onClick(View v) {
        // In selection mode, any tap toggles this row's selection instead of opening the link.
        if (ChatFragment.oneMessageAtLeastSelected)
            chatFragment.onItemCheckedStateChanged(getLayoutPosition(), !xmppMessage.isSelected);
        else {
            // Taps on the message text itself do nothing here, while taps on the image, the
            // description or the bubble open the link.
            if(v.getId() != R.id.last_bubble){
                XmppMessage message = ((ChatFragment)recyclerViewActions).mAdapter.getItem(getLayoutPosition());
                String url = message.linkPreviewUrl;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The URL opens only when it is non-blank, through an ACTION_VIEW intent started
                // from the fragment.
                if(url != null && !url.trim().equals("")) {
                    intent.setData(Uri.parse(url));
                    ((ChatFragment) recyclerViewActions).startActivity(intent);
                }

            }
        }

    }
}
