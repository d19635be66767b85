/*
 * Lets the user pick a recipient number and a country, operator and product, then submits a mobile
 * top-up for that number. The chosen country, operator and product live in static fields on
 * WalletFragment, which the picker fragments opened from here share; this fragment shows them and
 * clears them in back(). A list merges chat contacts with cached address book entries, and typing
 * in the number field filters it, while tapping a row copies its number into that field. send()
 * validates the input and passes this fragment to a confirmation dialog, makeTopup() starts the
 * request with a progress dialog, and OnReceiveTopupResponse shows the outcome and navigates back.
 */
package com.mitevan.view;

import android.app.ProgressDialog;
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
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.AddressBookController;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.TransactionsController;
import com.mitevan.controller.WebserviceController;
import com.mitevan.data.room.model.AddressBookContact;
import com.mitevan.data.room.model.Contact;
import com.mitevan.model.TopUpAdapterArray;
import com.mitevan.model.UserProfile;
import com.mitevan.data.api.model.WebservicesResponse;
import com.mitevan.utilities.ConnectionDetector;
import com.mitevan.utilities.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Serves as its own item touch listener for the list and its own text watcher for the number
 * field, so list taps and typing both end up in methods of this class.
 */
public class TopUpcontactFragment extends WebServiceFragment implements RecyclerView.OnItemTouchListener,TextWatcher{

    RecyclerView mylistview;
    EditText search;
    FloatingActionButton transfer;
    TransferContactsAdapter adapter;
    GestureDetectorCompat gestureDetector;
    ArrayList<Contact> allContacts;
    ArrayList<TopUpAdapterArray> newOperators=new ArrayList<>();
    ProgressDialog dialog;
    LinearLayoutManager mLayoutManager;
    ImageView back;
    TextView operator,country,product;
    public Handler mHandler;
    EditText number;
    Contact selectedContact=null;
    /**
     * Number passed in through getInstance, used to prefill the number field; null or empty leaves
     * the field as laid out.
     */
    String myNumber=null;
    /**
     * Chooses how back() leaves: true pops a single entry, false pops back to the wallet screen.
     */
    Boolean isCopy=false;


