/*
 * Binds purchasable bundles to expandable RecyclerView cards and starts a payment for a picked
 * bundle. Each card shows the name and price, plus call and minicall lines that are hidden when
 * their quantity is blank. Expansion lives in each bundle's isExpanded flag: a row click calls
 * toggleAll and then rebinds every row. A click on a payment control first sets the adapter's
 * shared paymentType and then calls onItemClick. onItemClick uses that type to build a query
 * string from the logged-in user's number and the bundle's price and id, and opens the payment URL
 * through ChromeManager.
 */
package com.mitevan.view;

import android.content.Context;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.model.BlaBlaBundle;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.AndroidUtilities;

import java.util.ArrayList;

public class BundlesAdapter extends RecyclerView.Adapter<BundlesAdapter.CustomViewHolder>{
    /**
     * Used to look up the label strings and to open the payment link.
     */
    Context context;
    // 0 = network (card) payment, 1 = OneCard, 2 = CashU
    int paymentType = 0;
    BundlesFragmnet callsBundlesFragment;
    /**
     * This is the same list object passed in by the caller, so setData and toggleAll change the
     * caller's list as well.
     */
    ArrayList<BlaBlaBundle> bundleResponses;
    public BundlesAdapter(Context context, ArrayList<BlaBlaBundle> bundleResponses, BundlesFragmnet bundleFragment){
        this.context = context;
        this.bundleResponses = bundleResponses;
        this.callsBundlesFragment = bundleFragment;
    }

    /**
     * Refills the list in place and sends no change notification, so the RecyclerView redraws only
     * after a notify call. Passing the list itself would clear it before the loop and leave it
     * empty.
     */
    public void setData(ArrayList<BlaBlaBundle> items) {
        bundleResponses.clear();
        for (BlaBlaBundle item : items) {
            bundleResponses.add(item);
        }
    }

    public BlaBlaBundle getItem(int position) {
        return bundleResponses.get(position);
    }

