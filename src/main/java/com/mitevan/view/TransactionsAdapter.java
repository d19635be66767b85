/*
 * Binds a list of Transaction rows for WalletFragment into a RecyclerView. Each row shows the
 * beneficiary, a type icon, the status, the amount and the date, and it swaps between a data panel
 * and an action panel. The adapter keeps its own copy of the list: setDate refills it, and
 * addItem, moveItem and removeItem edit it. A click on the row goes through the view holder to
 * WalletFragment.listItemOnClick. The close, redo, delete and report buttons share the adapter's
 * onClick, which finds the row from the position stored in each button's tag at bind time. Redo
 * and delete hand work back to the fragment, either opening a transfer or top-up screen or
 * deleting after a confirmation.
 */
package com.mitevan.view;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.ContactsController;
import com.mitevan.model.TopUpAdapterArray;
import com.mitevan.data.room.model.Transaction;
import com.mitevan.utilities.AndroidUtilities;

import java.util.ArrayList;
import java.util.List;

public class TransactionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * The adapter's own copy of the rows; every position used in tags and callbacks indexes into
     * this list.
     */
    ArrayList<Transaction> allTransactions = new ArrayList<>();
    /**
     * String resource ids of month names, indexed by Date.getMonth(), which runs from 0 to 11, so
     * index 0 gives R.string.jan.
     */
    int[] months = {R.string.jan, R.string.feb, R.string.mar, R.string.apr, R.string.may, R.string.jun,
            R.string.jul, R.string.aug, R.string.sep, R.string.oct, R.string.nov, R.string.dec};

    /**
     * Supplies strings, the empty view, navigation, and the selection fields that
     * setAllTransactions writes.
     */
    WalletFragment walletFragment;
    Context context;

    public TransactionsAdapter(WalletFragment fragment, Context c) {
        walletFragment = fragment;
        context = c;
    }

    /**
     * Clears first so a refill replaces the rows rather than appending to them, then copies
     * element by element into the adapter's own list and redraws every row.
     */
    public void setDate(List<Transaction> payOnePhoneTransactions) {

        allTransactions.clear();
        for (Transaction oneTransaction : payOnePhoneTransactions) {
            allTransactions.add(oneTransaction);
        }

        notifyDataSetChanged();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_log_item, parent, false);
        return new TransactionsViewHolder(v, this);

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        TransactionsViewHolder logViewHolder = (TransactionsViewHolder) holder;

        final Transaction transaction = allTransactions.get(position);

        // The pressed flag, toggled by the close button, chooses which of the two panels is shown;
        // it lives on the Transaction, so it stays with the data when holders are recycled.
        if (transaction.pressed) {
            logViewHolder.logData.setVisibility(View.GONE);
            logViewHolder.logActions.setVisibility(View.VISIBLE);
        } else {
            logViewHolder.logData.setVisibility(View.VISIBLE);
            logViewHolder.logActions.setVisibility(View.GONE);
        }

        logViewHolder.close.setOnClickListener(this);
        logViewHolder.report.setOnClickListener(this);
        logViewHolder.redo.setOnClickListener(this);
        logViewHolder.delete.setOnClickListener(this);

        // The tags carry the adapter position that onClick reads back; they are set on every bind
        // because a recycled holder may now show a different row.
        logViewHolder.close.setTag(position);
        logViewHolder.report.setTag(position);
        logViewHolder.redo.setTag(position);
        logViewHolder.delete.setTag(position);

        // Only types 5 and 4 have a redo branch in onClick, so for any other type the redo button
        // and its hint are disabled and made unclickable.
        if (transaction.type == 5 || transaction.type == 4) {
            logViewHolder.redoHint.setEnabled(true);
            logViewHolder.redo.setEnabled(true);
            logViewHolder.redo.setClickable(true);
        } else {
            logViewHolder.redoHint.setEnabled(false);
            logViewHolder.redo.setEnabled(false);
            logViewHolder.redo.setClickable(false);
        }


        int transactionTypeIcon;
        int transactionStatusIcon;
        String contacTName;
        String transactionStatusHint;
        String contactId;

        // Type 6 puts the online_payment string in the id slot and the beneficiary in the name
        // slot; every other type looks the beneficiary up in the address book and falls back to
        // the raw value.
        if (transaction.type == 6) {
            transactionTypeIcon = R.drawable.log_recharge;
            contactId = walletFragment.getString(R.string.online_payment);
            contacTName = transaction.beneficiary;
        } else {
            contactId = transaction.beneficiary;
            if (ContactsController.getInstance().getContactNameFromAddressBook(contactId) != null) {
                contacTName = ContactsController.getInstance().getContactNameFromAddressBook(contactId);
            } else {
                contacTName = contactId;
            }
            if (transaction.type == 5) {
                transactionTypeIcon = R.drawable.log_transfer;
            } else if (transaction.type == 4) {
                transactionTypeIcon = R.drawable.log_topup;
            } else {
                transactionTypeIcon = R.drawable.log_recharge;
            }
        }


        // With no address-book name, the name equals the id once "+" is removed, so id "123" and
        // name "123" show "+123" as the name and a blank number; otherwise the name comes first
        // with "+id" under it.
        if (contactId.equals(contacTName.replace("+", ""))) {
            logViewHolder.contactName.setText("+" + contactId);
            logViewHolder.contactNumber.setText("");
        } else {
            logViewHolder.contactName.setText(contacTName);
            logViewHolder.contactNumber.setText("+" + contactId);
        }

        logViewHolder.transactionIcon.setImageResource(transactionTypeIcon);

        // Status 3 on types 8, 6 or 7 is shown as incoming; otherwise status 3 is success, 1 is
        // pending, and any other status is failed.
        if ((transaction.type == 8 || transaction.type == 6 || transaction.type == 7) && transaction.status == 3) {
            transactionStatusIcon = R.drawable.transaction_status_incoming;
            transactionStatusHint = walletFragment.getString(R.string.transaction_incoming);
        } else {
            switch (transaction.status) {
                case (3):
                    transactionStatusIcon = R.drawable.transaction_status_success;
                    transactionStatusHint = walletFragment.getString(R.string.transaction_success);
                    break;
                case (1):
                    transactionStatusIcon = R.drawable.transaction_status_pending;
                    transactionStatusHint = walletFragment.getString(R.string.transaction_pending);
                    break;
                default:
                    transactionStatusIcon = R.drawable.transaction_status_failed;
                    transactionStatusHint = walletFragment.getString(R.string.transaction_failed);
                    break;
            }
        }

        logViewHolder.transactionState.setText(transactionStatusHint);
        logViewHolder.transactionStateIcon.setImageResource(transactionStatusIcon);

        if (transaction.amount != null) {

            // Each "-" becomes the dollar string, a space and the for_ string, so "5-10" reads
            // "5", dollar, " ", for_, "10"; without "-", Arabic puts the dollar string after the
            // amount and a space, and other locales put it directly before. A null amount leaves
            // the text unset in this call.
            if (transaction.amount.contains("-")) {

                logViewHolder.transactionContent.setText(transaction.amount.replace("-", walletFragment.getString(R.string.dollar) + " " + walletFragment.getString(R.string.for_)));

            } else {

                if (AndroidUtilities.isArabic()) {
                    logViewHolder.transactionContent.setText(transaction.amount + " " + walletFragment.getString(R.string.dollar));
                } else {
                    logViewHolder.transactionContent.setText(walletFragment.getString(R.string.dollar) + transaction.amount);
                }

            }

        }

        // Shows the day of the month, the month name, the year and the time from
        // BlaBlaService.formatterTime; getYear counts from 1900, so 1900 is added to get the
        // calendar year.
        logViewHolder.transactionDate.setText(transaction.date.getDate() + " "
                + walletFragment.getString(months[transaction.date.getMonth()]) + " "
                + (transaction.date.getYear() + 1900) + "  "
                + BlaBlaService.formatterTime.format(transaction.date));

    }


    @Override
    public int getItemCount() {
        return allTransactions.size();
    }

    public Transaction getItem(int position) {
        return allTransactions.get(position);
    }


    /**
     * Inserts at the position and shifts later rows down; the position must be from 0 to size, or
     * ArrayList throws IndexOutOfBoundsException.
     */
    public void addItem(Transaction newModelData, int position) {

        allTransactions.add(position, newModelData);
        notifyItemInserted(position);

    }

    /**
     * Removing first and then inserting at toPosition leaves the row at toPosition in the final
     * list, which matches notifyItemMoved; for example, 0 to 2 turns [A,B,C] into [B,C,A].
     */
    public void moveItem(int fromPosition, int toPosition) {

        final Transaction model = allTransactions.remove(fromPosition);
        allTransactions.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);

    }


    /**
     * A full redraw rebinds every row, so the button tags match the shifted positions; the
     * fragment's empty view is shown once the last row is gone.
     */
    public void removeItem(int position) {

        allTransactions.remove(position);
        notifyDataSetChanged();

        if (allTransactions.size() == 0) {
            walletFragment.TransactionEmptyView.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Looks up the row's views once; a click on the whole row goes to the fragment, and the four
     * action buttons go to the adapter's onClick.
     */
    public final class TransactionsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TransactionsAdapter transactionsAdapter;
        ImageView transactionIcon;
        ImageView transactionStateIcon;
        TextView contactName;
        TextView contactNumber;
        TextView transactionState;
        TextView transactionDate;
        TextView transactionContent;
        LinearLayout logActions;
        ConstraintLayout logData;
        ImageView redoIcon;
        TextView redoHint;

        LinearLayout close;
        LinearLayout report;
        LinearLayout redo;
        LinearLayout delete;


        public TransactionsViewHolder(View itemView, TransactionsAdapter adapter) {

            super(itemView);

            transactionsAdapter = adapter;
            logData = (ConstraintLayout) itemView.findViewById(R.id.logData);
            itemView.setOnClickListener(this);

            logActions = (LinearLayout) itemView.findViewById(R.id.logActions);

            transactionIcon = (ImageView) itemView.findViewById(R.id.transactionIcon);
            transactionStateIcon = (ImageView) itemView.findViewById(R.id.transactionStateIcon);
            contactName = (TextView) itemView.findViewById(R.id.contactName);
            contactNumber = (TextView) itemView.findViewById(R.id.contactNumber);
            transactionState = (TextView) itemView.findViewById(R.id.transactionState);
            transactionDate = (TextView) itemView.findViewById(R.id.transactionDate);
            transactionContent = (TextView) itemView.findViewById(R.id.transactionContent);

            close = (LinearLayout) itemView.findViewById(R.id.close);
            delete = (LinearLayout) itemView.findViewById(R.id.delete);
            redo = (LinearLayout) itemView.findViewById(R.id.redo);
            report = (LinearLayout) itemView.findViewById(R.id.report);

            close.setOnClickListener(TransactionsAdapter.this);
            report.setOnClickListener(TransactionsAdapter.this);
            redo.setOnClickListener(TransactionsAdapter.this);
            delete.setOnClickListener(TransactionsAdapter.this);

            redoIcon = (ImageView) itemView.findViewById(R.id.redoIcon);
            redoHint = (TextView) itemView.findViewById(R.id.redoHint);

        }

        @Override
        public void onClick(View view) {
            // getLayoutPosition gives the row's position as it is currently laid out.
            transactionsAdapter.walletFragment.listItemOnClick(getLayoutPosition());
        }
    }

    @Override
    public void onClick(View item) {

        // The position comes from the tag set in onBindViewHolder, so each view routed here must
        // have been bound with an Integer tag.
        final int itemPosition = (Integer) item.getTag();
        final Transaction transaction = getItem(itemPosition);
        // closePressed is cleared on every button click and set to true only by close.
        walletFragment.closePressed = false;

        switch (item.getId()) {

            case R.id.close:

                walletFragment.closePressed = true;
                // Toggling pressed and redrawing swaps this row between its data panel and its
                // action panel.
                transaction.pressed = !transaction.pressed;
                notifyDataSetChanged();

                break;

            case R.id.redo:

                // Type 5 opens the transfer screen prefilled with the beneficiary and the amount
                // stripped to digits, so "$12" becomes "12"; type 4 first copies the country,
                // operator and product into the fragment, then opens the top-up screen.
                if (transaction != null && transaction.type == 5)
                    walletFragment.hostActivityInterface.addFragment(TransferFragement.newInstance(transaction.beneficiary, transaction.amount.replaceAll("[^0-9]", "")), true, false);
                else if (transaction.type == 4) {
                    setAllTransactions(transaction);
                    walletFragment.hostActivityInterface.addFragment(TopUpcontactFragment.getInstance(transaction.beneficiary, true), true, false);
                }

                break;

            case R.id.delete:

                // Deletion waits for confirmation; the cancel listener does nothing.
                final AlertPositiveNegativeDialog.Builder builder = new AlertPositiveNegativeDialog.Builder();

                builder.context(walletFragment.getActivity());
                builder.positive(walletFragment.getActivity().getString(R.string.ok));
                builder.negative(walletFragment.getActivity().getString(R.string.cancel));
                builder.titleText(walletFragment.getActivity().getString(R.string.confirmation));
                builder.messageText(walletFragment.getActivity().getString(R.string.delete_transaction));

                builder.positiveListener(new AlertPositiveNegativeDialog.PositiveListener() {
                    @Override
                    public void onPositiveButtonClicked() {

                        // itemPosition was captured when delete was clicked, so OK removes
                        // whatever row sits at that index at that time.
                        walletFragment.deleteItemPressed = true;
                        transaction.delete();
                        removeItem(itemPosition);
                    }
                });
                builder.negativeListener(new AlertPositiveNegativeDialog.NegativeListener() {
                    @Override
                    public void onNegativeButtonClicked() {
                    }
                });
                builder.alertType(0);

                AlertPositiveNegativeDialog warningDialog = builder.build();
                warningDialog.show();

                break;

            case R.id.report:
                walletFragment.openReport(transaction);
                break;

        }

    }

    /**
     * Replaces the fragment's three selections with new objects built from the transaction; the
     * int ids become strings by concatenation, and the product name takes the amount string.
     */
    private void setAllTransactions(Transaction one) {
        walletFragment.selectedCountry = new TopUpAdapterArray();
        walletFragment.selectedOperator = new TopUpAdapterArray();
        walletFragment.selectedProduct = new TopUpAdapterArray();

        walletFragment.selectedCountry.name = one.countryName;
        walletFragment.selectedCountry.id = "" + one.countryId;
        walletFragment.selectedOperator.name = one.operatorName;
        walletFragment.selectedOperator.id = "" + one.operatorId;
        walletFragment.selectedProduct.name = one.amount;
        walletFragment.selectedProduct.id = "" + one.productId;

    }


}
