/*
 * Hosts the login screens in one content container, starting on the welcome screen and swapping
 * screens through addFragment. Fragments report themselves through setSelectedFragment, and
 * onBackPressed uses that choice to finish, return to the welcome screen, or confirm discarding
 * the account. A fragment add or pop that throws is stored in pendingFragment or pendingPop and
 * retried in onStart. A country picked in another activity arrives in onActivityResult and goes to
 * the phone screen, either directly or by adding it in onPostResume. Registration as a webservice
 * listener lasts from onCreate to onDestroy, and its callbacks here have empty bodies.
 */
package com.mitevan.view.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mitevan.controller.AddressBookController;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.UserController;
import com.mitevan.controller.WebserviceController;
import com.mitevan.controller.WebserviceListener;
import com.mitevan.data.api.model.AccountInfoResponse;
import com.mitevan.data.api.model.WebservicesResponse;
import com.mitevan.data.room.model.Call;
import com.mitevan.data.room.model.File;
import com.mitevan.data.room.model.Transaction;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.view.AlertPositiveNegativeDialog;
import com.mitevan.view.BaseFragment;
import com.mitevan.view.BlaBlaActivity;
import com.mitevan.view.HostActivityInterface;
import com.mitevan.view.login.tutorialscreen.WelcomeFragment;
import com.mitevan.R;

public class LoginHostActivity extends BlaBlaActivity implements HostActivityInterface, WebserviceListener, NotificationCenter.NotificationCenterDelegate {


    public enum LoginType {
        google, normal, facebook,
    }

    static final int REQUEST_COUNTRY = 200;
    private BaseFragment pendingFragment;
    /**
     * Set by onActivityResult when the result came from the splash and no EnterPhoneFragment is
     * selected; onPostResume acts on it and clears it.
     */
    private boolean addFragment = false;
    /**
     * The "res" int array from the last activity result, or null when that result had no data.
     * normalLogin uses it to pick between the phone screen and the country screen.
     */
    public int[] currentCountry;
    /**
     * Stays null until a fragment calls setSelectedFragment, in which case onBackPressed falls
     * through to super.
     */
    private BaseFragment selectedFragment;
    /**
     * Set when popBackStackImmediate throws; onStart clears it and retries the pop.
     */
    private boolean pendingPop = false;
    private ImageView back;
    private ProgressBar progressBar;
    /** The steps layout, which the Account Kit login steps show and the license step hides. */
    public View startsLayout;
    public LoginType loginType = LoginType.normal;
    /**
     * Created in onCreate on the main thread, so posted work runs there after the current callback
     * returns.
     */
    private Handler handler;


    @Override
    public int getLayoutRes() {
        return com.mitevan.R.layout.login_host_activity;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Overwritten on every result, so a result without data resets it to null and the next
        // normalLogin shows the country screen.
        currentCountry = data != null ? data.getIntArrayExtra("res") : null;
        boolean fromSplash = data != null && data.getBooleanExtra("fromSplash", false);

        if (selectedFragment != null && selectedFragment instanceof EnterPhoneFragment) {
            ((EnterPhoneFragment) selectedFragment).onCountrySelected(currentCountry);
        } else if (fromSplash) {
            addFragment = true;
        }
        handler.postDelayed(() -> AndroidUtilities.hideKeyboard(LoginHostActivity.this), 200);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        handler = new Handler();

        WebserviceController.getInstance().addWebServiceViewListener(this);

        back = findViewById(com.mitevan.R.id.back);
        back.setOnClickListener(v -> onBackPressed());
        progressBar = findViewById(R.id.progressBar);
        startsLayout = findViewById(R.id.starts_layout);

        addFragment(WelcomeFragment.newInstance(), true, false);

    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        // onActivityResult runs before the activity resumes, so the phone screen is added here
        // instead, once committing a transaction is allowed.
        if (addFragment) {
            addFragment(EnterPhoneFragment.newInstance(currentCountry), false, false);
        }
        addFragment = false;
    }

