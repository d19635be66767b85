/*
 * Offers two ways to buy credit: in-app billing through the host activity, or a credit web page
 * opened through ChromeManager. The in-app option keeps its state on the host activity, which must
 * be a BlaBlaHome because every access goes through a cast. The first tap creates and starts the
 * billing helper. Every later tap shows a warning dialog before the purchase options dialog. The
 * close button asks for a fresh balance and then runs the same back handling as the system back
 * key. That handling either collapses the host's bottom sheet or pops the back stack, depending on
 * the flag passed to newInstance.
 */
package com.mitevan.view;

import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mitevan.R;
import com.mitevan.controller.WebserviceController;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.BillingUtilities.GoogleBillingUtilities.IabException;
import com.mitevan.utilities.BillingUtilities.GoogleBillingUtilities.IabHelper;

public class BuyCreditFragment extends BaseFragment {
    RelativeLayout relativeAppPurchase;
    RelativeLayout relativeOnlinePayment;
    ImageView cancelImgView;
    /**
     * Copied from the arguments in onCreate and read only by onBackPressed.
     */
    boolean isBottomSheet;

    /**
     * Use this instead of the constructor, since onCreate reads the flag from the arguments bundle
     * that this sets.
     */
    public static BuyCreditFragment newInstance(boolean value) {
        Bundle b = new Bundle();
        b.putBoolean("isBottomSheet", value);
        BuyCreditFragment fragment = new BuyCreditFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments bundle from newInstance; getArguments() is null for an instance
        // built any other way.
        isBottomSheet = getArguments().getBoolean("isBottomSheet");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without the container, so the layout's root layout params are not resolved
        // against the parent.
        View view = inflater.inflate(R.layout.buy_credit_fragment, null, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        relativeAppPurchase = (RelativeLayout) view.findViewById(R.id.relative_app_purchase);
        relativeOnlinePayment = (RelativeLayout) view.findViewById(R.id.relative_online_payment);
        relativeAppPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check on the host's helper picks the branch, so only the first tap that
                // finds no helper creates one; the helper then stays on the activity for every
                // later tap.
                if (((BlaBlaHome)getActivity()).mHelper == null) {
                    ((BlaBlaHome) getActivity()).moreTabClicked = true;
                    ((BlaBlaHome) getActivity()).mHelper = new IabHelper(getActivity(), ((BlaBlaHome) getActivity()).base64EncodedPublicKey);
                    // The helper is already assigned before setup runs, so if startSetup throws,
                    // the exception is only printed and the next tap still takes the dialog
                    // branch.
                    try {
                        ((BlaBlaHome) getActivity()).mHelper.startSetup((BlaBlaHome) getActivity());
                    } catch (IabException e) {
                        e.printStackTrace();
                    }
                } else {
                    // With a helper in place, the purchase options open only after the user
                    // confirms this warning with the positive button.
                    AlertPositiveNegativeDialog.Builder builder = new AlertPositiveNegativeDialog.Builder();
                    builder.context((BlaBlaHome) getActivity());
                    builder.titleText(getString(R.string.note));
                    builder.positive(getString(R.string.ok));
                    builder.negative(getString(R.string.cancel));
                    builder.positiveListener(new AlertPositiveNegativeDialog.PositiveListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            InAppPurchaseOptionsDialog inAppPurchaseCreditsDialog = new InAppPurchaseOptionsDialog();
                            inAppPurchaseCreditsDialog.homeObject = (BlaBlaHome) getActivity();
                            // The logged-in user's number is used as the dialog's fragment tag.
                            inAppPurchaseCreditsDialog.show(((BlaBlaHome) getActivity()).getFragmentManager(), UserProfile.loggedInAccount.userNumber);
                        }
                    });
                    builder.messageText(((BlaBlaHome)getActivity()).getString(R.string.warning_inapppurchase));
                    builder.alertType(0);
                    AlertPositiveNegativeDialog warning = builder.build();
                    warning.show();
                }
            }
        });
        relativeOnlinePayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user number's first two characters are dropped before it is added as a query
                // parameter, so "12345" becomes "345".
                ChromeManager.openLink(getActivity(), "https://www.credit-portal.example/?credit_mobile_number="+UserProfile.loggedInAccount.userNumber.substring(2)+"#credit");
            }
        });

        cancelImgView = (ImageView) view.findViewById(R.id.close);
        cancelImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests a fresh balance before leaving, so the shown balance can reflect any
                // purchase made meanwhile.
                WebserviceController.getInstance().getBalance();
                onBackPressed();
            }
        });
    }

    @Override
    public String getTagText() {
        return "BuyCreditFragment";
    }

    @Override
    public boolean onBackPressed() {
        // Inside the bottom sheet the fragment stays attached and the sheet is only collapsed;
        // otherwise the fragment is popped from the host's back stack.
        if(isBottomSheet){
            ((BlaBlaHome)hostActivityInterface).bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }else{
            hostActivityInterface.popBackStack(false);
        }
        return true;
    }

    public void onEmojiLoaded() {

    }
}
