/*
 * Builds the main screen from three parts: a drawer with a menu list and the account header, a
 * bottom navigation bar, and a child router in the home frame that holds one tab screen at a time.
 * Tab taps do not start screens themselves. They post a Screen to HomeScreenViewModel, and the
 * dataHolder observer starts the matching controller and updates the credit tab title and progress
 * bar. A second observer turns dynamic link state into tab selections, screens pushed on the
 * activity, a support activity or an invite share.
 */
package com.mitevan.view.homescreen;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.mitevan.R;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.controller.UserController;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.Log;
import com.mitevan.view.BlaBlaHome;
import com.mitevan.view.MiniCallsFragment;
import com.mitevan.view.MoreTabClickListener;
import com.mitevan.view.NavigationAdapter;
import com.mitevan.view.ProfileFragment;
import com.mitevan.view.buycredit.BuyCreditScreen;
import com.mitevan.view.common.base.AnimationType;
import com.mitevan.view.common.base.BaseController;
import com.mitevan.view.contactscreen.ContactsScreen;
import com.mitevan.view.dialerscreen.DialerFragment;
import com.mitevan.view.freecredit.FreeCreditScreen;
import com.mitevan.view.freecredit.GetRewardScreen;
import com.mitevan.view.recentcalls.RecentCallsScreen;
import com.mitevan.view.referralscreens.ReferralStepOne;
import com.mitevan.view.sendcredit.SendCreditScreen;
import com.mitevan.view.support.SupportScreen;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HomeScreen extends BaseController {
    /**
     * Starts as the buy credit title and is switched to the my credit title whenever the
     * dataHolder observer gets a true second component.
     */
    public String creditTabTitle;
    private HomeScreenViewModel homeScreenViewModel;

    private DrawerLayout drawerLayout;

    /**
     * Set only when an activity is present during initChildRouter; startScreen relies on it for
     * every tab switch.
     */
    private Router homeScreenRouter;

    private ProgressBar progressBar;

    private BottomNavigationView bottomNavigationView;
    private TextView contactNumber;


    private ImageView contactImage;

    private TextView contactName;
    /**
     * Created in initializeMoreScreen only when an activity is present; fillLoggedInUser calls
     * notifyDataSetChanged on it at each attach.
     */
    public NavigationAdapter navigationAdapter;

    public HomeScreen() {

    }

    /**
     * Keeps the args Bundle; onAttach reads its "from" key to pick the initial tab.
     */
    public HomeScreen(Bundle args) {
        super(args);
    }


    @Override
    protected int getLayout() {
        return R.layout.home_screen;
    }

    /**
     * The view model must exist before initBottomNavigation and observe, since both listeners call
     * into it. observe runs last because its callbacks touch the router, progress bar and
     * navigation bar set up here.
     */
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = super.onCreateView(inflater, container);
        homeScreenViewModel = viewModelProvider().get(HomeScreenViewModel.class);

        homeScreenViewModel.getCurrentScreen();
        homeScreenViewModel.checkPushToken();
        initView(view);
        initChildRouter(view);
        initializeMoreScreen(view);
        initBottomNavigation(view);

        observe();
        return view;
    }

    private void initView(View view) {
        creditTabTitle = getString(R.string.buy_credit_title);
        drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        contactNumber = view.findViewById(R.id.phone_number);
    }


    /**
     * Binds a child router to the home_frame container; every tab screen goes through it via
     * startScreen.
     */
    private void initChildRouter(View view) {
        FrameLayout childRouterHolder = (FrameLayout) view.findViewById(R.id.home_frame);
        if (getActivity() != null) {
            homeScreenRouter = getChildRouter(childRouterHolder);
        }
    }

    private void initializeMoreScreen(View view) {

        // The label and icon arrays are parallel, so position i of each describes the same row.
        // Both must keep the same order and length, which is six entries here.
        String[] navigationLabels = new String[]{getString(R.string.send_credit),
                getString(R.string.mini_call), getString(R.string.live_chat), getString(R.string.send_an_email), getString(R.string.setting), getString(R.string.about)};
        int[] iconResources = new int[]{R.drawable.send_credit_icon, R.drawable.menu_minicalls_icon, R.drawable.menu_contact_support_icon, R.drawable.email_icon,
                R.drawable.menu_setting_icon, R.drawable.menu_about_icon};


        if (getActivity() != null) {
            navigationAdapter = new NavigationAdapter((BlaBlaHome) getActivity(), navigationLabels, iconResources);
            ListView optionList = (ListView) view.findViewById(R.id.menu_list);
            optionList.setAdapter(navigationAdapter);
            optionList.setOnItemClickListener(new MoreTabClickListener((BlaBlaHome) getActivity()));
        }


        contactName = view.findViewById(R.id.contact_name);
        contactImage = view.findViewById(R.id.contact_image);


        // substring(2) drops the first two characters of the stored number, so "00123" gives "123"
        // as the drawable's text; it throws if userNumber is null or shorter than two characters.
        if (UserProfile.loggedInAccount != null) {
            contactName.setText(UserProfile.loggedInAccount.userName);
            Drawable drawable = ImageLoader.textDrawable(UserProfile.loggedInAccount.userName,
                    UserProfile.loggedInAccount.userNumber.substring(2).trim(), AndroidUtilities.dp(110), AndroidUtilities.dp(110), true, false, false);
            contactImage.setImageDrawable(drawable);
        }
        // Returning false leaves the touch unconsumed while still opening the profile.
        contactImage.setOnTouchListener((view1, motionEvent) -> {
            openContactProfile();
            return false;
        });


    }

    private void openContactProfile() {
        contactImage.setBackgroundResource(android.R.color.transparent);
        if (getActivity() != null) {
            ((BlaBlaHome) getActivity()).startScreen(ProfileFragment.newInstance(), AnimationType.Vertical);
        }
    }


    /**
     * Item selection goes through the view model rather than starting screens here. While the
     * listener runs, getSelectedItemId still holds the previous tab, so a screen is posted only
     * when the user moves to a different tab, and reselecting the current one does nothing.
     * Returning true lets the bar mark the item selected. Calls to setSelectedItemId elsewhere in
     * this class come through this same listener.
     */
    private void initBottomNavigation(View view) {
        bottomNavigationView = view.findViewById(R.id.bottom_navigation);
        // A null tint list keeps the icons' own drawable colours instead of the bar's tint.
        bottomNavigationView.setItemIconTintList(null);
        bottomNavigationView.setAnimation(null);
        removeShiftMode(bottomNavigationView);
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.recent:
                    if (bottomNavigationView.getSelectedItemId() != item.getItemId()) {
                        homeScreenViewModel.updateCurrentScreen(HomeScreenViewModel.Screen.RecentCallsScreen);
                    }
                    break;

                case R.id.contacts:
                    if (bottomNavigationView.getSelectedItemId() != item.getItemId()) {
                        homeScreenViewModel.updateCurrentScreen(HomeScreenViewModel.Screen.ContactsScreen);
                    }
                    break;
                case R.id.buy_credit:
                    if (bottomNavigationView.getSelectedItemId() != item.getItemId()) {
                        homeScreenViewModel.updateCurrentScreen(HomeScreenViewModel.Screen.BuyCreditScreen);
                    }
                    break;
                case R.id.free_credit:
                    if (bottomNavigationView.getSelectedItemId() != item.getItemId()) {
                        homeScreenViewModel.updateCurrentScreen(HomeScreenViewModel.Screen.FreeCreditScreen);
                    }
                    break;

                case R.id.keyPad:
                    if (bottomNavigationView.getSelectedItemId() != item.getItemId()) {
                        homeScreenViewModel.updateCurrentScreen(HomeScreenViewModel.Screen.KeyPadScreen);
                    }
                    break;
            }
            return true;
        });
    }


    /**
     * setRoot replaces the child router's whole backstack, so only the newest tab screen is kept.
     */
    public void startScreen(BaseController baseController) {
        homeScreenRouter.setRoot(RouterTransaction.with(baseController));

    }


    /**
     * The keyboard is hidden first. DrawerLayout.openDrawer throws IllegalArgumentException when
     * no drawer has START gravity; that exception and any other is logged instead of propagated.
     */
    public void openDrawer() {
        AndroidUtilities.hideKeyboard(getActivity());
        try {
            drawerLayout.openDrawer(Gravity.START);
        } catch (Exception e) {
            Log.exception(e);
        }
    }


    /**
     * Package-private so HomeScreenPermissionsDispatcher can call it once storage permission is
     * held.
     */
    void downloadUserImage() {
        UserController.getInstance().downloadUserImage(false);
    }

    /**
     * Refreshes the drawer header from UserProfile.loggedInAccount, which must be non-null here.
     * The letter drawable is built first and serves both as the fallback image and as the
     * placeholder passed to ImageLoader.
     */
    public void fillLoggedInUser() {

        navigationAdapter.notifyDataSetChanged();

        Drawable drawable = ImageLoader.textDrawable(UserProfile.loggedInAccount.userName,
                UserProfile.loggedInAccount.userNumber.substring(2).trim(), AndroidUtilities.dp(110), AndroidUtilities.dp(110), true, false, false);
        if (UserProfile.loggedInAccount.userName != null) {
            contactName.setText(UserProfile.loggedInAccount.userName);
        }
        if (UserProfile.loggedInAccount.userNumber != null && !UserProfile.loggedInAccount.userNumber.isEmpty()) {
            // Replaces the first two characters with "+", so "00123456" is shown as "+123456".
            contactNumber.setText("+".concat(UserProfile.loggedInAccount.userNumber.substring(2)));

        }
        // Picks the image source in three cases. With no file, the letter drawable is shown. A
        // non-empty firstLocalLocation that exists under sdCardDirectory is loaded from there with
        // the flag false. An empty firstLocalLocation, or one whose file is missing, falls back to
        // secondLocalLocation with the flag true.
        if (UserProfile.loggedInAccount.file != null) {
            if (UserProfile.loggedInAccount.file.firstLocalLocation != null && !UserProfile.loggedInAccount.file.firstLocalLocation.equals("")) {
                File mediaFile = new File(FilesController.sdCardDirectory, UserProfile.loggedInAccount.file.firstLocalLocation);
                if (!mediaFile.exists()) {
                    ImageLoader.loadImage(UserProfile.loggedInAccount.file.secondLocalLocation, UserProfile.loggedInAccount.file, contactImage, drawable, true, 0, getActivity());
                } else {
                    ImageLoader.loadImage(FilesController.sdCardDirectory + UserProfile.loggedInAccount.file.firstLocalLocation, UserProfile.loggedInAccount.file,
                            contactImage, drawable, false, 0, getActivity());
                }

            } else {
                ImageLoader.loadImage(UserProfile.loggedInAccount.file.secondLocalLocation, UserProfile.loggedInAccount.file, contactImage,
                        drawable, true, 0, getActivity());
            }
        } else {
            contactImage.setImageDrawable(drawable);
        }


    }

    /**
     * Runs on every attach, so returning from a pushed screen refreshes the header. When the args
     * name GetRewardScreen as the caller, selecting the buy credit item goes through the
     * navigation listener and posts BuyCreditScreen. Objects.equals treats a missing "from" key as
     * no match.
     */
    @Override
    protected void onAttach(View view) {
        super.onAttach(view);
        fillLoggedInUser();

        if (Objects.equals(getArgs().getString("from"), GetRewardScreen.class.getName())) {
            bottomNavigationView.setSelectedItemId(R.id.buy_credit);
        }

    }


    /**
     * Only the controller's type is used. Setting the item id triggers the navigation listener,
     * which posts the screen only if that tab was not already selected. Any other controller type
     * leaves the bar unchanged.
     */
    public void setSelectedBottomNavigationScreen(BaseController baseController) {
        if (baseController instanceof RecentCallsScreen) {
            bottomNavigationView.setSelectedItemId(R.id.recent);
        } else if (baseController instanceof ContactsScreen) {
            bottomNavigationView.setSelectedItemId(R.id.contacts);
        } else if (baseController instanceof BuyCreditScreen) {
            bottomNavigationView.setSelectedItemId(R.id.buy_credit);
        } else if (baseController instanceof FreeCreditScreen) {
            bottomNavigationView.setSelectedItemId(R.id.free_credit);
        }
    }


    /**
     * Registers two observers tied to this controller's lifecycle, one for dynamic link state and
     * one for the current-screen data.
     */
    private void observe() {
        homeScreenViewModel.getDynamicLinkStateHolder().observe(this, dynamicLinkStateHolder -> {
            // NONE means no pending link, so nothing happens.
            if (dynamicLinkStateHolder.getDynamicLinkScreen() != DynamicLinkScreen.NONE) {
                switch (dynamicLinkStateHolder.getDynamicLinkScreen()) {
                    // Both bundle and pay-as-you-go links lead to the buy credit tab; the
                    // dataHolder observer below reads the link state again to configure that
                    // screen.
                    case COUNTRY_BUNDLES:
                    case PAY_AS_YOU_GO:
                        homeScreenViewModel.updateCurrentScreen(HomeScreenViewModel.Screen.BuyCreditScreen);
                        break;
                    case MINI_CALLS:
                        ((BlaBlaHome) getParentActivity()).startScreen(MiniCallsFragment.newInstance(-1, ""), AnimationType.Vertical);
                        break;
                    // The contacts tab is selected before the share chooser opens.
                    case INVITE:
                        setSelectedBottomNavigationScreen(new ContactsScreen());
                        invite();
                        break;
                    case SEND_CREDIT:
                        ((BlaBlaHome) getParentActivity()).startScreen(new SendCreditScreen(), AnimationType.Vertical);
                        break;
                    case CONTACTS:
                        setSelectedBottomNavigationScreen(new ContactsScreen());
                        break;
                    case PROMO_CODE:
                        ((BlaBlaHome) getParentActivity()).startScreen(ReferralStepOne.Companion.newInstance(1), AnimationType.Vertical);
                        break;
                    case SUPPORT_CHAT:
                        getParentActivity().startActivity(new Intent(getParentActivity(), SupportScreen.class));
                        break;
                    case REFERRAL_SCREEN:
                        Bundle bundle = new Bundle();
                        // The link's extra data is passed on as the referrer's name, together with
                        // its referrer code.
                        bundle.putString("referrerName", dynamicLinkStateHolder.getExtraData());
                        bundle.putString("referrerCode", dynamicLinkStateHolder.getReferrerCode());
                        ((BlaBlaHome) getParentActivity()).startScreen(new GetRewardScreen(bundle), AnimationType.Vertical);
                        break;
                    case FREE_CREDIT_SCREEN:
                        setSelectedBottomNavigationScreen(new FreeCreditScreen());
                        break;
                }
            }
        });

        // component1 picks the tab screen, component2 chooses the credit tab title and component3
        // shows or hides the progress bar; all three are applied on every emission.
        homeScreenViewModel.getDataHolder().observe(this, dataHolder -> {

            switch (dataHolder.component1()) {
                case FreeCreditScreen:
                    startScreen(new FreeCreditScreen());
                    break;
                case RecentCallsScreen:
                    startScreen(new RecentCallsScreen());

                    break;
                case ContactsScreen:
                    startScreen(ContactsScreen.Companion.newInstance());
                    break;
                case BuyCreditScreen:
                    // The Bundle carries the country and the open-bundles flag taken from the view
                    // model's link data.
                    Bundle data = new Bundle();
                    data.putString("countryIso", homeScreenViewModel.getDynamicLinkCountry());
                    data.putBoolean("openbundles", homeScreenViewModel.getDynamicLinkOpen());

                    BuyCreditScreen buyCreditScreen = new BuyCreditScreen(data);

                    if (homeScreenViewModel.getDynamicLinkStateHolder().getValue() != null) {
                        buyCreditScreen.setDynamicLinkScreenOrdinal(homeScreenViewModel.getDynamicLinkStateHolder().getValue().getDynamicLinkScreen().ordinal());

                        // For a pay-as-you-go link, openbundles in this same Bundle is overwritten
                        // with false after the screen was constructed with it.
                        if (homeScreenViewModel.getDynamicLinkStateHolder().getValue().getDynamicLinkScreen().ordinal() == DynamicLinkScreen.PAY_AS_YOU_GO.ordinal()) {
                            data.putBoolean("openbundles", false);

                        }

                    }

                    // Runs after the link state above has been read, so the ordinal passed to the
                    // screen belongs to the link that caused this visit.
                    homeScreenViewModel.resetDynamicLink();

                    startScreen(buyCreditScreen);
                    break;

                case KeyPadScreen:
                    startScreen(DialerFragment.newInstance(true, ""));
                    break;
            }

            // A false value restores creditTabTitle but leaves the menu item's title as it was.
            if (dataHolder.component2()) {
                MenuItem buyCreditItem = bottomNavigationView.getMenu().findItem(R.id.buy_credit);
                buyCreditItem.setTitle(getString(R.string.my_credit));
                creditTabTitle = getString(R.string.my_credit);

            } else {
                creditTabTitle = getString(R.string.buy_credit_title);

            }
            if (dataHolder.component3()) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Turns off label shifting by writing the private mShiftingMode field of
     * BottomNavigationMenuView through reflection, then restores the field's accessibility flag.
     * The per-item loop sits inside the same try, so if the field is absent the
     * NoSuchFieldException is logged and the items are left untouched. setChecked re-applies each
     * item's current checked state after setShifting(false).
     */
    private void removeShiftMode(BottomNavigationView view) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            view.setAnimation(null);
            view.setItemIconTintList(null);

            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);

                item.setShifting(false);
                item.setChecked(item.getItemData().isChecked());
            }

        } catch (NoSuchFieldException e) {
            Log.exception(e);
        } catch (IllegalAccessException e) {
            Log.exception(e);
        }
    }


    /**
     * Builds a share chooser for the referral text. Every activity that handles a text/plain
     * ACTION_SEND gets its own targeted intent, except packages whose lower-cased name contains
     * "blabla". Does nothing when no activity is attached.
     */
    private void invite() {
        List targetedShareIntents = new ArrayList();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");

        List resInfo = null;
        if (getActivity() != null) {
            resInfo = getActivity().getPackageManager().queryIntentActivities(share, 0);

            for (Object res : resInfo) {
                ResolveInfo info = (ResolveInfo) res;
                String packageName = info.activityInfo.packageName;
                if (!packageName.toLowerCase().contains("blabla")) {
                    Intent targetedShare = new Intent(Intent.ACTION_SEND);
                    targetedShare.setType("text/plain");
                    // The shared text embeds the account number without its first two characters.
                    targetedShare.putExtra(Intent.EXTRA_TEXT, getString(R.string.referals_share, UserProfile.loggedInAccount.userNumber.substring(2)));
                    targetedShare.setPackage(packageName);
                    targetedShareIntents.add(targetedShare);
                }
            }
            // The first remaining target becomes the base intent and the rest become initial
            // intents. With no external share target the plain share intent is offered.
            if (targetedShareIntents.isEmpty())
                targetedShareIntents.add(share.putExtra(Intent.EXTRA_TEXT, getString(R.string.referals_share, UserProfile.loggedInAccount.userNumber.substring(2))));
            Intent chooserIntent = Intent.createChooser((Intent) targetedShareIntents.remove(0), "Share Via");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) targetedShareIntents.toArray(new Parcelable[]{}));
            startActivity(chooserIntent);
        }
    }


    /**
     * Always returns true, so the back press counts as handled: it closes an open drawer and
     * otherwise finishes the activity.
     */
    @Override
    public boolean handleBack() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);

        } else {
            getActivity().finish();
        }
        return true;
    }
}
