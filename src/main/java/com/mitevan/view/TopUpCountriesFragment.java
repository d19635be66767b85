/*
 * Shows a searchable list of countries from the web service and, on a tap, stores the chosen row
 * in the static WalletFragment.selectedCountry and opens the operator list for that row's id.
 * onViewCreated creates the Handler, starts the request, binds the views and builds the
 * RecyclerView. The reply arrives through OnReceiveCountriesResponse, which keeps the full list
 * for filtering and posts the adapter update to that Handler. Taps are found by a GestureDetector
 * that onInterceptTouchEvent feeds, which maps the touch point to a row.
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

import com.mitevan.R;
import com.mitevan.controller.WebserviceController;
import com.mitevan.model.TopUpAdapterArray;
import com.mitevan.data.api.model.Country;
import com.mitevan.utilities.Log;

import java.util.ArrayList;

public class TopUpCountriesFragment extends WebServiceFragment implements RecyclerView.OnItemTouchListener, TextWatcher {

    public Handler mHandler;
    /**
     * Returned by getTagText and used by TopUpOperatorsFragment's close button as the tag to pop
     * the back stack down to.
     */
    static String topUpcountry = "TopUpCountriesFragment";
    private ProgressDialog dialog;
    RelativeLayout progress;
    ArrayList<Country> countries;
    GestureDetectorCompat gestureDetector;



    EditText search;
    /**
     * Unfiltered rows from the last non-null response; afterTextChanged filters from this full
     * list each time, so deleting characters widens the result again.
     */
    ArrayList<TopUpAdapterArray> newCountries = new ArrayList<>();

    LinearLayoutManager mLayoutManager;
    /**
     * onSingleTapConfirmed fires only once the tap cannot become a double tap, so a double tap
     * selects nothing; a tap in a gap between rows finds no child and selects nothing.
     */
    private class RecyclerViewDemoOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            View view = mylistview.findChildViewUnder(e.getX(), e.getY());
            if (view == null)
                return super.onSingleTapConfirmed(e);
            // getChildAdapterPosition can give NO_POSITION (-1) for a row that is animating out;
            // listItemOnClick then uses it inside a try whose exceptions are only logged.
            listItemOnClick(view, mylistview.getChildAdapterPosition(view));
            return super.onSingleTapConfirmed(e);
        }
    }
    public static TopUpCountriesFragment getInstance()
    {
        return new TopUpCountriesFragment();
    }
    TopUpAdapter countyAdapter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.topp_countries, null, false);


        return view;
    }

    RecyclerView mylistview;
    ImageView back;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Created before the request is sent so a reply always has a Handler to post to; the
        // posted runnable runs on the main thread after onViewCreated returns, so the views and
        // layout manager assigned below are set by then.
        mHandler = new Handler();
        WebserviceController.getInstance().getCountries();
        mylistview = (RecyclerView) view.findViewById(R.id.country_list);
        search = (EditText) view.findViewById(R.id.search);
        progress = (RelativeLayout) view.findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);

        search.addTextChangedListener(this);
        back = (ImageView) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackPressed();
                // The selections are static and outlive this screen, so they are cleared when it
                // closes.
                WalletFragment.selectedCountry=null;
                WalletFragment.selectedOperator=null;
                WalletFragment.selectedProduct=null;
            }
        });
        initializeRecyclerView(view);
    }

    public void initializeRecyclerView(View view) {
        mylistview.addOnItemTouchListener(this);
        // Must exist before the first touch, since onInterceptTouchEvent calls it without a null
        // check.
        gestureDetector = new GestureDetectorCompat(getActivity(), new RecyclerViewDemoOnGestureListener());
        mylistview.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mylistview.setLayoutManager(mLayoutManager);
        mylistview.setItemAnimator(new DefaultItemAnimator());
        countyAdapter = new TopUpAdapter(getActivity());
        mylistview.setAdapter(countyAdapter);
    }
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false only observes the event, so RecyclerView still scrolls and flings
        // normally.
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
        // Nothing is filtered until a response has arrived, so typing early leaves the list
        // unchanged.
        if(!newCountries.isEmpty()){
            ArrayList<TopUpAdapterArray> filteredModelList = countyAdapter.filter(newCountries, s.toString());
            countyAdapter.animateTo(filteredModelList);
            mylistview.scrollToPosition(0);
        }
    }
    public void listItemOnClick(View v, int position ){

        try {
            // Integer.parseInt throws NumberFormatException for a null or non-numeric id; the
            // catch logs it and no operator screen opens.
            TopUpAdapterArray country = countyAdapter.getItem(position);
            WalletFragment.selectedCountry=country;
            hostActivityInterface.addFragment(
                    TopUpOperatorsFragment.getInstance(Integer.parseInt(country.id)),
                    true, false);

        } catch (Exception exc) {
            Log.exception(exc);
        }
    }

    public void OnReceiveFullNameResponse(String fullName) {

    }

    @Override
    public void OnReceiveCountriesResponse(final ArrayList<TopUpAdapterArray> countries) {
       // A null reply keeps the previous list, so search still works on old data while the
       // runnable just hides the progress view.
       if(countries!=null)
           newCountries=countries;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.GONE);
                if(countries==null)
                    return;
                    // Gives -1 when no row is fully visible, for example on an empty list, so the
                    // scroll restore is skipped.
                    int savedPosition=mLayoutManager.findFirstCompletelyVisibleItemPosition();
                    countyAdapter.setDate(countries);
                    if(savedPosition>=0)mLayoutManager.scrollToPosition(savedPosition);
                    countyAdapter.notifyDataSetChanged();
              
            }
        });
    }

    @Override
    public String getTagText() {
        return topUpcountry;
    }

    @Override
    public boolean onBackPressed() {
        // Pops the back stack like the back image does, but leaves the WalletFragment selections
        // set.
        hostActivityInterface.popBackStack(false);
        return true;
    }
    private void BackPressed() {
        hostActivityInterface.popBackStack(false);
    }

}