    @Override
    public void setSelectedFragment(BaseFragment baseFragment) {
        selectedFragment = baseFragment;
    }

    @Override
    public void setSelectedBottomSheetFragment() {

    }

    @Override
    public void popBackStack() {
        try {
            AndroidUtilities.hideKeyboard(this);
            getSupportFragmentManager().popBackStackImmediate();
        } catch (Exception e) {
            // Nothing is popped now; onStart sees the flag and calls popBackStack again.
            pendingPop = true;
        }
    }

    @Override
    public void popBackStack(boolean isBottomSheet) {
        // the login screens show no bottom sheets of their own
        popBackStack();
    }

    @Override
    public void popBackStackTillTag(String tag) {
        // addFragment names each back-stack entry after its fragment's tag.
        AndroidUtilities.hideKeyboard(this);
        // Flags 0 pops every entry above the one named tag and leaves that entry on top.
        getSupportFragmentManager().popBackStack(tag, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebserviceController.getInstance().removeWebServiceViewListener(this);
    }

    @Override
    public void clearStack() {
        FragmentManager m = getSupportFragmentManager();
        // popBackStack only queues a pop, so the count does not drop inside the loop and one pop
        // is queued per entry counted; three entries give three pops.
        for (int i = 0; i < m.getBackStackEntryCount(); i++)
            m.popBackStack();
    }

    @Override
    public void addFragment(BaseFragment fragment, boolean animate, boolean addToBackStack, View... sharedElementView) {
        try {
            AndroidUtilities.hideKeyboard(this);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (animate) {
                fragmentTransaction.setCustomAnimations(com.mitevan.R.anim.fade_in, com.mitevan.R.anim.fade_out);
            }
            // The tag is also the back-stack name, which is what lets popBackStackTillTag find
            // this entry.
            fragmentTransaction.replace(com.mitevan.R.id.content, fragment, fragment.getTagText());
            fragmentTransaction.addToBackStack(fragment.getTagText());
            fragmentTransaction.commit();
        } catch (Exception e) {
            Log.normal(e.getMessage());
            // Only the last failed fragment is kept; onStart re-adds it with the fade animation
            // and clears it.
            pendingFragment = fragment;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The pending pop is replayed before the pending add, so the re-added fragment ends up
        // above the popped state.
        if (pendingPop) {
            pendingPop = false;
            popBackStack();
        }
        if (pendingFragment != null) {
            addFragment(pendingFragment, true, false);
            pendingFragment = null;
        }
    }


    @Override
    public void OnReceiveCountriesResponse() {

    }

    @Override
    public void OnReceiveOperatorsResponse() {

    }

    @Override
    public void OnReceiveProductsResponse() {

    }

    @Override
    public void OnReceiveRateResponse() {

    }

    @Override
    public void OnReceiveTopupResponse(WebservicesResponse response, Object data) {

    }

    @Override
    public void OnReceiveBlaBlaTopupResponse(WebservicesResponse response, Object data) {

    }

    @Override
    public void OnReceiveAccountInfoResponse(AccountInfoResponse.Info info) {

    }

    @Override
    public void OnReceiveBalanceResponse(String balance) {

    }

    @Override
    public void OnReceiveInAppPurchaseResponse(int code, String message) {

    }

    @Override
    public void OnReceiveUpdateInfoResponse() {

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher calls generateKeys when request code 10 comes back with its permissions
        // granted.
        LoginHostActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    public void showProgress(boolean show) {
        // Each show creates a new dialog and stores it in progressDialog, so a later hide
        // dismisses only the most recent one.
        if (isFinishing()) return;
        if (show) {
            progressDialog = ProgressDialog.show(this, "", getString(com.mitevan.R.string.loading_please_wait), true, false);
        } else {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        handler.post(() -> {
        });
    }


    /**
     * Reached directly or through the dispatcher once both storage permissions are granted; it
     * opens the consents screen.
     */
    public void generateKeys() {
        addFragment(MarketingAndConsentsFragment.newInstance(), true, false);
    }

    /**
     * true hides both the progress bar and back arrow, false shows both.
     */
    public void hideNavigationProgress(boolean isHideBoth) {
        if (isHideBoth) {
            progressBar.setVisibility(View.GONE);
            back.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            back.setVisibility(View.VISIBLE);
        }
    }

    public void hideBack(boolean shouldHide) {
        if (shouldHide) {
            back.setVisibility(View.GONE);
        } else {
            back.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the phone or welcome screen leaves the login flow entirely instead of popping.
        if (selectedFragment instanceof EnterPhoneFragment || selectedFragment instanceof WelcomeFragment) {
            finish();
        } else if (selectedFragment instanceof SelectYourCountryFragment) {
            // From the country screen a new welcome screen is pushed on top, not popped back to.
            addFragment(WelcomeFragment.newInstance(), true, false);
        } else if (selectedFragment instanceof NameFragment) {
            AlertPositiveNegativeDialog.Builder builder = new AlertPositiveNegativeDialog.Builder();
            builder.context(this);
            builder.positive(getString(com.mitevan.R.string.dialog_yes));
            builder.negative(getString(com.mitevan.R.string.dialog_no));
            builder.titleText(getString(com.mitevan.R.string.your_data_will_lost));
            builder.messageText(getString(com.mitevan.R.string.are_you_sure_you_want_to_go_back));
            builder.alertType(0);
            builder.cancelable();
            // The wait dialog is not cancelable, and discardAccountAndRestart runs synchronously
            // before clearStack queues its pops.
            builder.positiveListener(() -> {
                ContactsController.getInstance().clearHashMapObjects();
                ProgressDialog progressDialog = ProgressDialog.show(LoginHostActivity.this, "", getString(com.mitevan.R.string.loading_please_wait), true, false);
                // The restart steps are posted back through handler.
                discardAccountAndRestart(progressDialog);
                clearStack();
            });
            AlertPositiveNegativeDialog alert = builder.build();
            // alert::dismiss binds to alert when it is evaluated, so it can only be formed after
            // build().
            builder.negativeListener(alert::dismiss);

            alert.show();
        } else
            super.onBackPressed();
    }

    /**
     * The consents screen sets 100, its final value.
     */
    public void setCurrentScreenProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * Deletes the logged-in profile and its transactions, files, calls and address book, then
     * replaces loggedInAccount with an empty UserProfile. On an exception the error is logged,
     * the dialog is dismissed and the flow still restarts.
     */
    private void discardAccountAndRestart(ProgressDialog progressDialog) {
        try {
            UserProfile.loggedInAccount.active = false;
            UserProfile.loggedInAccount.updateUserProfile();
            if (UserProfile.loggedInAccount.file != null) {
                UserProfile.loggedInAccount.file.delete();
            }
            Transaction.deleteAll();
            File.deleteAll();
            Call.deleteAll();
            AddressBookController.getInstance().deleteAll(UserProfile.loggedInAccount.id);
            UserProfile.loggedInAccount.delete();
            UserController.getInstance().firstLogin = false;
            // Later reads of loggedInAccount get a fresh profile, not the one just deleted.
            UserProfile.loggedInAccount = new UserProfile();
            // Posting makes dismiss, pop and normalLogin run after the caller's clearStack has
            // returned; the catch branch does the same so a failed delete still restarts.
            handler.post(() -> {
                progressDialog.dismiss();
                popBackStack();
                normalLogin();
            });
        } catch (Exception e) {
            com.mitevan.utilities.Log.exception(e);
            handler.post(() -> {
                progressDialog.dismiss();
                popBackStack();
                normalLogin();
            });
        }
    }

    private void normalLogin() {
        // A known country goes straight to the phone screen for it; otherwise the country picker
        // opens.
        if (currentCountry != null)
            addFragment(EnterPhoneFragment.newInstance(currentCountry), true, false);
        else
            addFragment(SelectYourCountryFragment.newInstance(), true, false);
    }
}
