/*
 * Shows the wallet screen: the current balance, the list of stored transactions, and a floating
 * button that opens and closes a panel with top-up and transfer entries. When the view is created
 * it registers with TransactionsController for transaction callbacks and asks for a fresh balance.
 * It unregisters in onDestroyView. Each onResume reloads all transactions on an AdapterThread and
 * posts the result to handler, where either the list or the empty-state view is shown. New
 * transactions from callbacks are posted to the same handler and inserted at the top, and balance
 * responses are posted to hanlder to rewrite the balance text.
 */
package com.mitevan.view;

import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.TransactionListener;
import com.mitevan.controller.TransactionsController;
import com.mitevan.controller.WebserviceController;
import com.mitevan.model.TopUpAdapterArray;
import com.mitevan.data.room.model.Transaction;
import com.mitevan.model.UserProfile;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.CollectLogs;
import com.mitevan.utilities.Log;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

public class WalletFragment extends WebServiceFragment implements View.OnClickListener, TransactionListener {
    static TopUpAdapterArray selectedProduct = null;
    static String tagText = "WalletFragment";
    RelativeLayout additem;
    RelativeLayout topup_layout;
    RelativeLayout transfer_layout;
    RelativeLayout TransactionEmptyView;
    ImageView close;
    public boolean closePressed = false;
    TextView balance;
    static TopUpAdapterArray selectedCountry = null;
    static TopUpAdapterArray selectedOperator = null;
    Handler hanlder;

    FloatingActionButton open;
    RecyclerView recyclerView;
    TransactionsAdapter adapter;
    private LinearLayoutManager mLayoutManager;

    public boolean deleteItemPressed = false;
    /**
     * Handler() binds to the looper of the thread that builds the fragment, normally the main
     * thread, so runnables posted here from worker threads can touch views.
     */
    public final Handler handler = new Handler();

    View itemView;
    int[] addBtnLocation;

    static WalletFragment newInstance(){
        WalletFragment walletFragment = new WalletFragment();
        return walletFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root element's layout_ attributes are not applied; the
        // fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.wallet, null, false);
    }
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        open = (FloatingActionButton) view.findViewById(R.id.open_transaction);

        // Paired with removeTransactionlistener in onDestroyView; callbacks are posted to a
        // Handler before they touch views.
        TransactionsController.getInstance().addTransactionlistener(this);
        hanlder = new Handler();

        // Asks for a fresh balance, while the cached value below fills the label until a response
        // arrives.
        WebserviceController.getInstance().getBalance();

        balance=(TextView)view.findViewById(R.id.log_balance);
        additem = (RelativeLayout) view.findViewById(R.id.add_transaction);
        transfer_layout = (RelativeLayout) view.findViewById(R.id.transfer_layout);
        TransactionEmptyView = (RelativeLayout) view.findViewById(R.id.TransactionEmptyView);
        topup_layout = (RelativeLayout) view.findViewById(R.id.topup_layout);
        close = (ImageView) view.findViewById(R.id.close);
        close.setOnClickListener(this);
        open.setOnClickListener(this);
        transfer_layout.setOnClickListener(this);
        topup_layout.setOnClickListener(this);
        additem.setOnClickListener(this);

        // A null or empty cached balance leaves the label as the layout defines it; otherwise it
        // is shown with two decimals, e.g. "12.5" becomes "12.50", and a non-numeric string makes
        // Double.valueOf throw.
        if(UserProfile.loggedInAccount.balance!=null&&!UserProfile.loggedInAccount.balance.equals("")){
            balance.setText(String.format("%.2f",Double.valueOf(UserProfile.loggedInAccount.balance)));
        }
        initializeRecyclerView(view);
        // Puts the button back to 0° rotation each time the view is created, matching the closed
        // panel.
        closeAnimateMoreItem();

