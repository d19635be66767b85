/*
 * Shows past transactions in a RecyclerView, with each row in one of two states. A row shows its
 * data view, or, after the close control toggles its pressed flag, its action buttons: close,
 * report, redo and delete. setData replaces the adapter's own list. onBindViewHolder turns each
 * Transaction into a contact name, status text and icon, an amount and a date, converting digits
 * to Arabic-Indic forms when AndroidUtilities.isArabic() is true. The adapter listens to every
 * action control and finds the row through the view's tag. Row taps go to
 * RecentTransfersScreen.listItemOnClick, deletion asks for confirmation first, and redo reopens
 * SendCreditScreen for type 5 rows.
 */
package com.mitevan.view.sendcredit.recenttransfers;

import android.content.Context;
import android.graphics.Color;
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
import com.mitevan.data.room.model.Contact;
import com.mitevan.data.room.model.Transaction;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.formats.DateTimeFormatter;
import com.mitevan.view.AlertPositiveNegativeDialog;
import com.mitevan.view.common.base.AnimationType;
import com.mitevan.view.sendcredit.SendCreditScreen;

import java.util.ArrayList;
import java.util.List;

public class TransfersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Adapter-owned copy of the rows; the position tags and getItem index into it.
     */
    private final ArrayList<Transaction> allTransaction = new ArrayList<>();

    private final RecentTransfersScreen hostScreen;

    /**
     * Read once at construction, so later changes to the account's currencySign are not seen here,
     * except in the type 4 negative branch, which reads it again.
     */
    private final String currency;

    public TransfersAdapter(RecentTransfersScreen hostScreen) {

        this.hostScreen = hostScreen;

        currency = UserProfile.loggedInAccount.currencySign;
    }

    /**
     * Clears then copies, so later changes to the caller's list do not reach the adapter; a null
     * list makes addAll throw. Every row is redrawn.
     */
    public void setData(List<Transaction> transactionLogs) {
        this.allTransaction.clear();
        this.allTransaction.addAll(transactionLogs);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new TransactionsViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.transaction_log_item, viewGroup, false), this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        final TransactionsViewHolder transactionsViewHolder = (TransactionsViewHolder) viewHolder;

        final Transaction log = allTransaction.get(i);

        // pressed swaps the row between its data view and its action buttons; the close action
        // toggles it.
        if (log.pressed) {
            transactionsViewHolder.logData.setVisibility(View.GONE);
            transactionsViewHolder.logActions.setVisibility(View.VISIBLE);
        } else {

            transactionsViewHolder.logData.setVisibility(View.VISIBLE);
            transactionsViewHolder.logActions.setVisibility(View.GONE);
        }

        transactionsViewHolder.close.setOnClickListener(this);
        transactionsViewHolder.report.setOnClickListener(this);
        transactionsViewHolder.redo.setOnClickListener(this);
        transactionsViewHolder.delete.setOnClickListener(this);

        // Holders are recycled, so the position tag is reset on every bind; onClick reads it to
        // find the transaction.
        transactionsViewHolder.close.setTag(i);
        transactionsViewHolder.report.setTag(i);
        transactionsViewHolder.redo.setTag(i);
        transactionsViewHolder.delete.setTag(i);

        // Redo is enabled only for types 4 and 5; for all other types the button and its hint are
        // disabled.
        if (log.type == 5 || log.type == 4) {
            transactionsViewHolder.redoHint.setEnabled(true);
            transactionsViewHolder.redo.setEnabled(true);
            transactionsViewHolder.redo.setClickable(true);
        } else {
            transactionsViewHolder.redoHint.setEnabled(false);
            transactionsViewHolder.redo.setEnabled(false);
            transactionsViewHolder.redo.setClickable(false);
        }

        final String userNumber = log.beneficiary;
        final Context context = hostScreen.getContext();
        // Looks the beneficiary up among local contacts. A name equal to the jid is shown through
        // the contact_number format, and the second line shows the jid. With no name, the jid
        // moves to the first line and the second line is hidden. With no contact, the raw
        // beneficiary is shown.
        final Contact contact = ContactsController.getInstance().getContactFromLocalArray(userNumber);
        if (contact != null && context != null) {

            if (contact.name != null && !contact.name.equals("")) {

                if (contact.name.equals(contact.jid)) {
                    transactionsViewHolder.contactName.setText(context.getString(R.string.contact_number, contact.name));
                } else {
                    transactionsViewHolder.contactName.setText(contact.name);
                }
                transactionsViewHolder.contactNumber.setText(context.getString(R.string.contact_number, contact.jid));
                transactionsViewHolder.contactNumber.setVisibility(View.VISIBLE);
            } else {

                transactionsViewHolder.contactName.setText(context.getString(R.string.contact_number, contact.jid));
                transactionsViewHolder.contactNumber.setVisibility(View.GONE);
            }
        } else {

            if (context != null)
                transactionsViewHolder.contactName.setText(context.getString(R.string.contact_number, userNumber));
            transactionsViewHolder.contactNumber.setVisibility(View.GONE);
        }

        int transactionStateIcon;
        String stateMessage;

        // Types 6, 7 and 8 with status 3 show as incoming. Otherwise status 1 is pending, 3 is
        // success, and every other status is failed, each with its own text color.
        if ((log.type == 7 || log.type == 6 || log.type == 8) && log.status == 3) {

            stateMessage = hostScreen.getString(R.string.transaction_incoming);
            transactionStateIcon = R.drawable.transaction_status_incoming;

        } else {

            switch (log.status) {
                case 1:
                    stateMessage = hostScreen.getString(R.string.transaction_pending);
                    transactionStateIcon = R.drawable.transaction_status_pending;
                    transactionsViewHolder.transactionState.setTextColor(Color.parseColor("#FFFF9F00"));
                    break;
                case 3:
                    stateMessage = hostScreen.getString(R.string.transaction_success);
                    transactionStateIcon = R.drawable.accepted_icon;
                    transactionsViewHolder.transactionState.setTextColor(Color.parseColor("#FF01C853"));
                    break;
                default:
                    stateMessage = hostScreen.getString(R.string.transaction_failed);
                    transactionStateIcon = R.drawable.rejected_icon;
                    transactionsViewHolder.transactionState.setTextColor(Color.parseColor("#FFD0021B"));

                    break;
            }
        }

        transactionsViewHolder.transactionState.setText(stateMessage);
        transactionsViewHolder.transactionStateIcon.setImageResource(transactionStateIcon);

        if (log.amount != null) {

            String amount = null;

            // Type 4 drops everything up to the first "-" and trims, so "- 12.50" becomes
            // currencySign + "12.50"; without a "-" the currency is simply prefixed.
            if (log.type == 4) {

                if (log.amount.contains("-")) {

                    String amountToDisplay = log.amount.substring(log.amount.indexOf("-") + 1).trim();

                    amount = UserProfile.loggedInAccount.currencySign + amountToDisplay;

                    transactionsViewHolder.transactionContent.setText(amount);
                } else {

                    amount = currency + log.amount;
                }

            } else if (log.type == 5) {

                // Type 5 prefixes the currency to the amount with its leading zeros removed.
                amount = currency + replaceLeadingZeros(log.amount);

            } else if (log.type == 7) {

                // The checks run in order and the first substring match wins: "10" has no "5", so
                // it shows currency + "10". If none match, amount stays null.
                if (log.amount.contains("5")) {

                    amount = currency + "5";

                } else if (log.amount.contains("10")) {

                    amount = currency + "10";

                } else if (log.amount.contains("20")) {

                    amount = currency + "20";

                } else if (log.amount.contains("30")) {

                    amount = currency + "30";
                }

            } else {

                // Other types show the stored text without a currency sign.
                amount = log.amount;
            }

            // In Arabic the text is rebuilt from the raw amount followed by the currency,
            // replacing the per-type result above. Each ASCII digit is then swapped for its
            // Arabic-Indic form, so "12" becomes "١٢".
            if (AndroidUtilities.isArabic()) {
                amount = (log.amount + " " + currency);
                amount = amount.replaceAll("1", "١");
                amount = amount.replaceAll("2", "٢");
                amount = amount.replaceAll("3", "٣");
                amount = amount.replaceAll("4", "٤");
                amount = amount.replaceAll("5", "٥");
                amount = amount.replaceAll("6", "٦");
                amount = amount.replaceAll("7", "٧");
                amount = amount.replaceAll("8", "٨");
                amount = amount.replaceAll("9", "٩");
                amount = amount.replaceAll("0", "٠");
            }

            transactionsViewHolder.transactionContent.setText(amount);
        }

        // Without a context the date text is left as it was.
        if (hostScreen.getContext() != null) {

            DateTimeFormatter dateTimeFormatter = new DateTimeFormatter(hostScreen.getContext());
            String date = dateTimeFormatter.formatHumanDateTime(log.date);

            if (AndroidUtilities.isArabic()) {
                date = date.replaceAll("1", "١");
                date = date.replaceAll("2", "٢");
                date = date.replaceAll("3", "٣");
                date = date.replaceAll("4", "٤");
                date = date.replaceAll("5", "٥");
                date = date.replaceAll("6", "٦");
                date = date.replaceAll("7", "٧");
                date = date.replaceAll("8", "٨");
                date = date.replaceAll("9", "٩");
                date = date.replaceAll("0", "٠");
            }

            // Runs after digit conversion; the formatter's AM and PM markers are swapped for
            // localized strings.
            date = date.replaceAll("AM", hostScreen.getString(R.string.am)).replaceAll("PM", hostScreen.getString(R.string.pm));

            transactionsViewHolder.transactionDate.setText(date);
        }
    }

    @Override
    public int getItemCount() {
        return allTransaction.size();
    }

    public Transaction getItem(int position) {
        return allTransaction.get(position);
    }

    private void removeItem(int position) {

        // Removes by index, so position must match the current list; the full redraw then
        // refreshes every row's position tag.
        allTransaction.remove(position);

        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {

        // The tag is the boxed position set in onBindViewHolder.
        final int position = (int) view.getTag();
        final Transaction transaction = getItem(position);

        switch (view.getId()) {

            case R.id.close:

                // Flipping pressed and redrawing swaps this row between its data view and its
                // action buttons.
                transaction.pressed = !transaction.pressed;

                notifyDataSetChanged();

                break;

            case R.id.clear:

                // The dialog needs an activity; without one the tap does nothing.
                if (hostScreen.getActivity() != null) {

                    new AlertPositiveNegativeDialog.Builder()
                            .context(hostScreen.getActivity())
                            .positive(hostScreen.getActivity().getString(R.string.ok))
                            .negative(hostScreen.getActivity().getString(R.string.cancel))
                            .titleText(hostScreen.getActivity().getString(R.string.confirmation))
                            .messageText(hostScreen.getActivity().getString(R.string.delete_transaction))
                            .positiveListener(() -> {
                                // Delete log
                                transaction.delete();

                                // After the transaction's own delete, the row is removed at the
                                // position captured when the dialog was opened.
                                removeItem(position);

                            })
                            .negativeListener(() -> {
                                // No operation
                            })
                            .alertType(0)
                            .build()
                            .show();
                }

                break;

            case R.id.redo:

                if (transaction != null) {

                    // Only type 5 reopens SendCreditScreen, passing the beneficiary and the amount
                    // stripped to digits: "$1,250" becomes "1250", and a null amount passes an
                    // empty string.
                    if (transaction.type == 5)
                        hostScreen.startScreen(SendCreditScreen.Companion.newInstance(transaction.beneficiary,
                                transaction.amount == null ? "" : transaction.amount.replaceAll("[^0-9]", "")), AnimationType.Vertical);
                }

                break;

            case R.id.report:

                // Open a support report for this transaction
                hostScreen.openReport(transaction);

                break;
        }
    }

    /**
     * Holds one row's views; a tap on the whole item goes to the host screen, while the action
     * controls use the adapter as their listener.
     */
    public final class TransactionsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TransfersAdapter transfersAdapter;

        final ConstraintLayout logData;
        final LinearLayout logActions;

        final ImageView transactionStateIcon;
        final TextView contactName;
        final TextView contactNumber;
        final TextView transactionState;
        final TextView transactionDate;
        final TextView transactionContent;

        final LinearLayout close;
        final LinearLayout delete;
        final LinearLayout redo;
        final LinearLayout report;
        final TextView redoHint;

        TransactionsViewHolder(@NonNull View itemView, TransfersAdapter transfersAdapter) {
            super(itemView);

            this.transfersAdapter = transfersAdapter;

            this.logData = itemView.findViewById(R.id.logData);
            itemView.setOnClickListener(this);

            this.logActions = itemView.findViewById(R.id.logActions);

            this.transactionStateIcon = itemView.findViewById(R.id.transactionStateIcon);
            this.contactName = itemView.findViewById(R.id.contactName);
            this.contactNumber = itemView.findViewById(R.id.contactNumber);
            this.transactionState = itemView.findViewById(R.id.transactionState);
            this.transactionDate = itemView.findViewById(R.id.transactionDate);
            this.transactionContent = itemView.findViewById(R.id.transactionContent);

            this.close = itemView.findViewById(R.id.close);
            // The delete field is bound to the view with id clear, which is the id onClick
            // switches on for deletion.
            this.delete = itemView.findViewById(R.id.clear);
            this.redo = itemView.findViewById(R.id.redo);
            this.report = itemView.findViewById(R.id.report);

            close.setOnClickListener(TransfersAdapter.this);
            report.setOnClickListener(TransfersAdapter.this);
            redo.setOnClickListener(TransfersAdapter.this);
            delete.setOnClickListener(TransfersAdapter.this);

            redoHint = itemView.findViewById(R.id.redoHint);

        }

        @Override
        public void onClick(View view) {

            // Uses the layout position, which can differ from the adapter position while updates
            // are pending.
            hostScreen.listItemOnClick(getLayoutPosition());
        }
    }

    /**
     * Strips every leading '0' and returns "0" when nothing is left, so "0050" gives "50" and
     * "000" gives "0"; a null input throws.
     */
    public String replaceLeadingZeros(String amountTag) {
        String x = amountTag.replaceAll("^[0]+", "");
        return x.equals("") ? "0" : x;
    }
}
