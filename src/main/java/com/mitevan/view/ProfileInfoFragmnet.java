/*
 * Fills the profile screen with the phone number, status message and email of the static
 * UserProfile.loggedInAccount once the view is created. The email row is hidden when there is no
 * email.
 */
package com.mitevan.view;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.model.UserProfile;

public class ProfileInfoFragmnet extends Fragment
{
	TextView phoneTitle;
	TextView emailTitle;
	TextView phone;
	RelativeLayout status_layout;
	TextView status;
	TextView email;
	ImageView phoneIcon;
	ImageView statusIcon;

	View myView;
	TextView statusTitle;

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public ProfileInfoFragmnet()
	{

	}
	public static ProfileInfoFragmnet newInstance()
	{

		return new ProfileInfoFragmnet();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		phoneIcon = (ImageView) view.findViewById(R.id.phoneIcon);
		status_layout = (RelativeLayout) view.findViewById(R.id.status_layout);

		statusIcon = (ImageView) view.findViewById(R.id.statusIcon);
		phoneTitle = (TextView) view.findViewById(R.id.phoneTitle);
		phone = (TextView) view.findViewById(R.id.phone);
		// Drops the first two characters and prefixes "+", so "0012345" is shown as "+12345". This
		// throws if userNumber is null or shorter than two characters.
		phone.setText("+" + UserProfile.loggedInAccount.userNumber.substring(2));

		statusTitle = (TextView) view.findViewById(R.id.statusTitle);
		status = (TextView) view.findViewById(R.id.Status);

		email = (TextView) view.findViewById(R.id.email);
		emailTitle = (TextView) view.findViewById(R.id.emailTitle);
		// A null email is shown as empty text, since TextView treats null as an empty string.
		email.setText((UserProfile.loggedInAccount.email));

		status.setText(UserProfile.loggedInAccount.statusMessage);

		// Null or empty counts as no email. INVISIBLE, unlike GONE, keeps the space of the icon,
		// title, value and separator in the layout.
		if (UserProfile.loggedInAccount.email == null ||
				UserProfile.loggedInAccount.email.equals(""))
		{
			view.findViewById(R.id.emailIcon).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.emailTitle).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.email).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.separator5).setVisibility(View.INVISIBLE);

		}
		else
		{
			view.findViewById(R.id.emailIcon).setVisibility(View.VISIBLE);
			view.findViewById(R.id.emailTitle).setVisibility(View.VISIBLE);
			view.findViewById(R.id.email).setVisibility(View.VISIBLE);
			view.findViewById(R.id.separator5).setVisibility(View.VISIBLE);

		}

		myView = view;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with a null root, so no layout parameters from the container are applied to the
		// root view.
		return inflater.inflate(R.layout.profile_info_fragment, null, false);
	}
}