        addBtnLocation = new int[2];
        // Fills addBtnLocation with the panel's on-screen x at index 0 and y at index 1.
        additem.getLocationOnScreen(addBtnLocation);
    }


    @Override
    public String getTagText() {
        return tagText;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true tells the host the back press was handled; isBottomSheet and
        // hostActivityInterface come from the superclass.
        hostActivityInterface.popBackStack(isBottomSheet);
        return true;
    }

    public void initializeRecyclerView(View view){
        recyclerView = (RecyclerView) view.findViewById(R.id.chatsList);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets this fragment as well as the activity.
        adapter = new TransactionsAdapter(this, getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so transactions stored while another screen was showing appear.
        setAdapter();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters so the controller stops calling a fragment whose views are gone.
        TransactionsController.getInstance().removeTransactionlistener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.topup_layout:
                hostActivityInterface.addFragment(TopUpcontactFragment.getInstance("", false), true,false);
                break;
            case R.id.transfer_layout:
                // Hides the panel at once, with no fade and no button rotation, before opening the
                // transfer screen.
                additem.setVisibility(View.GONE);
                recyclerView.setVerticalScrollBarEnabled(true);
                hostActivityInterface.addFragment(TransferFragement.newInstance("",""), true, false);
                break;

            case R.id.open_transaction:
                // Toggles the panel: when hidden it fades in and the list's nested scrolling is
                // turned off; when shown it fades out and nested scrolling is turned back on.
                if (additem.getVisibility() == View.GONE) {
                    additem.setFadingEdgeLength(500);
                    setFading(true);
                    recyclerView.setNestedScrollingEnabled(false);
                }
                else {
                    recyclerView.setNestedScrollingEnabled(true);
                    additem.setFadingEdgeLength(100);
                    setFading(false);
                }
                break;

            case R.id.close:
            {
                onBackPressed();
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onReceiveBlaBlaBalance(final Transaction transaction) {
        // Posted to the main-thread handler; inserting at position 0 puts the newest transaction
        // first and hides the empty-state view.
        handler.post(new Runnable() {
            @Override
            public void run() {
                TransactionEmptyView.setVisibility(View.GONE);
                adapter.addItem(transaction,0);
            }
        });
    }


    @Override
    public void onReceiveRechargeBalance(final Transaction transaction) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                TransactionEmptyView.setVisibility(View.GONE);
                adapter.addItem(transaction,0);
            }
        });
    }

    @Override
    public void OnReceiveBalanceResponse(final String balance) {
        // The new text is read from UserProfile.loggedInAccount.balance; the balance parameter
        // only decides whether to rewrite it, and an empty one leaves the text or shows loading.
        // Any exception, such as a non-numeric balance, is swallowed.
        hanlder.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!"".equals(balance)) {

                        if(!AndroidUtilities.isArabic()){
                            WalletFragment.this.balance.setText(String.format("%.2f", Double.valueOf(UserProfile.loggedInAccount.balance)));
                        }
                        else {
                            WalletFragment.this.balance.setText(String.format("%.2f", Double.valueOf(UserProfile.loggedInAccount.balance)));

                        }
                    }
                    else
                    {
                        if(WalletFragment.this.balance.getText()==null){
                            WalletFragment.this.balance.setText(getString(R.string.loading));
                        }
                    }

                } catch (Exception e){}
            }
        });

    }

    /**
     * Keeps at most one item selected by id: the tapped item's pressed and pressedBefore flags
     * flip and every other item's flags are cleared. Tapping the same row twice selects it and
     * then deselects it. A bad position throws inside the try and is ignored.
     */
    public void listItemOnClick(final int position){

        try {
            final Transaction item = adapter.getItem(position);

            for (int i = 0; i < adapter.getItemCount(); i++){
                if(item.id != adapter.getItem(i).id) {
                    adapter.getItem(i).pressed = false;
                    adapter.getItem(i).pressedBefore = false;
                }
                else{
                    item.pressed = !item.pressed;
                    item.pressedBefore = !item.pressedBefore;
                }
            }
            adapter.notifyDataSetChanged();
        }catch (Exception e){

        }
    }



    public void setAdapter(){
        // Only loads when the list exists and the fragment is attached, since the thread's result
        // goes to the adapter and the empty-state view.
        if (adapter != null && getActivity() != null) {
            AdapterThread adapterThread = new AdapterThread(WalletFragment.this);
            adapterThread.start();

        }
    }
    /**
     * A static nested class, so it holds the fragment only through myWallet, not as an implicit
     * outer reference.
     */
    private static class AdapterThread extends Thread {

        ArrayList<Transaction> allTransactions;

        private WalletFragment myWallet;

        public AdapterThread(WalletFragment wallet) {
            myWallet = wallet;
        }

        public void run() {
            try{
                // Runs off the main thread; on failure the error is logged and allTransactions
                // stays null, which leads to the empty-state view.
                allTransactions = Transaction.getAllTransactions();
            }catch(Exception exc){
                Log.exception(exc);
            }

            // Back on the main thread through handler before any view is touched.
            myWallet.handler.post(new Runnable() {
                @Override
                public void run() {
                    if(allTransactions == null || allTransactions.size() == 0 || allTransactions.isEmpty()){
                        myWallet.TransactionEmptyView.setVisibility(View.VISIBLE);
                    }
                    else{
                        myWallet.TransactionEmptyView.setVisibility(View.GONE);
                        // Hands the whole loaded list to the adapter, in the order
                        // getAllTransactions returned it.
                        myWallet.adapter.setDate(allTransactions);
                    }
                }
            });
        }

    }

    /**
     * true opens the panel and false closes it. Each direction rotates the button and switches
     * visibility at once, then runs a 200 ms decelerating fade that starts after a 300 ms delay.
     */
    private void setFading(boolean view) {
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setStartOffset(300);
        fadeIn.setDuration(200);

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeOut.setStartOffset(300);
        fadeOut.setDuration(200);

        // false lets each child animation keep its own interpolator instead of sharing the set's.
        AnimationSet animation = new AnimationSet(false);
        if (view) {
            openAnimateMoreItem();
            additem.setVisibility(View.VISIBLE);
            animation.addAnimation(fadeIn);
        }
        else {
            closeAnimateMoreItem();
            additem.setVisibility(View.GONE);
            animation.addAnimation(fadeOut);
        }
        additem.setAnimation(animation);
    }

    public void openAnimateMoreItem() {
        // With one target value the animator starts from the button's current rotation, so the
        // button turns to 225° from wherever it is.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(open, "rotation", 225);
        objectAnimator.setDuration(200);
        objectAnimator.start();
    }

    public void closeAnimateMoreItem() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(open, "rotation", 0);
        objectAnimator.setDuration(200);
        objectAnimator.start();
    }

    public void openReport(Transaction transaction){
        // The report intent is started from the activity with request code 0, so any result goes
        // to the activity, not to this fragment.
        getActivity().startActivityForResult(CollectLogs.reportTransaction(getActivity(),transaction), 0);
    }
}
