/*
 * Runs a full-screen support chat activity around a chat window view created on launch. The
 * activity listens to the window's events. It shows a dialog for each new message and closes
 * itself when the window is hidden. It forwards file picker results back to the window. Back
 * presses go to the window first and reach the system only when the window does not take them.
 */
package com.mitevan.view.support

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.afollestad.materialdialogs.MaterialDialog
import com.mitevan.R
import com.mitevan.data.room.model.UserProfile
import com.livechatinc.inappchat.ChatWindowConfiguration
import com.livechatinc.inappchat.ChatWindowView
import com.livechatinc.inappchat.models.NewMessageModel

class SupportScreen : AppCompatActivity(), ChatWindowView.ChatWindowEventsListener {

    /**
     * Stays null until startChat attaches a window, and also if creation returns null.
     */
    private var chatWindow: ChatWindowView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.empty_layout)
        startChat()
    }

    override fun onRestart() {
        // On return to this activity, a back press is sent first, so it closes unless the chat
        // window consumes it.
        onBackPressed()
        super.onRestart()
    }

    override fun onNewMessage(message: NewMessageModel?, windowVisible: Boolean) {
        // The message text appears in the dialog, or an empty body if the message or its text is
        // null.
        MaterialDialog.Builder(this).apply {
            title(R.string.support)
            content(message?.text ?: "")
            positiveText(R.string.open)
            onPositive { dialog, which ->
                //Do nothing
            }
            negativeText(R.string.cancel)
        }.show()
    }

    /**
     * Returns false for every URI.
     */
    override fun handleUri(uri: Uri): Boolean  = false


    override fun onChatWindowVisibilityChanged(visible: Boolean) {
        // Hiding the chat window goes through onBackPressed, which can finish the activity.
        if (visible.not()) {
            onBackPressed()
        }
    }

    override fun onStartFilePickerActivity(intent: Intent, requestCode: Int) {
        // The result of this picker returns through onActivityResult below.
        startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes every activity result on to the chat window, if one exists.
        chatWindow?.onActivityResult_2(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // A null chatWindow makes this comparison true too, so the activity is closed by the
        // system back action when the chat window was never created.
        if (chatWindow?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }

    private fun startChat() {
        // The guard stops a second window from being attached when one already exists.
        if (chatWindow == null) {
            // The configuration and listener are set before initialize and showChatWindow.
            chatWindow = ChatWindowView.createAndAttachChatWindowInstance(this@SupportScreen)?.apply {
                setUpWindow(config())
                setUpListener(this@SupportScreen)
                initialize()
                showChatWindow()
            }
        }
    }

    private fun config(): ChatWindowConfiguration {
        // Uses the logged-in account's user name and email, or empty strings when no account is
        // signed in.
        return ChatWindowConfiguration("YOUR_LIVECHAT_LICENCE_ID",
                "1",
                UserProfile.loggedInAccount?.userName  ?: "",
                UserProfile.loggedInAccount?.email ?: "",
                hashMapOf())
    }
}
