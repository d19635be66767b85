/*
 * Lets the user pick a top-up operator from the operators carried in a TransactionData that
 * arrives through the args Bundle. newInstance stores that object, onCreate reads it back, and
 * onCreateView wires the header buttons and search field before building an OperatorsAdapter over
 * transactionData.operators. Typing in the search field filters that full list and animates the
 * adapter to the result. Touches on the list pass through onInterceptTouchEvent into a gesture
 * detector, and a confirmed single tap ends in listItemOnClick. That method records the chosen
 * operator, requests products when the operator changed, and closes the screen.
 */
package com.mitevan.view.wallet.topup;

import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitevan.R;
import com.mitevan.controller.WebserviceController;
import com.mitevan.data.api.model.Operator;
import com.mitevan.utilities.ConnectionDetector;
import com.mitevan.view.AlertOkDialog;
import com.mitevan.view.common.base.BaseController;
import com.mitevan.view.wallet.TransactionData;

import java.util.ArrayList;
import java.util.Objects;

public class OperatorsFragment extends BaseController implements RecyclerView.OnItemTouchListener,
                View.OnClickListener, TextWatcher, AlertOkDialog.PositiveListener {

	private GestureDetectorCompat gestureDetector;
	private EditText search;
	private RelativeLayout searchLayout;
	private RecyclerView list;

	private OperatorsAdapter adapter;

	/**
	 * Starts as a default instance; onCreate replaces it with the passed one, and listItemOnClick
	 * writes the chosen operator and the operatorChanged flag into it.
	 */
	private TransactionData transactionData = new TransactionData();

    public OperatorsFragment(Bundle args) {
        super(args);
    }

	public static OperatorsFragment newInstance(TransactionData transactionData) {
        Bundle args = new Bundle();
        // The key "transactionData" must match the one onCreate reads.
        args.putSerializable("transactionData", transactionData);
        OperatorsFragment fragment = new OperatorsFragment(args);
        return fragment;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The cast needs the stored value to be a TransactionData, which newInstance guarantees.
        transactionData = (TransactionData) getArgs().getSerializable("transactionData");
    }

	@Override
	protected int getLayout() {
		return R.layout.topup_lists;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View view =  super.onCreateView(inflater, container);
		// init wires the buttons and search listener; initializeProductList then creates the
		// adapter and list that afterTextChanged relies on.
		init(view);
		initializeProductList(view);
		return view;
	}

	private void init(View view) {

		(view.findViewById(R.id.goBack)).setOnClickListener(this);
		(view.findViewById(R.id.searchEnter)).setOnClickListener(this);
		(view.findViewById(R.id.searchExit)).setOnClickListener(this);

		final TextView title = view.findViewById(R.id.title);
		title.setText(getString(R.string.choose_operator));

		searchLayout = view.findViewById(R.id.searchBar);
		search = view.findViewById(R.id.searchText);
		search.addTextChangedListener(this);
	}

	private void initializeProductList(View view) {

		this.list = view.findViewById(R.id.list);
		list.setHasFixedSize(true);

		// use a linear layout manager
		final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		list.setLayoutManager(mLayoutManager);
		list.setItemAnimator(new DefaultItemAnimator());
		// Registering the fragment as item touch listener routes every touch on the list to
		// onInterceptTouchEvent.
		list.addOnItemTouchListener(this);

		// Turns the raw touch stream into confirmed single taps, handled by
		// RecyclerViewDemoOnGestureListener.
		gestureDetector = new GestureDetectorCompat(getActivity(), new RecyclerViewDemoOnGestureListener());
		adapter = new OperatorsAdapter();
		// setData copies the operators into the adapter's own list, so filtering and animateTo
		// change that copy while transactionData.operators stays the full source for every filter
		// pass.
		adapter.setData(transactionData.operators);
		list.setAdapter(adapter);
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
		gestureDetector.onTouchEvent(motionEvent);
		// Returning false leaves scrolling and other touch handling to the RecyclerView; the
		// detector only observes.
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Filtering always starts from the full list, so deleting characters brings items back.
		// Each operator with a non-null name is matched on lowercase name, a space and its number;
		// for example, the query "Vo" becomes "vo" and matches a name of "Vodafone". An empty
		// query matches every named operator.
		final ArrayList<Operator> filteredModelList = adapter.filter(transactionData.operators, s.toString());
		// animateTo removes missing rows, inserts new ones, then moves rows into the filtered
		// order, each with its own item animation.
		adapter.animateTo(filteredModelList);
		list.scrollToPosition(0);
	}

	//C L I C K E V E N T  H A N D L E R S
	//*************************************************************************************************************************
	private class RecyclerViewDemoOnGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			// Null when the tap lands between rows or below the last one.
			View child = list.findChildViewUnder(e.getX(), e.getY());
			if (child == null) {
				return super.onSingleTapConfirmed(e);
			}
			int position = list.getChildAdapterPosition(child);
			// NO_POSITION appears when the row's adapter position cannot be resolved, and checking
			// for it keeps getItem from being called with -1.
			if (position == RecyclerView.NO_POSITION) {
				return super.onSingleTapConfirmed(e);
			}
			listItemOnClick(child, position);
			return super.onSingleTapConfirmed(e);
		}
	}

	private void listItemOnClick(View view, int position) {

		// The id comparison must run before transactionData.operator is overwritten below. A null
		// current id always counts as a change, and tapping the already chosen operator skips the
		// product request.
		if (transactionData.operator.id != null && transactionData.operator.id.equals(adapter.getItem(position).id)) {

			//set backend data
			transactionData.operatorChanged = false;
		} else {

			//set backend data
			transactionData.operatorChanged = true;

			// With no network, an alert is shown instead of the request, yet operatorChanged stays
			// true and the operator is still recorded below.
			if (!ConnectionDetector.checkNetworkAvailability()) {
				new AlertOkDialog.Builder()
						.context(getActivity())
						.positiveListener(this)
						.titleText(getString(R.string.no_internet_connection))
						.alertType(4)
						.build()
						.show();
			} else {
				// Asks the webservice controller for the tapped operator's products, using its id.
				WebserviceController.getInstance().getProducts(adapter.getItem(position).id);
			}
		}

		// set backend data
		transactionData.operator = adapter.getItem(position);

		// Clearing the text fires afterTextChanged with an empty query, which restores the full
		// list before the screen closes.
		search.setText("");
		search.setEnabled(false);
		searchLayout.setVisibility(View.INVISIBLE);
		// The keyboard is hidden through the tapped row's window token.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		onBackPressed();
	}
	//*************************************************************************************************************************

	@Override
	public void onClick(View view) {
		// requireNonNull throws if the fragment is no longer attached to an activity.
		InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Activity.INPUT_METHOD_SERVICE);
		switch (view.getId()) {
			case R.id.goBack:
				onBackPressed();
				break;
			case R.id.searchEnter:
				searchLayout.setVisibility(View.VISIBLE);
				search.setEnabled(true);
				search.requestFocus();
				if (imm != null) {
					// A flag of 1 is InputMethodManager.SHOW_IMPLICIT.
					imm.showSoftInput(search, 1);
				}
				break;
			case R.id.searchExit:
				searchLayout.setVisibility(View.INVISIBLE);
				// Clearing the text restores the unfiltered list through afterTextChanged.
				search.setText("");
				search.setEnabled(false);
				if (imm != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				break;
		}
	}

	@Override
	public void onPositiveButtonClicked() {

	}
}
