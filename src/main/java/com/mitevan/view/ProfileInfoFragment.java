/*
 * Shows the logged-in account's phone number, email and status message as a page in the profile's
 * bottom-sheet pager. The fields are filled once, when the view is created, from
 * UserProfile.loggedInAccount.
 */
package com.mitevan.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mitevan.R;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.view.common.base.BaseController;

public class ProfileInfoFragment extends BaseController {


  public ProfileInfoFragment() {
    // Required empty public constructor
  }

  public static ProfileInfoFragment newInstance() {
    return new ProfileInfoFragment();
  }


  private void onViewCreated(View view) {
    TextView phone = view.findViewById(R.id.phoneNumber);
    TextView email = view.findViewById(R.id.email);
    TextView status = view.findViewById(R.id.Status);
    // The shown number is a plus sign followed by the stored number minus its first two
    // characters.
    phone.setText("+" + UserProfile.loggedInAccount.userNumber.substring(2));
    email.setText(UserProfile.loggedInAccount.email);
    status.setText(UserProfile.loggedInAccount.statusMessage);
    // The email row and its separator are hidden for a null or empty email; INVISIBLE keeps their
    // space, so the rows below do not move up.
    if (UserProfile.loggedInAccount.email != null && !UserProfile.loggedInAccount.email.equals("")) {
      view.findViewById(R.id.emailIcon).setVisibility(View.VISIBLE);
      view.findViewById(R.id.emailTitle).setVisibility(View.VISIBLE);
      view.findViewById(R.id.email).setVisibility(View.VISIBLE);
      view.findViewById(R.id.separator5).setVisibility(View.VISIBLE);
    } else {
      view.findViewById(R.id.emailIcon).setVisibility(View.INVISIBLE);
      view.findViewById(R.id.emailTitle).setVisibility(View.INVISIBLE);
      view.findViewById(R.id.email).setVisibility(View.INVISIBLE);
      view.findViewById(R.id.separator5).setVisibility(View.INVISIBLE);
    }
  }


  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
    View view = super.onCreateView(inflater, container);
    // The private onViewCreated is called by hand here, after the base class has inflated the
    // layout.
    onViewCreated(view);
    return view;
  }

  @Override
  protected int getLayout() {
    return R.layout.profile_info_fragment;
  }

}
