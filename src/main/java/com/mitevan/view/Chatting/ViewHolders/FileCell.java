/*
 * Binds a chat row for a file message, showing its name and formatted size and a media button that
 * drives the transfer by the message's numeric status. Status 0 or 6 starts an upload or download
 * through the hosting ChatFragment, 2 cancels a download, and 3 or 4 cancels an upload. Status 1
 * hides the button.
 */
package com.mitevan.view.Chatting.ViewHolders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.ConnectionDetector;
import com.mitevan.view.AlertOkDialog;
import com.mitevan.view.CellActionListener;
import com.mitevan.view.ChatFragment;
import com.mitevan.view.Chatting.ChatRecyclerAdapter;

/**
 * Chat cell of a file message: its name and size, with the media button that starts, or cancels,
 * its upload or download as the image cells do.
 */
public class FileCell extends ChatViewHolder {

    /**
     * fileName shows the title, or the body when there is no title; mediaData shows the formatted
     * size.
     */
    TextView fileName, mediaData;

    public static View inflateView(ViewGroup parent, int viewType) {
        int layout = viewType == ChatRecyclerAdapter.FILE_OUTGOING ? R.layout.file_outgoing_chat
                : viewType == ChatRecyclerAdapter.FILE_INCOMING_SINGLE ? R.layout.file_incoming_chat_single
                : R.layout.file_incoming_chat_group;
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    public FileCell(View view, ViewHolderDirection direction, ViewHolderContent content, CellActionListener recyclerViewActions) {
        super(view, direction, content, recyclerViewActions);
        fileName = (TextView) view.findViewById(R.id.file_name);
        mediaData = (TextView) view.findViewById(R.id.media_data);
        mediaAction.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void setMessage(XmppMessage message) {
        super.setMessage(message);
        modifyMediaStatus();
        // Messages without a media title fall back to their body text.
        fileName.setText(message.mediaContent.title != null ? message.mediaContent.title : message.body);
        long size = 0;
        // A missing or non-numeric fileSize leaves size at 0, and a size of 0 clears the label
        // instead of showing a size.
        try {
            size = Long.parseLong(message.mediaContent.fileSize);
        } catch (NumberFormatException | NullPointerException ignored) {
            // a file whose size is not known shows none
        }
        mediaData.setText(size > 0 ? AndroidUtilities.formatFileSize(size) : "");
        mediaAction.setVisibility(message.mediaContent.status == 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The listener gets the click first; if it reports it handled, the cell does nothing more.
        if (recyclerViewActions != null && recyclerViewActions.listItemOnClick(v, getLayoutPosition())) {
            return;
        }
        super.onClick(v);
        if (v.getId() != R.id.media_action) {
            return;
        }
        // Assumes the cell's action listener is the ChatFragment, whose adapter and transfer
        // methods are used below.
        ChatFragment fragment = (ChatFragment) recyclerViewActions;
        int status = xmppMessage.mediaContent.status;
        if (status == 0 || status == 6) {
            // Without a network, only the dialog appears and the status stays unchanged, so the
            // button can be tapped again.
            if (!ConnectionDetector.checkNetworkAvailability()) {
                new AlertOkDialog.Builder().context(context).messageText(context.getString(R.string.no_internet_connection)).alertType(4).build().show();
                return;
            }
            // The status is set before the transfer starts and the row is refreshed, so the cell
            // shows 3 for an upload or 2 for a download at once.
            xmppMessage.mediaContent.status = fileDirectionUpload ? 3 : 2;
            fragment.mAdapter.notifyItemChanged(getLayoutPosition());
            if (fileDirectionUpload) {
                fragment.startUpload(xmppMessage);
            } else {
                fragment.startDownload(xmppMessage);
            }
        } else if (status == 2) {
            fragment.cancelDownload(xmppMessage, getLayoutPosition());
        } else if (status == 3 || status == 4) {
            fragment.cancelUpload(xmppMessage, getLayoutPosition());
        }
    }
}