    /**
     * Stores the number under "contact" and the flag under "isCopy"; onCreate reads them back
     * under the same keys, with the flag defaulting to false.
     */
    public static TopUpcontactFragment getInstance(String number, Boolean isCopy) {

        TopUpcontactFragment contactintent = new TopUpcontactFragment();
        Bundle bundle=new Bundle();
        bundle.putString("contact",number);
        bundle.putBoolean("isCopy",isCopy);
        contactintent.setArguments(bundle);
        return contactintent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myNumber=getArguments().getString("contact");
        isCopy=getArguments().getBoolean("isCopy",false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.topup_contact, null, false);
        return inflate;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The no-argument Handler binds to the looper of the thread running onViewCreated, so work
        // posted to it in OnReceiveTopupResponse runs on that thread.
        mHandler=new Handler();
        // Copies the controller's map values into a new list, so the address book entries appended
        // in initializeRecyclerView go into this list rather than the controller's map.
        allContacts=new ArrayList<Contact>(ContactsController.getInstance().blablaContacts.values());
        mylistview=(RecyclerView)view.findViewById(R.id.country_list);
        // search and number both look up R.id.number, so they are the same field: text typed there
        // filters the list and is also the number send() validates.
        search=(EditText)view.findViewById(R.id.number);
        transfer=(FloatingActionButton)view.findViewById(R.id.transfer);
        country=(TextView)view.findViewById(R.id.country);
        operator=(TextView)view.findViewById(R.id.selected_opetaor);
        number=(EditText)view.findViewById(R.id.number);
        product=(TextView)view.findViewById(R.id.selected_product);

        // These selections are static, so they survive across instances of this fragment and are
        // filled in by the picker fragments until back() sets them to null.
        if(WalletFragment.selectedCountry!=null) {
            country.setText(WalletFragment.selectedCountry.name);
        }
        if(WalletFragment.selectedOperator!=null) {
            operator.setText(WalletFragment.selectedOperator.name);
        }
        if(WalletFragment.selectedProduct!=null) {
            product.setText(WalletFragment.selectedProduct.name);
        }

        //set PreNumber
        if (myNumber != null && !myNumber.equals("")){
            number.setText(myNumber.trim());
        }

        country.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           hostActivityInterface.addFragment(TopUpCountriesFragment.getInstance(), true, false);
                                       }
                                   }
        );
        operator.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           // Without a chosen country the user is asked for one. A
                                           // non-numeric id still fails.
                                           if (WalletFragment.selectedCountry == null) {
                                               new AlertOkDialog.Builder().context(getActivity()).messageText(getString(R.string.required)).alertType(1).build().show();
                                               return;
                                           }
                                           hostActivityInterface.addFragment(TopUpOperatorsFragment.getInstance(Integer.parseInt(WalletFragment.selectedCountry.id)), true, false);
                                       }
                                   }
        );
        product.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Likewise asks for an operator when none is chosen.
                                            if (WalletFragment.selectedOperator == null) {
                                                new AlertOkDialog.Builder().context(getActivity()).messageText(getString(R.string.required)).alertType(1).build().show();
                                                return;
                                            }
                                            hostActivityInterface.addFragment(TopUpProductsFragment.getInstance(Integer.parseInt(WalletFragment.selectedOperator.id)), true, false);
                                        }
                                    }
        );

        search.addTextChangedListener(this);
        back = (ImageView) view.findViewById(R.id.close);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            send();
            }
        });
        initializeRecyclerView(view);
    }

    /**
     * Builds two lists: the one shown at first keeps only contacts of type 1 or 2, while
     * allContacts keeps every contact; both get the address book entries. Filtering in
     * onTextChanged searches allContacts, so it can return contacts of other types that the first
     * view left out.
     */
    public void initializeRecyclerView(View view){

        mylistview.addOnItemTouchListener(this);
        gestureDetector = new GestureDetectorCompat(getActivity(), new RecyclerViewDemoOnGestureListener());
        mylistview.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mylistview.setLayoutManager(mLayoutManager);
        mylistview.setItemAnimator(new DefaultItemAnimator());
        adapter = new TransferContactsAdapter(getActivity());
        ArrayList<Contact> blablaCotacts=new ArrayList<Contact>();
        for(int i=0;i<allContacts.size();i++)
            if(allContacts.get(i).type==1||allContacts.get(i).type==2)
                blablaCotacts.add(allContacts.get(i));
        ArrayList<AddressBookContact> adContacts=new ArrayList<AddressBookContact>(AddressBookController.cachedAddressBookContacts.values());
        for(int i=0;i<adContacts.size();i++){
            // Each address book entry is wrapped as a Contact whose jid is the phone number, so
            // tapping it puts that phone number into the number field.
            Contact contact=new Contact();
            contact.name=adContacts.get(i).contactName;
            contact.jid=adContacts.get(i).phoneNumber;
            blablaCotacts.add(contact);
            allContacts.add(contact);
        }
        // Both lists are ordered by name ignoring case, so "alice" comes before "Bob".
        Collections.sort(blablaCotacts, new Comparator<Contact>() {
            @Override
            public int compare(Contact lhs, Contact rhs) {
                return lhs.name.compareToIgnoreCase(rhs.name);
            }
        });
        Collections.sort(allContacts, new Comparator<Contact>() {
            @Override
            public int compare(Contact lhs, Contact rhs) {
                return lhs.name.compareToIgnoreCase(rhs.name);
            }
        });
        adapter.setData(blablaCotacts);
        mylistview.setAdapter(adapter);
        // The casts expect the button's layout params to carry a ScrollAwareFABBehavior and the
        // host activity to implement ScrollInterface; otherwise a ClassCastException is thrown
        // here.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) transfer.getLayoutParams();
        ScrollAwareFABBehavior behavior = (ScrollAwareFABBehavior) params.getBehavior();
        behavior.setScrollInterface((ScrollAwareFABBehavior.ScrollInterface) getActivity());



    }




    /**
     * Uses confirmed single taps, so a tap is reported only once it cannot become a double tap,
     * then maps the touch point to the child view and its adapter position.
     */
    private class RecyclerViewDemoOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        public boolean onSingleTapConfirmed(MotionEvent e) {
            View view = mylistview.findChildViewUnder(e.getX(), e.getY());
            if (view != null) {
                listItemOnClick(view, mylistview.getChildAdapterPosition(view));
            }
            return super.onSingleTapConfirmed(e);

        }
    }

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
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        final ArrayList<Contact> filteredModelList = adapter.filter(allContacts, s.toString());
        adapter.animateTo(filteredModelList);
        mylistview.scrollToPosition(0);


    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Setting the number field also fires onTextChanged, since it is the same view, so the list is
     * re-filtered by the tapped contact's jid. The button is slid back to translation 0 in case
     * the scroll behaviour had moved it away. Any exception in these steps is logged, not passed
     * on.
     */
    public void listItemOnClick(View v, final int position) {
        try {
            Contact contact=adapter.getItem(position);
            selectedContact=contact;
            number.setText(contact.jid);
            transfer.animate().translationY(0).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).start();


        } catch (Exception e) {
            Log.exception(e);
        }
    }

    @Override
    public String getTagText() {
        return "TopUpcontactFragment";
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }


    /**
     * Checks run in a fixed order and stop at the first failure: network, numeric format, empty,
     * length, product, then the user's own number. Parsing is skipped for empty text so that case
     * reaches the "required" message; text such as "12a4" fails to parse and shows
     * enter_valid_number.
     */
    private void send() {

        if (ConnectionDetector.checkNetworkAvailability()) {
            try {
                if(!search.getText().toString().isEmpty())
                    Long.parseLong(search.getText().toString().trim());
            } catch (NumberFormatException nfe) {
                new AlertOkDialog.Builder().context(getActivity()).messageText(getString(R.string.enter_valid_number)).alertType(1).build().show();
                return;
            }


            if (search.getText().toString().equals("")) {
                new AlertOkDialog.Builder().context(getActivity()).messageText(getString(R.string.required)).alertType(1).build().show();
            } else if (search.getText().length() < 4) {
                new AlertOkDialog.Builder().context(getActivity()).messageText(getString(R.string.mobile_no_is_short)).alertType(1).build().show();
            } else if (WalletFragment.selectedProduct == null) {
                new AlertOkDialog.Builder().context(getActivity()).messageText(getString(R.string.required)).alertType(1).build().show();
            }else if( !search.getText().toString().equals(UserProfile.loggedInAccount.userNumber.substring(3)) && !search.getText().toString().equals("+"+UserProfile.loggedInAccount.userNumber.substring(2))){
                    // The confirmation text shows the product name and the entered number with "+"
                    // in front.
                    MinicallConfirmations confirmReset = new MinicallConfirmations(getActivity(),
                            getString(R.string.confirmation), getString(R.string.topup_product_new,WalletFragment.selectedProduct.name,"+"+search.getText().toString()), this,false);

                    confirmReset.show();
            }
            else {
                new AlertOkDialog.Builder().context(getActivity()).messageText(getString(R.string.same_number_error)).alertType(1).build().show();
            }
        } else {
           NoInternetConnectionDialog noInternetConnectionDialog=new NoInternetConnectionDialog(getActivity());
            noInternetConnectionDialog.show();
        }
    }



    /**
     * The dialog handling is posted to mHandler so it runs on the thread that created it in
     * onViewCreated. An id of "0" refreshes the balance and shows success, "5" shows the
     * insufficient balance dialog, and any other id shows the server's message.
     */
    @Override
    public void OnReceiveTopupResponse(final WebservicesResponse topupResponse, Object transactionId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (topupResponse.id.equals("0")) {
                        WebserviceController.getInstance().getBalance();
                        MinicallSendSuccessfuly MinicallSendSuccessfuly=new MinicallSendSuccessfuly(getActivity(),true);
                        MinicallSendSuccessfuly.show();
                    } else if (topupResponse.id.equals("5")) {
                        InSufficientBalanceDialog TopUpDialog=new InSufficientBalanceDialog(getActivity(),getActivity(),true);
                        TopUpDialog .show();
                    } else {
                        ErrorDialog errorDialog=new ErrorDialog(getActivity(),topupResponse.message);
                        errorDialog.show();
                    }
                } catch (Exception e) {
                    Log.exception(e);
                }
            }
        });
        // back() runs directly, not inside the posted runnable, so when this method runs on the
        // handler's thread the navigation and clearing of selections happen before the result
        // dialogs appear.
        back();
    }

    /**
     * Besides navigating, clears the three shared selections so the next top-up starts with none
     * chosen.
     */
    private void back(){
        if(isCopy)
            hostActivityInterface.popBackStack(false);
        else
            hostActivityInterface.popBackStackTillTag(WalletFragment.tagText);

        WalletFragment.selectedCountry=null;
        WalletFragment.selectedOperator=null;
        WalletFragment.selectedProduct=null;
    }


    /**
     * Reads product, operator and country from the shared selections, so each must be set, and the
     * operator and country ids must parse as integers. The progress dialog cannot be cancelled
     * (last argument false) and is kept in dialog so OnReceiveTopupResponse can dismiss it. The
     * product name is passed as the local amount.
     */
    public void makeTopup() {
        String localAmount =WalletFragment.selectedProduct.name;
        String sellingPrice = WalletFragment.selectedProduct.sellingPrice;
        dialog = ProgressDialog.show(getActivity(), "",
                getString(R.string.loading_please_wait), true, false);
        TransactionsController.getInstance().makeTopup(sellingPrice, search.getText().toString(), String.valueOf(WalletFragment.selectedProduct.id), localAmount, Integer.parseInt(WalletFragment.selectedOperator.id), Integer.parseInt(WalletFragment.selectedCountry.id), WalletFragment.selectedOperator.name, WalletFragment.selectedCountry.name);
    }
}
