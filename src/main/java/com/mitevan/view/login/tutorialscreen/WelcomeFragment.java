/*
 * Shows the onboarding carousel and a start button, and works out in the background which login
 * path the host activity should use. Once the view exists, it guesses the country from the mobile
 * network, stores it on LoginHostActivity, and asks UserController to check the login method. The
 * answer comes back as a checkedLoginMethod notification, which is handled on the main thread.
 * That handler sets the host's loginType or shows a dialog that closes the activity. The start
 * button then opens phone entry if a country was found, or country selection otherwise.
 */
package com.mitevan.view.login.tutorialscreen;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.mitevan.R;
import com.mitevan.controller.UserController;
import com.mitevan.controller.WebserviceController;
import com.mitevan.data.api.model.WebservicesResponse;
import com.mitevan.utilities.CountryCode;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.view.AlertOkDialog;
import com.mitevan.view.BaseFragment;
import com.mitevan.view.login.EnterPhoneFragment;
import com.mitevan.view.login.LoginHostActivity;
import com.mitevan.view.login.SelectYourCountryFragment;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.util.Objects;

public class WelcomeFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private Handler handler;

    public static WelcomeFragment newInstance() {
        return new WelcomeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate, so it is bound to the main thread's looper; didReceivedNotification
        // posts through it so replies touch views and the activity on that thread.
        handler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Registered here, before onViewCreated calls checkLoginMethod, so the reply cannot arrive
        // before the fragment listens; onDestroyView removes it.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.checkedLoginMethod);

        final View view = inflater.inflate(R.layout.welcome_fragment, null, false);

        if (getActivity() != null)
            ((LoginHostActivity) getActivity()).hideNavigationProgress(true);

        ViewPager viewPager = view.findViewById(R.id.viewPager);
        // Three fixed pages; the dots indicator below follows this pager's position.
        viewPager.setAdapter(new TutorialPagerAdapter(getContext()));

        DotsIndicator dotsIndicator = view.findViewById(R.id.tabDots);
        dotsIndicator.setViewPager(viewPager);

        CardView signUp = view.findViewById(R.id.start);
        signUp.setOnClickListener(v -> startLoginProcess());

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            TelephonyManager tManager = (TelephonyManager) Objects.requireNonNull(getActivity()).getSystemService(Context.TELEPHONY_SERVICE);
            if (tManager != null) {

                // Network country ISO such as "us"; it is lowercased before lookup, matching
                // lowercase keys like "zw".
                String countryIso = tManager.getNetworkCountryIso();
                if (countryIso != null && !countryIso.equals("")) {
                    if (CountryCode.getInstance().getCountryCode().get("zw")[1] + "" != null) {
                        // If the ISO is not in the CountryCode map, currentCountry becomes null
                        // and startLoginProcess falls back to country selection.
                        countryIso = countryIso.toLowerCase();
                        ((LoginHostActivity) hostActivityInterface).currentCountry =
                                CountryCode.getInstance().getCountryCode().get(countryIso);
                    }
                }

                WebserviceController.getInstance().initURLs();
            }

        } catch (Exception exception) {

            // A failure while detecting the country is only logged; the login-method check below
            // still runs.
            Log.exception(exception);
        }

        // The result arrives later as a checkedLoginMethod notification handled in
        // didReceivedNotification.
        UserController.getInstance().checkLoginMethod();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.checkedLoginMethod);
    }

    @Override
    public void didReceivedNotification(final int id, final Object... args) {

        // The activity check sits inside the posted task because the activity may finish between
        // posting and running.
        handler.post(() -> {

            if (id == NotificationCenter.checkedLoginMethod && getActivity() != null && !getActivity().isFinishing()) {

                final WebservicesResponse response = (WebservicesResponse) args[0];
                // A null response, one whose toString is "null", or one without an id is treated
                // as no answer: normal login is chosen and the back stack is popped.
                if (response == null || response.toString().equals("null") || response.id == null) {

                    ((LoginHostActivity) hostActivityInterface).loginType = LoginHostActivity.LoginType.normal;
                    hostActivityInterface.popBackStack();

                    // A non-null response with no id can still switch to Google login if its value
                    // is "loginGoogle".
                    if (response != null)
                        setLoginWay(response);

                    return;
                }

                switch (response.id) {
                    // "0" means the check succeeded; the response value then picks Google or
                    // normal login.
                    case "0":
                        setLoginWay(response);
                        break;

                    // "-2" shows a no-internet dialog whose OK button finishes the activity.
                    case "-2":
                        new AlertOkDialog.Builder()
                                .context(getActivity())
                                .positiveListener(() -> {
                                    if (getActivity() != null)
                                        getActivity().finish();
                                })
                                .titleText((getActivity() != null) ? getActivity().getString(R.string.no_internet_connection) : "")
                                .alertType(4)
                                .build()
                                .show();
                        break;

                    // Any other id shows the server's message in a failure dialog, and OK finishes
                    // the activity there too.
                    default:

                        new AlertOkDialog.Builder()
                                .context(getActivity())
                                .titleText((getActivity() != null) ? getActivity().getString(R.string.failed) : "")
                                .positiveListener(() -> {
                                    if (getActivity() != null)
                                        getActivity().finish();
                                })
                                .messageText(response.message)
                                .alertType(1)
                                .build()
                                .show();

                        break;
                }
            }
        });
    }

    /**
     * Only the exact value "loginGoogle" selects Google login; a null value selects normal login.
     */
    private void setLoginWay(WebservicesResponse response) {
        if ("loginGoogle".equals(response.value))
            ((LoginHostActivity) hostActivityInterface).loginType = LoginHostActivity.LoginType.google;
        else
            ((LoginHostActivity) hostActivityInterface).loginType = LoginHostActivity.LoginType.normal;
    }

    private void startLoginProcess() {
        // currentCountry is set in onViewCreated when the network country matched; with it the
        // user goes straight to phone entry, otherwise to country selection.
        if (((LoginHostActivity) hostActivityInterface).currentCountry != null)
            hostActivityInterface.addFragment(EnterPhoneFragment.newInstance(((LoginHostActivity) hostActivityInterface).currentCountry), true, false);
        else
            hostActivityInterface.addFragment(SelectYourCountryFragment.newInstance(), true, false);
    }

    @Override
    public String getTagText() {
        return "WelcomeFragment";
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
