/*
 * Shows the top-up products for the chosen phone number, country and operator, confirms the one
 * the user taps, and sends the top-up request. onCreate reads the shared TransactionData and
 * registers for product-list and top-up notifications, and onCreateView then builds the list and
 * fills the header fields from that data. A confirmed tap on a row stores the product in
 * selectedProduct and opens a yes/no dialog. The processTopup flag makes sure only a confirmation
 * prepared by send leads to makeTopup. Results come back through didReceivedNotification, which
 * runs on the handler and answers with dialogs.
 */
package com.mitevan.view.wallet.topup;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitevan.R;
import com.mitevan.controller.TransactionsController;
import com.mitevan.controller.WebserviceController;
import com.mitevan.controller.events.AppsFlyerEvents;
import com.mitevan.data.api.model.Product;
import com.mitevan.data.api.model.TopUpAdapterArray;
import com.mitevan.data.api.model.WebservicesResponse;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.ConnectionDetector;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.view.AlertOkDialog;
import com.mitevan.view.AlertPositiveNegativeDialog;
import com.mitevan.view.common.base.AnimationType;
import com.mitevan.view.common.base.BaseController;
import com.mitevan.view.wallet.TransactionData;

import java.util.ArrayList;

public class TopupFragment extends BaseController implements View.OnClickListener, RecyclerView.OnItemTouchListener,
        NotificationCenter.NotificationCenterDelegate,
        AlertPositiveNegativeDialog.PositiveListener, AlertPositiveNegativeDialog.NegativeListener, AlertOkDialog.PositiveListener {

    /**
     * Only watches the list's touch events, which onInterceptTouchEvent hands to it, and reports
     * confirmed single taps to RecyclerViewDemoOnGestureListener.
     */
    private GestureDetectorCompat gestureDetector;
    private RecyclerView productsList;
    /**
     * Progress dialog shown by makeTopup; it can't be cancelled by the user, so it is dismissed
     * only in didReceivedNotification.
     */
    private ProgressDialog dialog;
    /**
     * Shared with OperatorsFragment through newInstance, so operator changes made there show up on
     * this same object.
     */
    private TransactionData transactionData;
    private TextView phone, country, operator;
    private LinearLayout loading;
    /**
     * Built in onCreate with the no-argument constructor, so posted work runs on the looper of the
     * thread that ran onCreate.
     */
    private Handler handler;

    /**
     * Set on each row tap and read later in onPositiveButtonClicked, because the dialog callback
     * carries no product.
     */
    private Product selectedProduct = new Product();
    /**
     * True only between a complete send and the next dialog button press, so the positive callback
     * can tell a real top-up confirmation apart.
     */
    private boolean processTopup = false;
    private ProductsListAdapter adapter;


    public TopupFragment(Bundle args) {
        super(args);
    }

    /**
     * Stores the data under the "transactionData" key that onCreate reads back, so the two keys
     * must stay the same.
     */
    public static TopupFragment newInstance(TransactionData transactionData) {
        Bundle args = new Bundle();
        args.putSerializable("transactionData", transactionData);
        TopupFragment fragment = new TopupFragment(args);
        return fragment;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the two observers that onCreate registered, so notifications stop reaching this
        // fragment once it is destroyed.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedProducts);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didMakeTopUp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = super.onCreateView(inflater, container);
        // Must run before init, because init calls setData on the adapter that
        // initializeProductList creates.
        initializeProductList(view);
        init(view);
        return view;
    }

    private void init(View view) {
        ImageView one = view.findViewById(R.id.back_button);
        one.setOnClickListener(this);

        ImageView two = view.findViewById(R.id.close);
        two.setOnClickListener(this);


        ImageView  editPhone =  view.findViewById(R.id.changePhone);
        editPhone.setOnClickListener(this);

        ImageView editCountry = view.findViewById(R.id.changeCountry);
        editCountry.setOnClickListener(this);

        ImageView editOperator =  view.findViewById(R.id.changeOperator);
        editOperator.setOnClickListener(this);


        phone = view.findViewById(R.id.phone);
        phone.setText(transactionData.contact.phoneNumber);
        phone.setOnClickListener(this);

        country = view.findViewById(R.id.country);
        country.setText(transactionData.country.name);
        country.setOnClickListener(this);

        operator = view.findViewById(R.id.operator);
        operator.setText(transactionData.operator.name);
        operator.setOnClickListener(this);

        loading = view.findViewById(R.id.progress_bar_holder);
        // After an operator change the old products no longer apply, so the list is emptied until
        // didReceivedProducts supplies the new ones.
        if (transactionData.operatorChanged) {
            loading.setVisibility(View.VISIBLE);
            transactionData.products= new ArrayList<>();
            adapter.setData(transactionData.products);
            adapter.notifyDataSetChanged();
        } else {
            loading.setVisibility(View.INVISIBLE);
        }
        loading.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        handler = new Handler();
        // initializeProductList and init both dereference transactionData, so the key must be
        // present in the arguments.
        transactionData = (TransactionData) getArgs().getSerializable("transactionData");
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedProducts);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didMakeTopUp);
    }


    private void initializeProductList(View view) {
        productsList = view.findViewById(R.id.products);
        productsList.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        productsList.setLayoutManager(mLayoutManager);
        productsList.setItemAnimator(new DefaultItemAnimator());
        // Taps are detected here instead of inside the adapter, by feeding raw touch events to
        // gestureDetector.
        productsList.addOnItemTouchListener(this);

        gestureDetector = new GestureDetectorCompat(getActivity(), new TopupFragment.RecyclerViewDemoOnGestureListener());
        adapter = new ProductsListAdapter();
        adapter.setData(transactionData.products);
        productsList.setAdapter(adapter);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false lets the RecyclerView keep handling scrolling, since the detector only
        // observes.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    private void listItemOnClick(int position) {
        // Taps are ignored while operatorChanged is true, which lasts until
        // didReceivedNotification gets the new product list and clears it.
        if (!transactionData.operatorChanged) {

            selectedProduct = adapter.getItem(position);
            send(adapter.getItem(position));
        }
    }

    private void send(final Product topUpItem) {
        // The network is checked before anything else, and processTopup is reset on every path so
        // a stale confirmation cannot go through.
        if (ConnectionDetector.checkNetworkAvailability()) {
            processTopup=false;
            if (phone.getText().toString().equals("")) {
                new AlertOkDialog.Builder().context(getActivity()).
                        messageText(getString(R.string.info_missing)).alertType(1)
                        .build().show();
            } else if (country.getText().toString().equals("")) {
                new AlertOkDialog.Builder().context(getActivity()).
                        messageText(getString(R.string.info_missing))
                        .alertType(1).build().show();
            } else if (operator.getText().toString().equals("")) {
                new AlertOkDialog.Builder().context(getActivity()).
                        messageText(getString(R.string.info_missing))
                        .alertType(1).build().show();
            } else {
                processTopup=true;

                String  message =  getString(R.string.topup_product_new, topUpItem.name, phone.getText().toString());
                // In Arabic the plus sign is removed from the number shown in the message, so
                // "+123" appears as "123".
                if(AndroidUtilities.isArabic())
                {
                    String  numberWithPlus= phone.getText().toString();
                    numberWithPlus= numberWithPlus.replace("+","");

                    message =  getString(R.string.topup_product_new, topUpItem.name, numberWithPlus);
                }


                new AlertPositiveNegativeDialog.Builder().context(getActivity())
                        .positiveListener(this).negativeListener(this)
                        .positive(getString(R.string.dialog_yes)).negative(getString(R.string.dialog_no)).titleText(getString(R.string.confirmation))
                        .messageText( message ).alertType(0)
                        .build().show();


            }
        } else {
            processTopup=false;
            new AlertOkDialog.Builder().context(getActivity()).positiveListener(this)
                    .titleText(getString(R.string.no_internet_connection))
                    .alertType(4)
                    .build().show();
        }
    }

    @Override
    public void onPositiveButtonClicked() {
        // processTopup is cleared first, so a second positive click after one confirmation does
        // not send the same top-up twice.
        if(processTopup)
        {
            processTopup=false;
            // The network is checked again, because the connection may have dropped while the
            // confirmation dialog was open.
            if (!ConnectionDetector.checkNetworkAvailability()) {
                new AlertOkDialog.Builder().context(getActivity())
                        .positiveListener(this)
                        .titleText(getString(R.string.no_internet_connection)).alertType(4)
                        .build().show();
            } else {
                makeTopup(selectedProduct);
            }

        }
    }

    @Override
    public void onNegativeButtonClicked() {
        processTopup=false;
    }

    private class RecyclerViewDemoOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * This fires only once the detector has ruled out a double tap, so a single tap leads to
         * at most one send.
         */
        public boolean onSingleTapConfirmed(MotionEvent e) {
            View view = productsList.findChildViewUnder(e.getX(), e.getY());
            // NO_POSITION covers taps on empty space and taps on rows that no longer have an
            // adapter position; those taps are passed on without acting.
            if (view == null || productsList.getChildAdapterPosition(view) == RecyclerView.NO_POSITION) {
                return super.onSingleTapConfirmed(e);
            } else {
                listItemOnClick(productsList.getChildAdapterPosition(view));
                return super.onSingleTapConfirmed(e);
            }
        }
    }


    private void makeTopup(final TopUpAdapterArray topUpItem) {




        // Shown with an empty title, indeterminate and not cancelable; it stays up until a
        // didMakeTopUp notification dismisses it.
        dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_please_wait), true, false);
        String  amount;

        // The label joins local amount and selling price, so localAmount 10 and sellingPrice 5
        // give "10 - 5".
        amount = topUpItem.localAmount + " - " + topUpItem.sellingPrice;

        // The number is sent without its plus sign. The operator and country ids are parsed with
        // Integer.parseInt, which throws NumberFormatException if an id is not numeric.
        TransactionsController.getInstance().makeTopup(topUpItem.sellingPrice, phone.getText().toString().replace("+",""),
                topUpItem.id, amount, Integer.parseInt(transactionData.operator.id),
                Integer.parseInt(transactionData.country.id), operator.getText().toString(), country.getText().toString());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            // Calls onBackPressed twice, so the back action runs two times for a single close tap.
            case R.id.close:
                onBackPressed();
                onBackPressed();

                break;

            // Both the edit icon and the operator text open OperatorsFragment on the shared
            // transactionData.
            case R.id.changeOperator:
                startScreen(OperatorsFragment.newInstance(transactionData), AnimationType.Vertical);
                break;
            case R.id.operator:
                startScreen(OperatorsFragment.newInstance(transactionData), AnimationType.Vertical);
                break;



        }
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // All handling runs on the handler. args[0] is a success flag and args[1] holds the
        // payload, a list holder for products or a WebservicesResponse for a top-up.
        handler.post(() -> {
            if (id == NotificationCenter.didReceivedProducts) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                loading.setVisibility(View.INVISIBLE);
                // Cleared whether the request succeeded or failed, so rows become tappable again
                // in listItemOnClick.
                transactionData.operatorChanged = false;
                if ((boolean) args[0]) {
                    NotificationCenterArraysObject listObject = (NotificationCenterArraysObject) args[1];
                    ArrayList<?> arrayList = listObject.arrayList;
                    transactionData.products = new ArrayList<>();
                    for (int x = 0; x < arrayList.size(); x++) {
                        Product obj = (Product) arrayList.get(x);
                        // Each product's name is rebuilt for display. For example, localAmount 10,
                        // currency sign "$" and sellingPrice 5 give "10 - $5". This reads
                        // UserProfile.loggedInAccount, so a logged-in account is required here.
                        obj.name = obj.localAmount + " - " +
                                UserProfile.loggedInAccount.currencySign +
                                obj.sellingPrice;
                        transactionData.products.add(obj);
                    }
                    // An empty result shows the no-products alert, but the adapter is still given
                    // the empty list below.
                    if (transactionData.products.isEmpty()) {
                        new AlertOkDialog.Builder().context(getActivity())
                                .positiveListener(this)
                                .titleText(getString(R.string.transaction_failed))
                                .messageText(getString(R.string.no_products)).alertType(1)
                                .build().show();
                    }
                    adapter.setData(transactionData.products);
                    adapter.notifyDataSetChanged();

                } else {
                    // The failure reason is inferred from the connection state at this moment:
                    // offline means a network alert, otherwise the no-operators message.
                    if (!ConnectionDetector.checkNetworkAvailability()) {
                        new AlertOkDialog.Builder().context(getActivity())
                                .positiveListener(this)
                                .titleText(getString(R.string.no_internet_connection)).alertType(4)
                                .build().show();
                    } else {
                        new AlertOkDialog.Builder().context(getActivity())
                                .positiveListener(this)
                                .titleText(getString(R.string.transaction_failed))
                                .messageText(getString(R.string.no_operators)).alertType(1)
                                .build().show();
                    }
                }
            }

            if (id == NotificationCenter.didMakeTopUp) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if ((boolean) args[0]) {
                    WebservicesResponse webResponse = (WebservicesResponse) args[1];
                    // Response id "0" means success. The balance is refreshed, the success dialog
                    // shown, the event logged, and onBackPressed runs twice.
                    if (webResponse.id.equals("0")) {

                        WebserviceController.getInstance().getBalance();

                        new AlertOkDialog.Builder().context(getActivity())
                                .positiveListener(this)
                                .titleText(getString(R.string.transaction_successful))
                                .messageText(getString(R.string.transaction_successful_hint)).alertType(2)
                                .build().show();

                        AppsFlyerEvents.INSTANCE.logEvent("TopupSuccess");

                        onBackPressed();
                        onBackPressed();

                    } else {
                        // Any other id shows the server's own message as the failure text.
                        new AlertOkDialog.Builder().context(getActivity())
                                .positiveListener(this)
                                .titleText(getString(R.string.transaction_failed))
                                .messageText(webResponse.message).alertType(1)
                                .build().show();
                    }
                } else {
                    WebservicesResponse webResponse = (WebservicesResponse) args[1];
                    // On failure, id "-2" is treated as a lost connection; every other id gets the
                    // generic failed alert.
                    if (webResponse.id.equals("-2")) {
                        new AlertOkDialog.Builder().context(getActivity())
                                .positiveListener(this)
                                .titleText(getString(R.string.no_internet_connection)).alertType(4)
                                .build().show();
                    } else {
                        new AlertOkDialog.Builder().context(getActivity())
                                .positiveListener(this)
                                .titleText(getString(R.string.failed)).alertType(1)
                                .build().show();
                    }
                }
            }
        });
    }

    @Override
    protected int getLayout() {
        // Supplies the layout resource for this screen to BaseController.
        return R.layout.topup_fragment;
    }
}
