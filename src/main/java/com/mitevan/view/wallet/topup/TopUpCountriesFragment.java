/*
 * Lets the user pick a top-up country from a searchable list and records the choice on a
 * TransactionData. onCreate restores the TransactionData from the arguments. onCreateView then
 * wires the header buttons and search field and fills TopUpCountriesAdapter from
 * transactionData.countries. Each search edit filters that full country list and animates the
 * adapter to the result. A confirmed single tap on a row, caught through the item touch listener,
 * stores that row's country with countrySelected set, clears and hides the search bar and
 * keyboard, and goes back.
 */
package com.mitevan.view.wallet.topup;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitevan.R;
import com.mitevan.data.api.model.Country;
import com.mitevan.view.common.base.BaseController;
import com.mitevan.view.wallet.TransactionData;

import java.util.ArrayList;

public class TopUpCountriesFragment extends BaseController implements RecyclerView.OnItemTouchListener,
        View.OnClickListener, TextWatcher {

    /**
     * Replaced in onCreate by the object passed to newInstance; listItemOnClick writes the chosen
     * country into it.
     */
    private TransactionData transactionData = new TransactionData();
    private TopUpCountriesAdapter adapter;
    private EditText search;
    private RelativeLayout searchLayout;
    private RecyclerView list;
    private GestureDetectorCompat gestureDetector;

    public TopUpCountriesFragment(Bundle args) {
        super(args);
    }

    public static TopUpCountriesFragment newInstance(TransactionData transactionData) {
        Bundle bundle = new Bundle();
        // TransactionData goes into the bundle as a Serializable under "transactionData", the key
        // onCreate reads.
        bundle.putSerializable("transactionData", transactionData);
        return new TopUpCountriesFragment(bundle);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        transactionData = (TransactionData) getArgs().getSerializable("transactionData");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = super.onCreateView(inflater, container);
        init(view);
        initializeCountriesList(view);
        return view;
    }

    private void init(View view) {
        ((ImageView) view.findViewById(R.id.back)).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.rowFavSearch)).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.searchExit)).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.title)).setText(getString(R.string.choose_country));
        searchLayout = view.findViewById(R.id.searchBar);
        search = view.findViewById(R.id.search);
        search.addTextChangedListener(this);
    }

    private void initializeCountriesList(final View view) {
        list = view.findViewById(R.id.list);
        list.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(linearLayoutManager);
        list.setItemAnimator(new DefaultItemAnimator());

        list.addOnItemTouchListener(this);
        gestureDetector = new GestureDetectorCompat(getActivity(), new RecyclerViewDemoOnGestureListener());

        adapter = new TopUpCountriesAdapter();
        // Needs onCreate to have run first; otherwise this would read countries from the default
        // TransactionData built by the field initializer.
        adapter.setData(transactionData.countries);
        list.setAdapter(adapter);

    }

    @Override
    protected int getLayout() {
        return R.layout.topup_lists;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Only observes touches for the gesture detector; returning false leaves scrolling and row
        // events to the RecyclerView.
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
    public void afterTextChanged(Editable s) {
        // Always filters transactionData.countries rather than the adapter's current rows, so
        // deleting characters widens the match again; scrolling to 0 keeps the first match in
        // view.
        final ArrayList<Country> filteredModelList = adapter.filter(transactionData.countries, s.toString());
        adapter.animateTo(filteredModelList);
        list.scrollToPosition(0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    private void listItemOnClick(View view, int childAdapterPosition) {
        // The position is an adapter position in the currently filtered list, matching the tapped
        // row: after filtering to [Germany, Algeria], position 1 picks Algeria.
        transactionData.countrySelected = true;
        transactionData.country = adapter.getItem(childAdapterPosition);
        search.setText("");
        search.setEnabled(false);
        searchLayout.setVisibility(View.INVISIBLE);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // The selection is written to transactionData before going back.
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.rowFavSearch:
                searchLayout.setVisibility(View.VISIBLE);
                search.setEnabled(true);
                search.requestFocus();
                if (imm != null)
                    imm.showSoftInput(search, InputMethodManager.SHOW_IMPLICIT);
                break;
            case R.id.searchExit:
                searchLayout.setVisibility(View.INVISIBLE);
                // Clearing the text fires afterTextChanged with an empty query, and filter keeps
                // every country for an empty query, so the full list comes back.
                search.setText("");
                search.setEnabled(false);
                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
        }

    }
    private class RecyclerViewDemoOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            View view = list.findChildViewUnder(e.getX(), e.getY());
            // getChildAdapterPosition returns NO_POSITION for a row with no current adapter
            // position, such as one being removed during a filter animation; skipping it keeps
            // getItem from being called with -1.
            if (view == null || list.getChildAdapterPosition(view) == RecyclerView.NO_POSITION)
                return super.onSingleTapConfirmed(e);
            listItemOnClick(view, list.getChildAdapterPosition(view));
            return super.onSingleTapConfirmed(e);
        }
    }

}
