/*
 * Edits one line of emoji-capable text, used either as the logged-in user's status message or as a
 * group's subject, depending on the newInstance arguments. onCreate reads the arguments,
 * onViewCreated wires the views, and enablePopUpView builds the emoji panel last, so the panel
 * field is null until then. A button switches between the soft keyboard and the emoji panel, whose
 * height follows the last keyboard height reported by MyLinearLayout and stored in
 * BlaBlaPreferences. After every edit the text's image spans are rebuilt so that emoji draw as
 * images. The done button saves the text; back on a changed group subject asks before discarding
 * it.
 */
package com.mitevan.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.ChatController.ChatController;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.PageOperationListener;
import com.mitevan.model.Group;
import com.mitevan.model.RecentChat;
import com.mitevan.model.UserProfile;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.BlaBlaPreferences;
import com.mitevan.utilities.EmojiComponents.Emoji;
import com.mitevan.utilities.EmojiComponents.EmojiView;
import com.mitevan.utilities.MyLinearLayout;

public class EditStatusMessageFragment extends BaseFragment implements PageOperationListener, TextWatcher, MyLinearLayout.Listener, View.OnClickListener {

    public static final String tag = "EditStatusMessageFragment";
    /**
     * Set from the layout's keyboard callback and cleared when this fragment hides the keyboard;
     * onBackPressed reads it.
     */
    private boolean isKeyBoardVisible;
    ImageView back;
    ImageView done;
    TextView toolBarTitle;
    ImageView emoticonsButton;
    EditText status;
    EmojiView emojiView;
    /**
     * Height in pixels given to the emoji panel; it stays 0 until a reported height above 128
     * arrives.
     */
    int keyboardHeight = 0;
    /**
     * Original text from the arguments; onBackPressed compares the edited text with it to detect
     * an unsaved group change.
     */
    String message;
    String title;
    boolean isgroup;
    String groupJid;
    Drawable keyboardDrawable;
    Drawable emoticonsDrawable;

    /**
     * Root layout that reports the keyboard being shown and its height through setListener; the
     * emoji panel is inserted into it at index 1.
     */
    MyLinearLayout GroupView;

    /**
     * Creates a new instance of this fragment with the given arguments.
     */
    public static EditStatusMessageFragment newInstance(String mymessage, String title, boolean isgroup, String groupJid) {
        EditStatusMessageFragment editStatusMessageFragment = new EditStatusMessageFragment();
        Bundle args = new Bundle();
        args.putString("mymessage", mymessage);
        args.putString("title", title);
        args.putBoolean("isgroup", isgroup);
        args.putString("groupJid", groupJid);
        editStatusMessageFragment.setArguments(args);
        return editStatusMessageFragment;
    }

