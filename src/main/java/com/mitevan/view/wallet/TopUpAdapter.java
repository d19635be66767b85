/*
 * Binds a list of top-up transactions to rows in a RecyclerView shown by TopUpHistoryScreen. The
 * screen fills it through setData for a full reload, or through addItem for a single row at the
 * top. Each bind resolves the beneficiary's display name, a status label and icon, an amount
 * string and a date. In Arabic, digits in the amount and date are swapped for Arabic-Indic digits.
 * A tap on a row goes back to the host through the view holder, which calls listItemOnClick with
 * the row's layout position.
 */
package com.mitevan.view.wallet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.mitevan.R;
import com.mitevan.controller.ContactsController;
import com.mitevan.data.room.model.Transaction;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.formats.DateTimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class TopUpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Host screen supplies localized strings and the context for date formatting, and it receives
     * row taps.
     */
    private final TopUpHistoryScreen hostScreen;
    /**
     * Adapter-owned backing list; setData copies elements into it, so later changes to the
     * caller's list don't reach the adapter.
     */
    private final ArrayList<Transaction> allTransaction = new ArrayList<>();

    /**
     * Currency sign put on amounts, read once from the logged-in account when the adapter is
     * built.
     */
    private String currency = "";

    private final int[] months = {R.string.jan, R.string.feb, R.string.mar, R.string.apr, R.string.may, R.string.jun,
            R.string.jul, R.string.aug, R.string.sep, R.string.oct, R.string.nov, R.string.dec};

    TopUpAdapter(TopUpHistoryScreen _hostScreen) {
        this.hostScreen = _hostScreen;
        this.currency = UserProfile.loggedInAccount.currencySign;
    }

    /**
     * Replaces the whole backing list and redraws every row; an empty list leaves zero rows.
     */
    public void setData(List<Transaction> listOfTransactions) {
        this.allTransaction.clear();
        this.allTransaction.addAll(listOfTransactions);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;

        // Every row uses the same item layout, so viewType is ignored.
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_log_item, parent, false);

        return new TransactionsViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only creates TransactionsViewHolder.
        TransactionsViewHolder transactionsViewHolder = (TransactionsViewHolder) holder;
        Transaction _myTransaction = allTransaction.get(position);

        // A pressed transaction shows the action buttons in place of the data area, and only one
        // of the two is visible at a time.
        if (_myTransaction.pressed) {
            transactionsViewHolder.logData.setVisibility(View.GONE);
            transactionsViewHolder.logActions.setVisibility(View.VISIBLE);
        } else {
            transactionsViewHolder.logData.setVisibility(View.VISIBLE);
            transactionsViewHolder.logActions.setVisibility(View.GONE);
        }

        // The bound position is stored as each action view's tag so it can be read back from the
        // view; it is reset on every bind because recycled holders move between positions.
        transactionsViewHolder.close.setTag(position);
        transactionsViewHolder.report.setTag(position);
        transactionsViewHolder.redo.setTag(position);
        transactionsViewHolder.delete.setTag(position);

        // redo & redoHint are only enabled for transaction types 4 and 5
        if (_myTransaction.type == 5 || _myTransaction.type == 4) {
            transactionsViewHolder.redoHint.setEnabled(true);
            transactionsViewHolder.redo.setEnabled(true);
            transactionsViewHolder.redo.setClickable(true);
        } else {
            transactionsViewHolder.redoHint.setEnabled(false);
            transactionsViewHolder.redo.setEnabled(false);
            transactionsViewHolder.redo.setClickable(false);
        }

        // If the contact name with any '+' removed equals the stored beneficiary, the name line
        // shows the number with '+' and the number line is cleared. Otherwise the name sits above
        // the '+'-prefixed number. For example, beneficiary "12345" with name "+12345" gives the
        // name line "+12345" and an empty number line.
        String contactName = ContactsController.getInstance().getContactName(_myTransaction.beneficiary);
        String beneficiary = _myTransaction.beneficiary;
        if (beneficiary.equals(contactName.replace("+", ""))) {
            transactionsViewHolder.contactName.setText("+" + beneficiary);
            transactionsViewHolder.contactNumber.setText("");
        } else {
            transactionsViewHolder.contactName.setText(contactName);
            transactionsViewHolder.contactNumber.setText("+" + beneficiary);
        }

        // Types 6, 7 and 8 with status 3 read as incoming. Every other case maps status 1 to
        // pending, status 3 to success, and any other status to failed.
        String transactionState;
        int transactionStateIcon;
        if ((_myTransaction.type == 7
                || _myTransaction.type == 6
                || _myTransaction.type == 8) && _myTransaction.status == 3) {
            transactionState = hostScreen.getString(R.string.transaction_incoming);
            transactionStateIcon = R.drawable.transaction_status_incoming;
        } else {
            switch (_myTransaction.status) {
                case 1:
                    transactionState = hostScreen.getString(R.string.transaction_pending);
                    transactionStateIcon = R.drawable.transaction_status_pending;
                    break;

                case 3:
                    transactionState = hostScreen.getString(R.string.transaction_success);
                    transactionStateIcon = R.drawable.accepted_icon;
                    break;

                default:
                    transactionState = hostScreen.getString(R.string.transaction_failed);
                    transactionStateIcon = R.drawable.rejected_icon;
                    break;
            }
        }

        transactionsViewHolder.transactionState.setText(transactionState);
        transactionsViewHolder.transactionStateIcon.setImageResource(transactionStateIcon);

        if (_myTransaction.amount != null) {
            String amount = null;
            // A type 4 amount that contains a hyphen keeps only the trimmed text after the first
            // hyphen, prefixed with the account's currency sign, so "5 - 10" with sign "$" becomes
            // "$10".
            if (_myTransaction.type == 4) {
                if (_myTransaction.amount.contains("-")) {
                    int from = _myTransaction.amount.indexOf("-") + 1;
                    amount = _myTransaction.amount.substring(from);
                    amount = amount.trim();
                    amount = UserProfile.loggedInAccount.currencySign + amount;
                    transactionsViewHolder.transactionContent.setText(amount);
                } else {
                    amount = currency + _myTransaction.amount;
                }

            } else if (_myTransaction.type == 5) {
                amount = currency + _myTransaction.amount;

            } else if (_myTransaction.type == 7) {
                if (_myTransaction.amount.contains("5")) {
                    amount = currency + "5";
                } else if (_myTransaction.amount.contains("10")) {
                    amount = currency + "10";
                } else if (_myTransaction.amount.contains("20")) {
                    amount = currency + "20";
                } else if (_myTransaction.amount.contains("30")) {
                    amount = currency + "30";
                }
            } else {
                // Any other type shows the stored amount as is, without a currency sign.
                amount = _myTransaction.amount;
            }

            // In Arabic the value is rebuilt as the raw amount, a space and then the currency,
            // replacing what the branches above produced. Each Western digit is then mapped to
            // Arabic-Indic, so "12 $" becomes "١٢ $".
            if (AndroidUtilities.isArabic()) {
                amount = _myTransaction.amount + " " + currency;
                amount = amount.replaceAll("1", "١").replaceAll("2", "٢").replaceAll("3", "٣").replaceAll("4", "٤").replaceAll("5", "٥").replaceAll("6", "٦").replaceAll("7", "٧").replaceAll("8", "٨").replaceAll("9", "٩").replaceAll("0", "٠");
            }
            transactionsViewHolder.transactionContent.setText(amount);
        }

        // The date is formatted in human-readable form and digit-mapped in Arabic like the amount.
        // Then the literal AM and PM markers are swapped for localized strings, and that swap runs
        // in every locale.
        DateTimeFormatter dateTimeFormatter = new DateTimeFormatter(hostScreen.getContext());

        String date = dateTimeFormatter.formatHumanDateTime(_myTransaction.date);
        if (AndroidUtilities.isArabic()) {
            date = date.replaceAll("1", "١").replaceAll("2", "٢").replaceAll("3", "٣").replaceAll("4", "٤").replaceAll("5", "٥").replaceAll("6", "٦").replaceAll("7", "٧").replaceAll("8", "٨").replaceAll("9", "٩").replaceAll("0", "٠");
        }
        date = date.replaceAll("AM", hostScreen.getString(R.string.am));
        date = date.replaceAll("PM", hostScreen.getString(R.string.pm));
        transactionsViewHolder.transactionDate.setText(date);
    }

    @Override
    public int getItemCount() {
        return allTransaction.size();
    }

    /**
     * Returns the transaction at position; an index outside 0 to size minus one throws
     * IndexOutOfBoundsException.
     */
    public Transaction getItem(int position) {
        return allTransaction.get(position);
    }

    /**
     * Position must lie between 0 and the current size. Only that insertion is notified, so the
     * item animator animates the single new row.
     */
    public void addItem(Transaction transaction, int position) {
        allTransaction.add(position, transaction);
        notifyItemInserted(position);
    }

    private void removeItem(int position) {
        allTransaction.remove(position);
        notifyDataSetChanged();

    }

    /**
     * Holds the views of one row; a tap anywhere on the row is forwarded to the host screen.
     */
    public final class TransactionsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TopUpAdapter topUpAdapter;
        final ConstraintLayout logData;
        final LinearLayout logActions, close, report, redo, delete;
        final ImageView transactionStateIcon;
        final TextView contactName;
        final TextView contactNumber;
        final TextView transactionState;
        final TextView transactionDate;
        final TextView transactionContent;
        final TextView redoHint;

        TransactionsViewHolder(View itemView, TopUpAdapter _topUpAdapter) {
            super(itemView);
            topUpAdapter = _topUpAdapter;

            logData = itemView.findViewById(R.id.logData);
            itemView.setOnClickListener(this);
            logActions = itemView.findViewById(R.id.logActions);
            transactionStateIcon = itemView.findViewById(R.id.transactionStateIcon);
            contactName = itemView.findViewById(R.id.contactName);
            contactNumber = itemView.findViewById(R.id.contactNumber);
            transactionState = itemView.findViewById(R.id.transactionState);
            transactionDate = itemView.findViewById(R.id.transactionDate);
            transactionContent = itemView.findViewById(R.id.transactionContent);
            close = itemView.findViewById(R.id.close);
            delete = itemView.findViewById(R.id.clear);
            redo = itemView.findViewById(R.id.redo);
            report = itemView.findViewById(R.id.report);
            redoHint = itemView.findViewById(R.id.redoHint);

        }

        /**
         * getLayoutPosition gives the row's position in the current layout, and the host uses it
         * to look up the transaction and open its bottom sheet.
         */
        @Override
        public void onClick(View view) {
            topUpAdapter.hostScreen.listItemOnClick(getLayoutPosition());
        }
    }
}
