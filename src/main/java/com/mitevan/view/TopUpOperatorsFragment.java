/*
 * Lists the operators for the country id passed in its arguments, filters them as the user types
 * and, on a tap, stores the row in WalletFragment.selectedOperator and opens the product list for
 * its id. getInstance puts the id into a Bundle and onCreate reads it back. onViewCreated binds
 * the views, shows the selected country's name, builds the list and only then requests operators.
 * OnReceiveOperatorsResponse posts the adapter update to the Handler. The country label opens a
 * new country picker on top, and the close image pops back to the countries screen and clears all
 * three shared selections.
 */
package com.mitevan.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.WebserviceController;
import com.mitevan.model.TopUpAdapterArray;
import com.mitevan.utilities.Log;

import java.util.ArrayList;

public class TopUpOperatorsFragment extends WebServiceFragment implements RecyclerView.OnItemTouchListener, TextWatcher {

    public Handler mHandler;
    private ProgressDialog dialog;
    RelativeLayout progress;
    GestureDetectorCompat gestureDetector;



    EditText search;
    ArrayList<TopUpAdapterArray> newOperators = new ArrayList<>();

    LinearLayoutManager mLayoutManager;
    TextView country;
    private class RecyclerViewDemoOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            View view = mylistview.findChildViewUnder(e.getX(), e.getY());
            if (view == null)
                return super.onSingleTapConfirmed(e);
            listItemOnClick(view, mylistview.getChildAdapterPosition(view));
            return super.onSingleTapConfirmed(e);
        }
    }
    /**
     * The key "CountryID" must match the one read in onCreate; the argument is the tapped
     * country's parsed id.
     */
    public static TopUpOperatorsFragment getInstance(int CountryID)
    {
        TopUpOperatorsFragment operatorintent=new TopUpOperatorsFragment();
        Bundle bundle=new Bundle();
        bundle.putInt("CountryID",CountryID);
        operatorintent.setArguments(bundle);
        return operatorintent;
    }
    TopUpAdapter operatorAdapter;
    /**
     * Stays -1 only until onCreate; Bundle.getInt returns 0 when the key is absent, so a missing
     * argument would request country 0.
     */
    int countryid=-1;
    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only for instances made by getInstance, so the fragment must
        // be created that way.
        countryid= getArguments().getInt("CountryID");
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.topup_operator, null, false);


        return view;
    }

    RecyclerView mylistview;
    ImageView back;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mHandler = new Handler();
        progress = (RelativeLayout) view.findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);
        mylistview = (RecyclerView) view.findViewById(R.id.country_list);
        search = (EditText) view.findViewById(R.id.operator);
        country=(TextView)view.findViewById(R.id.country);
        // No null check here, so this screen must be opened only after a country is stored, as
        // TopUpCountriesFragment does before adding it.
        country.setText(WalletFragment.selectedCountry.name);
        country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds a fresh country picker on top of this screen instead of popping back to the
                // existing one.
                hostActivityInterface.addFragment(TopUpCountriesFragment.getInstance(),
                        true, false);
            }
        });
        search.addTextChangedListener(this);
        back = (ImageView) view.findViewById(R.id.close);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackPressed();
                WalletFragment.selectedCountry=null;
                WalletFragment.selectedOperator=null;
                WalletFragment.selectedProduct=null;
            }
        });
        initializeRecyclerView(view);
        // Sent after initializeRecyclerView so the adapter and layout manager exist when the
        // posted reply uses them; the int id is sent as its decimal string, e.g. 44 as "44".
        WebserviceController.getInstance().getOperators(String.valueOf(countryid));

    }
   

    public void initializeRecyclerView(View view) {
        mylistview.addOnItemTouchListener(this);
        gestureDetector = new GestureDetectorCompat(getActivity(), new RecyclerViewDemoOnGestureListener());
        mylistview.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mylistview.setLayoutManager(mLayoutManager);
        mylistview.setItemAnimator(new DefaultItemAnimator());
        operatorAdapter = new TopUpAdapter(getActivity());
        mylistview.setAdapter(operatorAdapter);
    }
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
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

    }


    @Override
    public void afterTextChanged(Editable s) {
        // Filters the whole list kept from the last reply, which is the initial empty list until a
        // reply arrives.
        ArrayList<TopUpAdapterArray> filteredModelList = operatorAdapter.filter(newOperators, s.toString());
        operatorAdapter.animateTo(filteredModelList);
        mylistview.scrollToPosition(0);
    }
    public void listItemOnClick(View v, int position ){

        try {
            TopUpAdapterArray operator = operatorAdapter.getItem(position);
            WalletFragment.selectedOperator=operator;
            hostActivityInterface.addFragment(
                    TopUpProductsFragment.getInstance(Integer.parseInt(operator.id)),
                    true, false);

        } catch (Exception exc) {
            Log.exception(exc);
        }
    }

    public void OnReceiveFullNameResponse(String fullName) {

    }

    @Override
    public void OnReceiveOperatorsResponse(final ArrayList<TopUpAdapterArray> operators) {
       // Stored on the calling thread; the adapter itself is updated later on the main thread
       // through the Handler.
       newOperators=operators;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.GONE);
                if(operators==null)
                    return;
               
                    // Gives -1 when no row is fully visible, for example on an empty list, so the
                    // scroll restore is skipped.
                    int savedPosition=mLayoutManager.findFirstCompletelyVisibleItemPosition();
                operatorAdapter.setDate(operators);
                    if(savedPosition>=0)mLayoutManager.scrollToPosition(savedPosition);
                    operatorAdapter.notifyDataSetChanged();
              
            }
        });
    }

    @Override
    public String getTagText() {
        return "TopUpOperatorsFragment";
    }

    @Override
    public boolean onBackPressed() {
            // Returns true without popping the back stack; only the close image leaves this
            // screen.
            return true;

    }
    private void BackPressed() {
        // Pops entries down to the one tagged TopUpCountriesFragment.topUpcountry, so closing
        // lands on the country picker rather than one step back.
        hostActivityInterface.popBackStackTillTag(TopUpCountriesFragment.topUpcountry);
    }

}
