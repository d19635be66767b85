/*
 * Shows an in-call keypad whose twelve keys each send one character to the host activity's shared
 * view model, and displays the digits typed so far by observing that model's DTMF string. onCreate
 * must run before onCreateView, because the click handlers and the observer use the view model
 * fetched from the parent activity. The close button goes through onBackPressed.
 */
package com.mitevan.view.callscreens.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.view.callscreens.InCallHostActivity;
import com.mitevan.view.callscreens.InCallViewModel;
import com.mitevan.view.common.base.BaseController;

public class InCallDialPadFragment extends BaseController {


    private InCallViewModel viewModel;

    public TextView connectionStatus;

    public ProgressBar statusProgressBar;

    private EditText numbersEntered;


    public static InCallDialPadFragment newInstance() {
        return new InCallDialPadFragment();
    }

    public InCallDialPadFragment() {
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The cast means this controller can only be hosted by InCallHostActivity; any other
        // parent activity throws ClassCastException here.
        viewModel = ((InCallHostActivity) getParentActivity()).viewModel;

    }

    @Override
    protected int getLayout() {
        return R.layout.in_call_dialer_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        View v = super.onCreateView(inflater, parent);

        // Each key passes its own one-character string, so the key with id num5 sends "5"; the
        // entered-digits field changes only when DTMFString emits, not on the click itself.
        v.findViewById(R.id.num0).setOnClickListener((b) -> viewModel.keypadClicked("0"));
        v.findViewById(R.id.num1).setOnClickListener((b) -> viewModel.keypadClicked("1"));
        v.findViewById(R.id.num2).setOnClickListener((b) -> viewModel.keypadClicked("2"));
        v.findViewById(R.id.num3).setOnClickListener((b) -> viewModel.keypadClicked("3"));
        v.findViewById(R.id.num4).setOnClickListener((b) -> viewModel.keypadClicked("4"));
        v.findViewById(R.id.num5).setOnClickListener((b) -> viewModel.keypadClicked("5"));
        v.findViewById(R.id.num6).setOnClickListener((b) -> viewModel.keypadClicked("6"));
        v.findViewById(R.id.num7).setOnClickListener((b) -> viewModel.keypadClicked("7"));
        v.findViewById(R.id.num8).setOnClickListener((b) -> viewModel.keypadClicked("8"));
        v.findViewById(R.id.num9).setOnClickListener((b) -> viewModel.keypadClicked("9"));
        v.findViewById(R.id.star).setOnClickListener((b) -> viewModel.keypadClicked("*"));
        v.findViewById(R.id.hash).setOnClickListener((b) -> viewModel.keypadClicked("#"));

        v.findViewById(R.id.close_window_btn).setOnClickListener((b) -> onBackPressed());

        connectionStatus = (TextView) v.findViewById(R.id.connection_in_progress);
        statusProgressBar = (ProgressBar) v.findViewById(R.id.progress_during_connecting);

        numbersEntered = v.findViewById(R.id.numbers_entered);
        // Cleared first, so a freshly created view shows nothing until the observer delivers the
        // model's current value.
        numbersEntered.setText("");

        // Removing this owner's earlier observers before observing again keeps repeated
        // onCreateView calls from stacking duplicate setText callbacks on the same LiveData.
        viewModel.DTMFString.removeObservers(this);
        viewModel.DTMFString.observe(this,(s)->
            numbersEntered.setText(s));




        return v;

    }


}
