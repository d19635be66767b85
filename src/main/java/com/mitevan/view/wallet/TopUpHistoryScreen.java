/*
 * Shows the wallet balance and the list of past top-ups, and lets the user start a new top-up or
 * act on an old one. onCreateView runs initView, which registers for transaction callbacks,
 * creates the Handler, requests the balance and builds the RecyclerView. setAdapter then starts an
 * AdapterThread that loads transactions off the calling thread and posts the result back.
 * Callbacks post their view changes through the same Handler. A row tap opens a bottom sheet for
 * sending credit again or deleting, and a delete reloads the list.
 */
package com.mitevan.view.wallet;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitevan.R;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.TransactionListener;
import com.mitevan.controller.TransactionsController;
import com.mitevan.controller.WebserviceController;
import com.mitevan.data.room.model.Transaction;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.Log;
import com.mitevan.view.AlertPositiveNegativeDialog;
import com.mitevan.view.FragmentWebService;
import com.mitevan.view.common.base.AnimationType;
import com.mitevan.view.sendcredit.SendCreditBottomSheet;
import com.mitevan.view.wallet.topup.TopUpEnterNumberFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TopUpHistoryScreen extends FragmentWebService implements View.OnClickListener, TransactionListener {
    private RecyclerView recyclerView;
    private TopUpAdapter adapter;
    private String currency;
    private TextView balance;
    /**
     * Shown in place of the list when there are no transactions; every update toggles it together
     * with the RecyclerView.
     */
    RelativeLayout TransactionEmptyView;
    /**
     * Kept as a field so the delete confirmation can close the sheet after deleting.
     */
    private SendCreditBottomSheet sendCreditBottomSheet = null;
    /**
     * Created in initView; callbacks and AdapterThread post view updates through it to the thread
     * that created it.
     */
    private Handler handler;

    public static TopUpHistoryScreen newInstance() {
        return new TopUpHistoryScreen();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Falls back to an empty string when the account has no currency sign.
        this.currency = UserProfile.loggedInAccount.currencySign != null ? UserProfile.loggedInAccount.currencySign : "";
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = super.onCreateView(inflater, container);
        // initView must run before setAdapter, because setAdapter only loads data once
        // initializeRecyclerView has built the adapter.
        initView(view);
        setAdapter();
        return view;
    }

    private void initView(View view) {
        FloatingActionButton addButton = view.findViewById(R.id.open_transaction);
        // Registers this screen for TransactionListener callbacks; onDestroyView unregisters it.
        TransactionsController.getInstance().addTransactionlistener(this);
        handler = new Handler();
        // The result comes back later through OnReceiveBalanceResponse; until then, the stored
        // balance is shown below if there is one.
        WebserviceController.getInstance().getBalance();

        balance = view.findViewById(R.id.log_balance);
        TextView currencyBalance = view.findViewById(R.id.usd);
        TransactionEmptyView = view.findViewById(R.id.TransactionEmptyView);

        ImageView close = view.findViewById(R.id.close);
        close.setOnClickListener(this);
        addButton.setOnClickListener(this);

        if (UserProfile.loggedInAccount.balance != null && !UserProfile.loggedInAccount.balance.equals("")) {
            // "#.##" keeps at most two decimals and drops trailing zeros, so "3.456" shows 3.46
            // and "12.0" shows 12.
            String balanceValue = new DecimalFormat("#.##").format(Double.parseDouble(UserProfile.loggedInAccount.balance));
            balance.setText(balanceValue);
            currencyBalance.setText(currency);
        }

        initializeRecyclerView(view);

    }

    private void initializeRecyclerView(View view) {

        recyclerView = view.findViewById(R.id.chatsList);
        // A fixed size tells RecyclerView that changes to items don't change its own dimensions.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new TopUpAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayout() {
        return R.layout.topup_history_screen;
    }

    @Override
    public void onDestroyView(View view) {
        super.onDestroyView(view);
        TransactionsController.getInstance().removeTransactionlistener(this);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close) {
            onBackPressed();
        } else if (id == R.id.open_transaction) {
            startScreen(TopUpEnterNumberFragment.newInstance(""), AnimationType.Vertical);
        }
    }

    @Override
    public void onReceiveBlaBlaBalance(Transaction _transactionDetail) {
        // New transactions go in at the top, and the list is shown even if it was empty before.
        handler.post(() -> {
            adapter.addItem(_transactionDetail, 0);
            TransactionEmptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void onReceiveRechargeBalance(Transaction _transactionDetail) {
        handler.post(() -> {
            adapter.addItem(_transactionDetail, 0);
            TransactionEmptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void OnReceiveBalanceResponse(String balanceResponse) {
        handler.post(() -> {
            try {
                // A non-empty response only triggers a refresh; the text comes from the account's
                // stored balance, and a parse failure is logged.
                if (!balanceResponse.equals("")) {
                    String balanceValue = new DecimalFormat("#.##").format(Double.parseDouble(UserProfile.loggedInAccount.balance));
                    balance.setText(balanceValue);
                } else {
                    // Loading text is set only when the field has no text object.
                    if (balance.getText() == null) {
                        balance.setText(getString(R.string.loading));
                    }
                }
            } catch (Exception e) {
                Log.exception(e);
            }
        });
    }

    /**
     * Position comes from the tapped row's view holder; a failed lookup or failed sheet setup is
     * logged, not thrown.
     */
    public void listItemOnClick(int position) {
        try {
            Transaction _myTransaction = adapter.getItem(position);
            sendCreditBottomSheet(_myTransaction);
        } catch (Exception e) {
            Log.exception(e);
        }
    }


    private void sendCreditBottomSheet(Transaction transaction) {
        sendCreditBottomSheet = new SendCreditBottomSheet();
        // The sheet gets the saved contact for the beneficiary number. Send credit opens the
        // number entry screen prefilled with that number, and delete asks for confirmation first.
        sendCreditBottomSheet.setContact(ContactsController.getInstance().getContactFromLocalArray(transaction.beneficiary));
        sendCreditBottomSheet.setSendCredit(() -> {
            startScreen(TopUpEnterNumberFragment.newInstance(transaction.beneficiary), AnimationType.Vertical);
            return null;
        });

        sendCreditBottomSheet.setDeleteClicked(() -> {
            openDialogConfirmation(transaction);
            return null;
        });
        sendCreditBottomSheet.show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), "");
    }

    private void openDialogConfirmation(Transaction transaction) {
        AlertPositiveNegativeDialog.Builder builder = new AlertPositiveNegativeDialog.Builder();
        builder.context(getActivity());
        builder.positive(getString(R.string.ok));
        builder.negative(getString(R.string.cancel));
        builder.titleText(getString(R.string.confirmation));
        builder.messageText(getString(R.string.delete_transaction));
        // Confirming deletes the transaction, reloads the whole list in a new AdapterThread and
        // closes the bottom sheet; cancel does nothing.
        builder.positiveListener(() -> {
            transaction.delete();
            new AdapterThread(this).start();
            sendCreditBottomSheet.dismiss();
        });
        builder.negativeListener(() -> {
        });
        builder.alertType(0);
        AlertPositiveNegativeDialog alertPositiveNegativeDialog = builder.build();
        alertPositiveNegativeDialog.show();
    }

    private void setAdapter() {
        // Skipped until the adapter exists and the fragment is attached to an activity.
        if (adapter != null && getActivity() != null) {
            new AdapterThread(this).start();
        }
    }

    /**
     * Loads the top transactions off the calling thread, then posts to the screen's Handler so
     * that views change on that Handler's thread.
     */
    private static class AdapterThread extends Thread {
        private final TopUpHistoryScreen myWallet;
        ArrayList<Transaction> allTransactions;

        AdapterThread(TopUpHistoryScreen _wallet) {
            this.myWallet = _wallet;
        }

        @Override
        public void run() {
            try {
                // A failed load is logged and leaves the list null, which the posted block treats
                // as empty, so it shows the empty view.
                allTransactions = Transaction.getTopTransactions();
            } catch (Exception e) {
                Log.exception(e);
            }
            myWallet.handler.post(() -> {
                if (allTransactions == null || allTransactions.size() == 0) {
                    myWallet.TransactionEmptyView.setVisibility(View.VISIBLE);
                    myWallet.recyclerView.setVisibility(View.GONE);
                } else {
                    myWallet.TransactionEmptyView.setVisibility(View.GONE);
                    myWallet.recyclerView.setVisibility(View.VISIBLE);
                    myWallet.adapter.setData(allTransactions);
                }
            });
        }
    }
}
