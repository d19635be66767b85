/*
 * The login step where the user enters a display name. onViewCreated pre-fills the field from the
 * logged-in account, and check validates the name; if it is non-empty, check sends it to the web
 * service and saves it to the local profile. OnReceiveAccountInfoResponse refreshes the field when
 * account data arrives. The fragment assumes its host is a LoginHostActivity and that
 * UserProfile.loggedInAccount is set before a name is saved.
 */
package com.mitevan.view;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.WebserviceController;
import com.mitevan.model.UserProfile;

public class NameFragment extends BaseFragment {

    Typeface tittleFont;
    Typeface arabicFont;
    ImageView next;
    EditText userName;
    Handler handler;
    TextView yourName_des;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the host's navigation bar when this step is created, guarding against a missing
        // host or a missing bar.
        if (hostActivityInterface != null && ((LoginHostActivity) hostActivityInterface).navigationLayout != null)
            ((LoginHostActivity) hostActivityInterface).navigationLayout.setVisibility(View.VISIBLE);
    }

    public static NameFragment newInstance() {
        NameFragment NameFragmentFragment = new NameFragment();
        return NameFragmentFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.name_fragmnet, null, false);
        return parentView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        next = (ImageView) view.findViewById(R.id.next);
        userName = (EditText) view.findViewById(R.id.user_name);
        yourName_des=(TextView)view.findViewById(R.id.nickname_id);
        handler = new Handler();

        // Only a non-empty stored name is copied in, and the cursor is placed after its last
        // character.
        if (UserProfile.loggedInAccount != null) {
            if (UserProfile.loggedInAccount != null && UserProfile.loggedInAccount.userName != null && !UserProfile.loggedInAccount.userName.equals("")) {
                userName.setText(UserProfile.loggedInAccount.userName);
                userName.setSelection(UserProfile.loggedInAccount.userName.length());
            }
        }

    }


    /**
     * Returns true only when a name was accepted; the progress indicator is shown first and hidden
     * again on both paths.
     */
    public boolean check() {
        boolean check = true;
        ((LoginHostActivity) hostActivityInterface).showProgress(true);
        // A name made only of spaces counts as empty, so "   " shows the MissingInfo notice with
        // fromcountry false, which swaps in the provide-name prompt.
        if (userName.getText() == null || userName.getText().toString().trim().isEmpty()) {
            check = false;
            ((LoginHostActivity) hostActivityInterface).showProgress(false);
            MissingInfo MissingInfo = new MissingInfo(getActivity(), false);
            MissingInfo.show();

        } else {
            // The untrimmed text is sent and stored, so " Ann " is saved with its spaces; city,
            // address and email are passed back unchanged from the current account.
            WebserviceController.getInstance().UpdateAccountInfo(userName.getText().toString(), UserProfile.loggedInAccount.city, UserProfile.loggedInAccount.address, UserProfile.loggedInAccount.email);
            UserProfile.loggedInAccount.userName = userName.getText().toString();
            UserProfile.loggedInAccount.updateUserProfile();
            ((LoginHostActivity) hostActivityInterface).showProgress(false);
        }
        return check;
    }


    @Override
    public void onEmojiLoaded() {

    }

    @Override
    public String getTagText() {
        return "NameFragment";
    }


    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void OnReceiveAccountInfoResponse() {
        if (UserProfile.loggedInAccount.userName != null && !UserProfile.loggedInAccount.userName.equals(""))
            handler.post(new Runnable() {
                @Override
                public void run() {
                    userName.setText(UserProfile.loggedInAccount.userName);
                    userName.setSelection(UserProfile.loggedInAccount.userName.length());
                }
            });
    }
}