    /**
     * Flips the row whose id matches and collapses all the others. For example, with A expanded
     * and B collapsed, toggleAll(B.id) gives A=false and B=true; calling it again collapses B too.
     */
    public void toggleAll(String id) {
        for(int i = 0; i < bundleResponses.size(); i++) {

            if(id.equals(bundleResponses.get(i).id)) {
                bundleResponses.get(i).isExpanded = !bundleResponses.get(i).isExpanded;
            }
            else
                bundleResponses.get(i).isExpanded = false;
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // Inflated without a parent, so the root's layout_ attributes in bundle_item are not
        // turned into layout params.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bundle_item, null);
        CustomViewHolder viewHolder = new CustomViewHolder(layoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
        BlaBlaBundle resp = getItem(position);

        if(resp != null) {

            customViewHolder.name.setText(resp.name);

            // A quantity that is null or only whitespace hides the icon and both call lines.
            if(resp.callQty != null && !resp.callQty.trim().isEmpty()) {
                customViewHolder.callsIcon.setVisibility(View.VISIBLE);
                customViewHolder.callMinutes.setVisibility(View.VISIBLE);
                customViewHolder.callMinutesVal.setVisibility(View.VISIBLE);

                // Arabic uses the shorter min and day strings. For example, callQty "100" gives
                // "100 " followed by the minutes or min string.
                if(!AndroidUtilities.isArabic())
                    customViewHolder.callMinutes.setText(resp.callQty + " " + context.getString(R.string.minutes));
                else
                    customViewHolder.callMinutes.setText(resp.callQty + " " + context.getString(R.string.min));

                if(!AndroidUtilities.isArabic())
                    customViewHolder.callMinutesVal.setText(context.getString(R.string.valid_for) + " " + resp.callValidity +" "+ context.getString(R.string.days));
                else
                    customViewHolder.callMinutesVal.setText(context.getString(R.string.valid_for) + " " + resp.callValidity +" "+ context.getString(R.string.day));
            }
            else {
                customViewHolder.callsIcon.setVisibility(View.GONE);
                customViewHolder.callMinutes.setVisibility(View.GONE);
                customViewHolder.callMinutesVal.setVisibility(View.GONE);
            }

            if(resp.miniCallQty != null && !resp.miniCallQty.trim().isEmpty()) {
                customViewHolder.minicallsIcon.setVisibility(View.VISIBLE);
                customViewHolder.minicallMinutes.setVisibility(View.VISIBLE);
                customViewHolder.minicallMinutesVal.setVisibility(View.VISIBLE);
                // The quantity label is the same in every language; only the validity unit changes
                // for Arabic.
                customViewHolder.minicallMinutes.setText(resp.miniCallQty + " " + context.getString(R.string.minicalls));

                if(!AndroidUtilities.isArabic())
                    customViewHolder.minicallMinutesVal.setText(context.getString(R.string.valid_for) + " " + resp.miniCallValidity + " " + context.getString(R.string.days));
                else
                    customViewHolder.minicallMinutesVal.setText(context.getString(R.string.valid_for) + " " + resp.miniCallValidity + " " + context.getString(R.string.day));
            }

            else {
                customViewHolder.minicallsIcon.setVisibility(View.GONE);
                customViewHolder.minicallMinutes.setVisibility(View.GONE);
                customViewHolder.minicallMinutesVal.setVisibility(View.GONE);
            }
            // The price goes after a dollar sign with no formatting.
            customViewHolder.price.setText("$" + resp.price);
            // Recycled holders can carry the last row's expanded look, so the collapsed state is
            // set on every bind and then switched if isExpanded is true.
            customViewHolder.expandBundleImg.setVisibility(View.VISIBLE);
            customViewHolder.contractedBundleImg.setVisibility(View.GONE);
            customViewHolder.expandedCardViewTwo.setVisibility(View.GONE);
            if(resp.isExpanded) {
                customViewHolder.expandBundleImg.setVisibility(View.GONE);
                customViewHolder.contractedBundleImg.setVisibility(View.VISIBLE);
                customViewHolder.expandedCardViewTwo.setVisibility(View.VISIBLE);
            }
        }
    }



    /**
     * Builds "&&"-joined parameters whose names depend on paymentType, and drops the first two
     * characters of the user's number. For example, with type 0, number "XY123", price 10 and id
     * "b1" it builds
     * "makeNetworkPayment=''&&networkMobileNumber=123&&networkPaymentValue=10&&networkBundleId=b1".
     * Any other type leaves postData empty, so the URL ends at "?".
     */
    public void onItemClick(BlaBlaBundle item) {
        String postData = "";
        if(paymentType == 0)
            postData = "makeNetworkPayment=''" + "&&networkMobileNumber=" + UserProfile.loggedInAccount.userNumber.substring(2) + "&&networkPaymentValue=" + item.price + "&&networkBundleId=" + item.id;
        else if(paymentType == 1)
            postData = "makeOneCardPayment=''" + "&&oneCardMobileNumber=" + UserProfile.loggedInAccount.userNumber.substring(2) + "&&oneCardPaymentValue=" + item.price + "&&oneCardBundleId=" + item.id;
        else if(paymentType == 2)
            postData = "makeCashUPayment=''" + "&&cashUMobileNumber=" + UserProfile.loggedInAccount.userNumber.substring(2) + "&&cashUPaymentValue=" + item.price + "&&cashUBundleId=" + item.id;

            ChromeManager.openLink(context, "https://api.payments.example/webservices/processPayment?" + postData);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it changes whenever the list order changes.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (null != bundleResponses ? bundleResponses.size() : 0);
    }


    /**
     * An inner class, so it can read getItem, set paymentType and call onItemClick on its adapter.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView name;
        ImageView callsIcon;
        TextView callMinutes;
        TextView minicallMinutes;
        ImageView minicallsIcon;
        TextView minicallMinutesVal;
        TextView callMinutesVal;
        TextView price;
        TextView creditCard;
        TextView oneCard;
        TextView cashU;
        ImageView expandBundleImg;
        ImageView contractedBundleImg;
        CardView expandedCardViewTwo;
        ImageView creditCardImg;
        ImageView oneCardImg;
        ImageView cashUImg;

        public CustomViewHolder(View itemView) {
            super(itemView);
            this.name= (TextView) itemView.findViewById(R.id.from_country_bundle);
            this.callsIcon = (ImageView) itemView.findViewById(R.id.bundle_country_minutes);
            this.callMinutes = (TextView) itemView.findViewById(R.id.bundle_minutes);
            this.minicallsIcon = (ImageView) itemView.findViewById(R.id.bundle_country_minicalls);
            this.minicallMinutes = (TextView) itemView.findViewById(R.id.bundle_minicalls);
            this.callMinutesVal = (TextView) itemView.findViewById(R.id.bundle_minutes_val);
            this.minicallMinutesVal = (TextView) itemView.findViewById(R.id.bundle_minicalls_val);
            this.price = (TextView) itemView.findViewById(R.id.bundle_price);
            this.creditCard = (TextView) itemView.findViewById(R.id.bundle_visa);
            this.oneCard = (TextView) itemView.findViewById(R.id.bundle_onecard);
            this.cashU = (TextView) itemView.findViewById(R.id.bundle_cashu);
            expandBundleImg = (ImageView) itemView.findViewById(R.id.expand_bundle);
            contractedBundleImg = (ImageView) itemView.findViewById(R.id.contracted_bundle);
            expandedCardViewTwo = (CardView) itemView.findViewById(R.id.expand_cardview_two);
            creditCardImg = (ImageView) itemView.findViewById(R.id.bundle_visa_image);
            oneCardImg = (ImageView) itemView.findViewById(R.id.bundle_onecard_image);
            cashUImg = (ImageView) itemView.findViewById(R.id.bundle_cashu_image);
            // The row and all six payment controls share this one listener, and onClick tells them
            // apart by view id.
            itemView.setOnClickListener(this);
            creditCard.setOnClickListener(this);
            oneCard.setOnClickListener(this);
            cashU.setOnClickListener(this);
            creditCardImg.setOnClickListener(this);
            oneCardImg.setOnClickListener(this);
            cashUImg.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Looks up the bundle by the holder's position in the current layout.
            BlaBlaBundle databaseBundle = getItem(getLayoutPosition());
            if(v.getId() == R.id.bundle_visa || v.getId() == R.id.bundle_visa_image) {
                // paymentType must be set before onItemClick, which reads it to choose the
                // parameter names.
                paymentType = 0;
                onItemClick(databaseBundle);
            }
            else if(v.getId() == R.id.bundle_onecard || v.getId() == R.id.bundle_onecard_image) {
                paymentType = 1;
                onItemClick(databaseBundle);
            }
            else if(v.getId() == R.id.bundle_cashu || v.getId() == R.id.bundle_cashu_image) {
                paymentType = 2;
                onItemClick(databaseBundle);
            }
            else {
                // A click anywhere else on the row expands or collapses it
                toggleAll(databaseBundle.id);
                // Every row is rebound because toggleAll can change two rows: the one it expands
                // and the one it collapses.
                notifyDataSetChanged();
            }
        }
    }
}
