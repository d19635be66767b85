/*
 * A screen for sending balance to another number, with a search field, a contact list it filters,
 * an amount field and a floating transfer button. Typing in the search field filters the list. A
 * tap on a contact, detected by a gesture detector fed from the list's touch events, fills the
 * field with that contact's jid. The transfer button checks the inputs in a fixed order, then on a
 * background thread checks that the number has an account and asks TransactionsController to
 * transfer. The result arrives in OnReceiveBlaBlaTopupResponse, which shows the outcome on the
 * main thread through the shared Handler and leaves the screen.
 */
package com.mitevan.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mitevan.R;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.TransactionsController;
import com.mitevan.controller.WebserviceController;
import com.mitevan.data.room.model.Contact;
import com.mitevan.model.UserProfile;
import com.mitevan.data.api.model.WebservicesResponse;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.ConnectionDetector;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.Utils;

import java.util.ArrayList;

public class TransferFragement extends WebServiceFragment implements View.OnClickListener, RecyclerView.OnItemTouchListener,
        TextWatcher {
    ConnectionStatusView connectionStatusView;
    /**
     * Contacts of type 1 or 2, built once in onViewCreated; each filter pass starts from this full
     * list.
     */
    ArrayList<Contact> blablaCotacts;
    private String mobileNumber;
    private String amount;
    EditText search;
    EditText value;
    RecyclerView contacts;
    RelativeLayout emptyView;
    TransferContactsAdapter adapter;
    FloatingActionButton transfer;
    GestureDetectorCompat gestureDetector;
    LinearLayoutManager mLayoutManager;
    ImageView back;
    /**
     * The progress dialog shown during a transfer, dismissed on the account-missing path or when
     * the response arrives.
     */
    ProgressDialog dialog;
    /**
     * Created in onViewCreated on the main thread; used to post UI work from the worker thread and
     * the response callback.
     */
    Handler hanlder;

    /**
     * Arguments are set only when mobileNumber is non-null; amount is stored beside it and may
     * itself be null, and onCreate reads both back.
     */
    public static TransferFragement newInstance(String mobileNumber, String amount) {
        TransferFragement fragment = new TransferFragement();
        Bundle args = new Bundle();
        if (mobileNumber != null) {
            args.putString("mobileNumber", mobileNumber);
            args.putString("amount", amount);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mobileNumber = getArguments().getString("mobileNumber");
            amount = getArguments().getString("amount");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.transfer_fragment, container, false);

        return view;

    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {

        transfer = (FloatingActionButton) rootView.findViewById(R.id.transfer);

        hanlder = new Handler();

        transfer.setOnClickListener(this);

        back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(this);

        value = (EditText) rootView.findViewById(R.id.value);
        search = (EditText) rootView.findViewById(R.id.constraint);
        // The fields are prefilled before the TextWatcher is added, so the prefilled number does
        // not trigger a filter pass.
        if (mobileNumber != null)
            search.setText(mobileNumber);

        if (amount != null)
            value.setText(amount);

        search.addTextChangedListener(this);

        emptyView = (RelativeLayout) rootView.findViewById(R.id.emptyView);
        contacts = (RecyclerView) rootView.findViewById(R.id.contacts);

        adapter = new TransferContactsAdapter(getActivity());

        // A snapshot of the contacts map's values; only types 1 and 2 are kept for the list.
        ArrayList<Contact> allContacts = new ArrayList<Contact>(ContactsController.getInstance().blablaContacts.values());
        blablaCotacts = new ArrayList<>();

        for (int i = 0; i < allContacts.size(); i++) {
            if (allContacts.get(i).type == 1 || allContacts.get(i).type == 2) {
                blablaCotacts.add(allContacts.get(i));
            }
        }


        adapter.setData(blablaCotacts);
        contacts.setAdapter(adapter);

        contacts.addOnItemTouchListener(this);

        contacts.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        contacts.setLayoutManager(mLayoutManager);
        contacts.setItemAnimator(new DefaultItemAnimator());

        gestureDetector =
                new GestureDetectorCompat(getActivity(), new RecyclerViewDemoOnGestureListener());

        // The empty view depends on whether the whole contacts map is empty, not on the filtered
        // list, so a map holding only other types shows an empty list without the empty view.
        if (ContactsController.getInstance().blablaContacts.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            contacts.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            contacts.setVisibility(View.VISIBLE);
        }

        // The casts need the button's layout params to carry a ScrollAwareFABBehavior and the host
        // activity to implement ScrollInterface, or a ClassCastException is thrown.
        CoordinatorLayout.LayoutParams lParams = (CoordinatorLayout.LayoutParams) transfer.getLayoutParams();
        ScrollAwareFABBehavior behavior = (ScrollAwareFABBehavior) lParams.getBehavior();
        behavior.setScrollInterface((ScrollAwareFABBehavior.ScrollInterface) this.getActivity());


    }

    @Override
    public String getTagText() {
        return "NewTransferFragment";
    }

    @Override
    public boolean onBackPressed() {
        // Returns true to report that the back press was handled after popping.
        hostActivityInterface.popBackStack(false);
        return true;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.back:

                onBackPressed();
                break;

            case R.id.transfer:

                try {

                    if (ConnectionDetector.checkNetworkAvailability()) {

                        try {
                            // Long.parseLong accepts only an optional sign and digits, so "12a"
                            // gets the invalid-number alert; empty text skips the parse and is
                            // caught by the next check, and only the parse trims.
                            if (!search.getText().toString().isEmpty()) Long.parseLong(search.getText().toString().trim());
                        } catch (NumberFormatException e) {

                            AlertOkDialog.Builder alertValueDialogOk = new AlertOkDialog.Builder();
                            alertValueDialogOk.context(getActivity()).messageText(getString(R.string.enter_valid_number))
                                    .alertType(1).build().show();
                            return;
                        }

                        if (search.getText().toString().equals("")) {
                            AlertOkDialog.Builder alertValueDialogOk = new AlertOkDialog.Builder();
                            alertValueDialogOk.context(getActivity()).messageText(getString(R.string.empty_mobile_number))
                                    .alertType(0).build().show();
                            return;
                        }

                        // An empty amount, then an amount below 1, gets the zero-amount alert; a
                        // non-integer amount throws NumberFormatException, which the outer catch
                        // only logs.
                        if (value.getText().length() < 1) {
                            AlertOkDialog.Builder alertValueDialogOk = new AlertOkDialog.Builder();
                            alertValueDialogOk.context(getActivity()).messageText(getString(R.string.zero_amount))
                                    .alertType(0).build().show();
                            return;
                        }

                        if (Integer.parseInt(value.getText().toString()) < 1) {
                            AlertOkDialog.Builder alertValueDialogOk = new AlertOkDialog.Builder();
                            alertValueDialogOk.context(getActivity()).messageText(getString(R.string.zero_amount))
                                    .alertType(0).build().show();
                            return;
                        }

                        // Fewer than four characters gets the short-number alert; break leaves the
                        // switch without starting a transfer.
                        if (search.getText().length() < 4) {
                            AlertOkDialog.Builder alertValueDialogOk = new AlertOkDialog.Builder();
                            alertValueDialogOk.context(getActivity()).messageText(getString(R.string.mobile_no_is_short))
                                    .alertType(1).build().show();

                            break;
                        }


                        // Rejects the user's own number in two forms; for userNumber "00111222" it
                        // blocks "11222" and "+111222".
                        if (!search.getText().toString().equals(UserProfile.loggedInAccount.userNumber.substring(3))
                                && !search.getText().toString().equals("+" + UserProfile.loggedInAccount.userNumber.substring(2))) {

                            dialog = ProgressDialog.show(getActivity(), "",
                                    getString(R.string.loading_please_wait), true, false);

                            // The adjusted number is used only for the existence check.
                            final String userMobileNumber = Utils.adjustNumber(search.getText().toString());

                            Thread th = new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    // The network call runs on this worker thread; its result
                                    // chooses between transferring and showing an error.
                                    Boolean exist = WebserviceController.getInstance().accountExist(userMobileNumber);


                                    if (exist) {
                                        String productAmount = value.getText().toString();
                                        // The transfer gets the raw search text and the amount
                                        // text; the progress dialog stays open until
                                        // OnReceiveBlaBlaTopupResponse dismisses it.
                                        TransactionsController.getInstance().transferBlaBlaBalance(search.getText().toString(), productAmount);
                                    } else {

                                        hanlder.post(new Runnable() {
                                            @Override
                                            public void run() {

                                                if (dialog != null && dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }

                                                // The fragment may be detached by the time this
                                                // runs; then the error dialog and the pop are
                                                // skipped.
                                                if (getActivity() == null) {
                                                    return;
                                                }

                                                ErrorDialog TopUpDialog = new ErrorDialog(getActivity(), getActivity().getString(R.string.not_blabla_contact));
                                                TopUpDialog.show();
                                                onBackPressed();
                                            }
                                        });


                                    }
                                }
                            });
                            th.start();

                            break;
                        } else {

                            AlertOkDialog.Builder alertValueDialogOk = new AlertOkDialog.Builder();
                            alertValueDialogOk.context(getActivity()).messageText(getString(R.string.same_number_error))
                                    .alertType(1).build().show();

                            break;

                        }

                    } else {
                        // Without a network, only the no-internet alert is shown.
                        AlertOkDialog.Builder alertBuilder = new AlertOkDialog.Builder();
                        alertBuilder.context(getActivity()).messageText(getString(R.string.no_internet_connection))
                                .alertType(4).build().show();

                    }
                } catch (Exception ex) {
                    // Any exception on the transfer path is logged, with no alert shown.
                    Log.exception(ex);
                }

                break;

        }

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

        // Each edit filters the full contact list by the new text, animates the adapter to the
        // result and scrolls back to the top.
        final ArrayList<Contact> filteredModelList = adapter.filter(blablaCotacts, editable.toString());

        adapter.animateTo(filteredModelList);
        contacts.scrollToPosition(0);

    }

    private class RecyclerViewDemoOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * onSingleTapConfirmed fires only after the double-tap timeout passes, so a double tap
         * does not pick a contact.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            View view = contacts.findChildViewUnder(e.getX(), e.getY());

            if (view == null) {
                return super.onSingleTapConfirmed(e);
            } else {
                // getChildAdapterPosition can return NO_POSITION while the list is animating; such
                // a tap is ignored.
                int position = contacts.getChildAdapterPosition(view);
                if (position != RecyclerView.NO_POSITION)
                    listItemOnClick(view, position);

                return super.onSingleTapConfirmed(e);
            }
        }

    }

    /**
     * setText triggers afterTextChanged, so the list is filtered to the chosen jid; the cursor
     * moves to the end, and the button slides back to translationY 0 over 300 ms.
     */
    public void listItemOnClick(View view, int position) {
        AndroidUtilities.hideKeyboard(getActivity());
        Contact contact = adapter.getItem(position);
        search.setText(contact.jid);
        search.setSelection(contact.jid.length());

        transfer.animate().translationY(0).setDuration(300).setInterpolator
                (new AccelerateDecelerateInterpolator()).start();

    }

    /**
     * Returns false so the RecyclerView keeps handling scrolls and touches; the detector only
     * watches.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        this.gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * The UI work is posted through the handler; id "0" refreshes the balance and shows success,
     * "-2" shows the no-internet alert, and any other id shows the server's message.
     */
    @Override
    public void OnReceiveBlaBlaTopupResponse(final WebservicesResponse webservicesResponse, Object data) {

        hanlder.post(new Runnable() {
            @Override
            public void run() {

                try {

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    if (webservicesResponse.id.equals("0")) {
                        WebserviceController service = WebserviceController.getInstance();
                        service.getBalance();

                        transferSuccess TopUpDialog = new transferSuccess(getActivity());
                        TopUpDialog.show();
                    } else if (webservicesResponse.id.equals("-2")) {
                        new AlertOkDialog.Builder().context(getActivity())
                                .messageText(getActivity().getString(R.string.no_internet_connection))
                                .alertType(4).build().show();
                    } else {
                        ErrorDialog TopUpDialog = new ErrorDialog(getActivity(), webservicesResponse.message);
                        TopUpDialog.show();
                    }

                } catch (final Exception e) {
                    Log.exception(e);
                }
            }


        });


        // Pops the back stack right after posting, without waiting for the posted runnable to run.
        onBackPressed();

    }


}
