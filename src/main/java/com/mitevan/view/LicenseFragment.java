/*
 * Shows the license screen inside the login flow hosted by LoginHostActivity, and hides the host's
 * starts layout once its own view exists. Tapping the terms text opens the terms-and-conditions
 * page through ChromeManager. Tapping tab_here pops the back stack and then adds the next login
 * step: the Facebook connecting screen for a Facebook login, otherwise phone entry or country
 * selection. Every host cast assumes the hosting activity is a LoginHostActivity.
 */
package com.mitevan.view;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.view.login.EnterPhoneFragment;
import com.mitevan.view.login.LoginHostActivity;
import com.mitevan.view.login.SelectYourCountryFragment;

public class LicenseFragment extends BaseFragment
{
    TextView termsAndConditions;
    TextView termsAndConditions_hint;
    TextView tab_here;

    public static LicenseFragment newInstance()
    {
        return new LicenseFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        ((LoginHostActivity)getActivity()).startsLayout.setVisibility(View.GONE);

        termsAndConditions = (TextView) view.findViewById(R.id.terms_conditions);
        termsAndConditions.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ChromeManager.openLink(getActivity(),"https://www.app-vendor.example/terms-and-conditions");
            }
        });

        termsAndConditions_hint =(TextView)view.findViewById(R.id.termsAndConditions_hint);

        tab_here = (TextView)view.findViewById(R.id.tab_here);

        tab_here.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pop is issued before the branch below adds the next step.
                hostActivityInterface.popBackStack(false);
                if(((LoginHostActivity)hostActivityInterface).loginType == LoginHostActivity.LoginType.facebook)
                {
                    hostActivityInterface.addFragment(FacebookConnectingFragment.newInstance(), true, false);
                }
                else
                {
                    normalLogin();
                }
            }
        });
    }

    /**
     * Skips country selection when the host already holds a currentCountry and passes it straight
     * to EnterPhoneFragment; with a null country the user goes to SelectYourCountryFragment first.
     */
    public void normalLogin()
    {
        if(((LoginHostActivity)hostActivityInterface).currentCountry!=null) {
            hostActivityInterface.addFragment(EnterPhoneFragment.newInstance(((LoginHostActivity) hostActivityInterface).currentCountry), true, false);
        }
        else
        {
            hostActivityInterface.addFragment(SelectYourCountryFragment.newInstance(), true, false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflated with no parent, so the layout is built without the container's layout
        // parameters.
        return inflater.inflate(R.layout.license_fragment,null,false);
    }

    /**
     * Fixed tag string that identifies this screen.
     */
    @Override
    public String getTagText() {
        return "LicenseFragment";
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    public void onEmojiLoaded() {

    }
}
