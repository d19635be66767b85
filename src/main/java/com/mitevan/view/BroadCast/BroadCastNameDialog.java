/*
 * A bottom sheet that names and creates a broadcast. Confirming with a non-blank name starts
 * createBroadCast on a background thread. That thread stores a BroadCast, builds members from
 * every subscribed contact whose selected flag is set (clearing each flag), saves the members and
 * a RecentChat row, and fills ContactsController's cache. It then posts back to dismiss the sheet,
 * pop fragment, and 470 ms later open ChatFragment. fragment must be set before show, as
 * BroadCastFragment does.
 */
package com.mitevan.view.BroadCast;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.ContactsController;
import com.mitevan.model.BroadCast;
import com.mitevan.model.BroadCastMember;
import com.mitevan.data.room.model.Contact;
import com.mitevan.model.RecentChat;
import com.mitevan.view.AlertOkDialog;
import com.mitevan.view.BaseFragment;
import com.mitevan.view.ChatFragment;

import java.util.ArrayList;
import java.util.Date;

public class BroadCastNameDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Created in onCreate on the main thread. The creation thread uses it to post UI work back.
     */
    Handler handler;
    TextView confirm, discard;
    EditText name;
    /**
     * The picker that opened this sheet. It is popped after creation, and its
     * hostActivityInterface opens the chat.
     */
    BaseFragment fragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.broadcast_name_dialog, null);
        dialog.setContentView(contentView);
        // The inflated view's parent is the sheet container inside the CoordinatorLayout, so its
        // layout params carry the BottomSheetBehavior.
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        name = (EditText) contentView.findViewById(R.id.name);
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Removes newlines so the name stays on one line, then puts the cursor at the end.
                // Example: "ab\ncd" becomes "abcd" with the cursor at 4. The setText call fires
                // this watcher again, but that pass finds no newline, so it does not loop.
                if (name.getText().toString().contains("\n")) {
                    name.setText(name.getText().toString().replace("\n", ""));
                    name.setSelection(name.getText().toString().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        confirm = (TextView) contentView.findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
        discard = (TextView) contentView.findViewById(R.id.discard);
        discard.setOnClickListener(this);
    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Whether hidden or collapsed by a drag, the sheet is dismissed rather than left
            // part-way open.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm:
                // Trimming rejects names made only of whitespace. The check on toString()
                // returning null never succeeds for a String.
                if (name.getText().toString() == null || name.getText().toString().trim().isEmpty())
                    new AlertOkDialog.Builder()
                            .context(getActivity())
                            .alertType(1)
                            .titleText(getString(R.string.warning))
                            .messageText(getString(R.string.empty_broadcast_name))
                            .build()
                            .show();
                else {
                    // Confirm is disabled before the thread starts, so a second tap cannot create
                    // a second broadcast.
                    confirm.setEnabled(false);
                    createBroadCast();
                }
                break;
            case R.id.discard:
                dismiss();
                break;
        }
    }

    public void createBroadCast() {
        // The string is read on the main thread, while the fragment is attached, and only the
        // result is used in the thread.
        final String launchMessage = getString(R.string.recent_launch_message);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Date date = new Date();
                // The broadcast id is the creation time in milliseconds, as text. The name is read
                // from the field at this point.
                final BroadCast broadCast = new BroadCast(String.valueOf(date.getTime()), name.getText().toString(), date);
                broadCast.insert();
                ArrayList<Contact> contacts = ContactsController.getInstance().getSubscribedContacts();
                ArrayList<BroadCastMember> members = new ArrayList<>();
                for (int i = 0; i < contacts.size(); i++) {
                    if (contacts.get(i).selected) {
                        BroadCastMember member = new BroadCastMember();
                        member.memberId = contacts.get(i).jid;
                        member.broadcastId = broadCast.jid;
                        member.file = com.mitevan.model.File.fromRoom(contacts.get(i).file);
                        member.memberName = contacts.get(i).getName();
                        members.add(member);
                        // Flags are cleared as members are collected, so the picker's
                        // onBackPressed finds nothing left to clear.
                        contacts.get(i).selected = false;
                    }
                }
                BroadCastMember.addBroadCastMembers(broadCast.jid, members);

                RecentChat newRecent = new RecentChat();
                newRecent.jid = broadCast.jid;
                newRecent.name = broadCast.name;
                newRecent.date = broadCast.creationTime;
                newRecent.lastMessage = launchMessage;
                // participantType 3 is the same value passed to ChatFragment.newInstance below.
                newRecent.participantType = 3;
                newRecent.delivery = 1;
                newRecent.contentType = 1;
                newRecent.messageType = 2;
                newRecent.isPrivate = 0;
                newRecent.muteNotification = 0;
                newRecent.preventNotification = 0;
                newRecent.insert();

                ContactsController.getInstance().getBroadCast(broadCast.jid);
                // Fills ContactsController's in-memory member map for the new id, alongside the
                // rows already stored.
                ContactsController.getInstance().broadcastsMembers.put(broadCast.jid, members);

                // Runs on the main thread: closes the sheet and pops the picker.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        fragment.onBackPressed();
                    }
                });
                // Posted 470 ms after the pop, so the chat opens once the picker is gone.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragment.hostActivityInterface.addFragment(ChatFragment.newInstance(broadCast.jid, 3), true, false);
                    }
                }, 300 + 170);
            }
        }).start();
    }
}