    public EditStatusMessageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so the fragment is meant to be created through
        // newInstance; "isgroup" defaults to false when absent.
        message = getArguments().getString("mymessage");
        title = getArguments().getString("title");
        isgroup = getArguments().getBoolean("isgroup", false);
        groupJid = getArguments().getString("groupJid");
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_status_message_fragment, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        back = (ImageView) view.findViewById(R.id.back);
        back.setOnClickListener(this);
        done = (ImageView) view.findViewById(R.id.optionMenu);
        done.setOnClickListener(this);
        toolBarTitle = (TextView) view.findViewById(R.id.headerTitle);
        toolBarTitle.setText(title);
        emoticonsButton = (ImageView) view.findViewById(R.id.emoticonButton);
        GroupView = (MyLinearLayout) view.findViewById(R.id.EditGroupViewCover);
        status = (EditText) view.findViewById(R.id.sendText);
        status.addTextChangedListener(this);
        // setText runs after the watcher is added, so afterTextChanged also turns emoji in the
        // initial text into images; the cursor is then moved to the end.
        status.setText(message);
        status.setSelection(status.getText().length());
        GroupView.setListener(this);
        keyboardDrawable = BlaBlaHome.getImageManager().getDrawable(R.drawable.keys);
        emoticonsDrawable = BlaBlaHome.getImageManager().getDrawable(R.drawable.emoticans);
        emoticonsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Showing the panel hides the keyboard and swaps the button icon to a keyboard;
                // hiding the panel brings the keyboard back and restores the emoji icon.
                if (emojiView.getVisibility() == View.GONE) {
                    emoticonsButton.setImageDrawable(keyboardDrawable);
                    emojiView.setVisibility(View.VISIBLE);
                    showKeyboard(false);
                } else {
                    emoticonsButton.setImageDrawable(emoticonsDrawable);
                    emojiView.setVisibility(View.GONE);
                    showKeyboard(true);
                }
            }

        });

        status.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Tapping the text field while the panel is open closes the panel and reopens the
                // keyboard, so the two are not shown together.
                if (emojiView.getVisibility() == View.VISIBLE) {
                    emoticonsButton.setImageDrawable(emoticonsDrawable);
                    emojiView.setVisibility(View.GONE);
                    showKeyboard(true);
                }
            }
        });

        // Uses the height saved in an earlier session so the panel can be sized before the
        // keyboard has appeared; changeKeyboardHeight ignores values of 128 or less.
        int popUpheight = BlaBlaPreferences.getInstance().getKeyboardHight();
        changeKeyboardHeight(popUpheight);
        // Must come after changeKeyboardHeight so that enablePopUpView reads the stored
        // keyboardHeight; until this call emojiView is null.
        enablePopUpView();

    }

    private void enablePopUpView() {
        emojiView = new EmojiView(false, getContext());
        emojiView.setListener(new EmojiView.Listener() {

            @Override
            public boolean onBackspace() {
                // Sends a delete key press so the EditText removes the selection or the character
                // before the cursor, the same as a hardware backspace.
                status.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));

                return true;
            }

            @Override
            public void onHoldBackSpace() {
                status.setText("");
            }

            @Override
            public void onStickerSelected(String ss) {

            }

            @Override
            public void onEmojiSelected(String symbol) {

                // A negative selection end (no cursor) is clamped to 0, so the emoji goes at the
                // start. Example: text "hi" with the cursor at 2 and a two-char symbol gives "hi"
                // followed by the symbol, with the cursor at 4. Exceptions from the insert are
                // swallowed.
                int i = status.getSelectionEnd();
                if (i < 0)
                    i = 0;
                try {
                    status.setText(status.getText().insert(i, symbol));
                    i += symbol.length();
                    status.setSelection(i, i);
                } catch (Exception ex) {
                }

            }
        });
        // Index 1 makes the panel the layout's second child; its height is then taken from
        // keyboardHeight and it starts hidden.
        GroupView.addView(emojiView, 1);
        emojiView.getLayoutParams().height = keyboardHeight;
        emojiView.setVisibility(View.GONE);
    }

    private void changeKeyboardHeight(int h) {

        // Heights of 128 or less are not treated as a keyboard and leave the stored height
        // unchanged. Example: 700 is saved and applied; 100 is dropped.
        if (h > 128) {
            keyboardHeight = h;
            BlaBlaPreferences.getInstance().setKeyboardHight(h);
            // These layout params are applied to the emoji panel once it has been created.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight);
            // When called from onViewCreated the panel does not exist yet; it takes the height
            // from keyboardHeight when it is created.
            if (emojiView != null) {
                emojiView.setLayoutParams(layoutParams);
            }
        }

    }

    public void showKeyboard(boolean isKeyboard) {
        // Showing also requests focus so that the keyboard types into the status field; hiding
        // also clears isKeyBoardVisible directly.
        if (isKeyboard) {
            AndroidUtilities.showKeyboard(getActivity());
            status.requestFocus();
        } else {
            isKeyBoardVisible = false;
            AndroidUtilities.hideKeyboard(getActivity());

        }
    }


    @Override
    public void onEmoticoneSelected(String emoticoneText) {

        // Both ends are clamped to 0 and ordered, so a selection made backwards or a missing
        // cursor still gives a valid range. The selected text is replaced by the emoticon text, or
        // the text is inserted at the cursor when nothing is selected.
        int i = Math.max(status.getSelectionStart(), 0);
        int j = Math.max(status.getSelectionEnd(), 0);
        status.getText().replace(Math.min(i, j), Math.max(i, j), emoticoneText, 0, emoticoneText.length());

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every existing image span is removed before Emoji.replaceEmoji adds new ones sized to
        // 20dp and the field's font metrics, so spans from earlier text are not left over.
        ImageSpan[] arrayOfImageSpan = s.getSpans(0, s.length(), ImageSpan.class);

        for (ImageSpan localImageSpan : arrayOfImageSpan) {
            s.removeSpan(localImageSpan);
        }
        Emoji.replaceEmoji(s, status.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onSoftKeyboardShown(boolean isSoftKeyboardShowing, int keyBoardHeight) {
        // Every reported height passes through the 128 threshold, and a height that passes is
        // saved for later sessions.
        changeKeyboardHeight(keyBoardHeight);
        isKeyBoardVisible = isSoftKeyboardShowing;
    }

        /**
         * Redraws the text field and the panel once the emoji images are available.
         */
        public void onEmojiLoaded() {
        status.invalidate();
        emojiView.invalidateViews();
    }

    @Override
    public String getTagText() {
        return tag;
    }

    @Override
    public boolean onBackPressed() {
        // An open panel is closed first; when only the keyboard is visible, the panel is still set
        // to hidden.
        if (isKeyBoardVisible || emojiView.getVisibility() == View.VISIBLE) {
            emojiView.setVisibility(View.GONE);
            emoticonsButton.setImageDrawable(emoticonsDrawable);
        }
        // Only a group subject that differs from the original asks for confirmation: OK pops the
        // fragment without saving and Cancel stays on the screen. An unchanged subject and any
        // status message set RESULT_CANCELED on the activity, hide the keyboard and pop.
        if (isgroup) {
            if (!status.getText().toString().equals(message)) {
                AlertPositiveNegativeDialog.Builder alertBuilder = new AlertPositiveNegativeDialog.Builder();
                alertBuilder.context(getActivity());
                alertBuilder.positive(getString(R.string.ok));
                alertBuilder.negative(getString(R.string.cancel));
                alertBuilder.titleText(getString(R.string.confirmation));
                alertBuilder.messageText("Do you want to discard the changes ?");
                alertBuilder.positiveListener(new AlertPositiveNegativeDialog.PositiveListener() {

                    @Override
                    public void onPositiveButtonClicked() {

                        hostActivityInterface.popBackStack(false);
                    }
                });
                alertBuilder.negativeListener(new AlertPositiveNegativeDialog.NegativeListener() {

                    @Override
                    public void onNegativeButtonClicked() {

                    }
                });
                alertBuilder.alertType(3);
                AlertPositiveNegativeDialog noteDialog = alertBuilder.build();
                noteDialog.show();
            } else {
                Intent newinIntent = new Intent();
                getActivity().setResult(Activity.RESULT_CANCELED, newinIntent);
                AndroidUtilities.hideKeyboard(getActivity());
                hostActivityInterface.popBackStack(false);
            }
        } else {

            Intent newinIntent = new Intent();
            getActivity().setResult(Activity.RESULT_CANCELED, newinIntent);
            AndroidUtilities.hideKeyboard(getActivity());
            hostActivityInterface.popBackStack(false);
        }

        // Returns true in every branch, including while the dialog is showing.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.optionMenu:
                if (isgroup) {
                    // An empty or whitespace-only group subject is rejected with a dialog, and
                    // nothing is saved or popped.
                    if (status.getText().toString() == null || status.getText().toString().trim().isEmpty()) {
                        AlertOkDialog alertOkDialog = new AlertOkDialog.Builder()
                                .context(getActivity())
                                .messageText(" Invalid group subject ").alertType(1)
                                .build();
                        alertOkDialog.show();
                        return;
                    }

                    // The same text is written to the Group record, the participant entry for
                    // groupJid and the RecentChat row, and passed to
                    // ChatController.changeGroupInfo, so these places carry one name.
                    Group group = ContactsController.getInstance().getGroup(groupJid);
                    group.name = status.getText().toString();
                    group.update();
                    ContactsController.getInstance().updateParticipantByJid(groupJid,status.getText().toString());
                    RecentChat recentChat = RecentChat.getRecentChatByJid(groupJid);
                    recentChat.name = status.getText().toString();
                    recentChat.update();
                    ChatController.getInstance().changeGroupInfo(groupJid, group.name);

                } else {
                    // An empty or blank status is replaced with a default text before saving, so
                    // the profile is not stored with a blank status.
                    if (status.getText().toString() == null || status.getText().toString().trim().isEmpty()) {
                        status.setText("Let's BlaBla");
                    }
                    UserProfile.loggedInAccount.statusMessage = status.getText().toString();
                    UserProfile.loggedInAccount.updateUserProfile();
                    AndroidUtilities.hideKeyboard(getActivity());
                }
                // Reached by both branches after a save; the early return above skips it for an
                // invalid subject.
                hostActivityInterface.popBackStack(false);
                break;
        }
    }
}
