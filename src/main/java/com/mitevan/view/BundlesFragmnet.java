/*
 * Loads the available bundles from the web service and lists them. onViewCreated shows a loading
 * panel, wires the close button, keeps the root view and starts getBundlesData. That task fetches
 * GetAvailableBundles in the background and turns it into BlaBlaBundle objects with
 * convertToModelObject. On the main thread it hides the loading panel and then either builds the
 * list through initializeRecyclerView or shows the no-bundles text. The list is sorted before it
 * is given to BundlesAdapter.
 */
package com.mitevan.view;

import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.WebserviceController;
import com.mitevan.model.BlaBlaBundle;
import com.mitevan.model.BundleResponse;
import com.mitevan.utilities.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BundlesFragmnet extends BaseFragment {

    ImageView closeFragment;
    TextView noBundles;
    RecyclerView recyclerView;
    LinearLayoutManager mLayoutManager;
    BundlesAdapter adapter;
    View bundleView;
    LinearLayout loading;
    /**
     * No argument bundle is attached.
     */
    public static BundlesFragmnet newInstance() {
        BundlesFragmnet bundleFragment = new BundlesFragmnet();
        return bundleFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.call_bundle_fragment, null, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        loading = (LinearLayout) view.findViewById(R.id.loading);
        loading.setVisibility(View.VISIBLE);
        closeFragment = (ImageView) view.findViewById(R.id.close);
        closeFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostActivityInterface.popBackStack(false);
            }
        });
        noBundles = (TextView) view.findViewById(R.id.no_bundles);
        noBundles.setVisibility(View.GONE);

        // The root view is kept so onPostExecute can find the RecyclerView once the data arrives.
        bundleView = view;
        // AsyncTask runs doInBackground off the main thread and onPostExecute back on it, which is
        // why views are touched only in onPostExecute.
        new getBundlesData().execute();
    }

    /**
     * A non-static inner class, so it can reach the fragment's views and methods.
     */
    public class getBundlesData extends AsyncTask<Void, Void, ArrayList<BlaBlaBundle>>
    {
        @Override
        protected ArrayList<BlaBlaBundle> doInBackground(Void... params) {
            BundleResponse result = WebserviceController.getInstance().GetAvailableBundles();
            return convertToModelObject(result);
        }

        @Override
        protected void onPostExecute(ArrayList<BlaBlaBundle> result) {
            loading.setVisibility(View.GONE);
            // result is never null here because convertToModelObject always returns a list; an
            // empty list shows the no-bundles text.
            if(result != null & !result.isEmpty()) {
                initializeRecyclerView(bundleView,result);
                noBundles.setVisibility(View.GONE);
            }
            else
                noBundles.setVisibility(View.VISIBLE);
        }
    }

    public void initializeRecyclerView(View view, ArrayList<BlaBlaBundle> result) {

        recyclerView = (RecyclerView) view.findViewById(R.id.calls_bundle_list);
        // Tells the RecyclerView that adapter changes do not change its own size.
        recyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Order by name without its last word, then by price
        Collections.sort(result, new Comparator<BlaBlaBundle>() {
            @Override
            public int compare(BlaBlaBundle lhs, BlaBlaBundle rhs) {
                String stringVal1;
                String stringVal2;
                // The last space-separated word is dropped, so "Gold 10" and "Gold 20" both
                // compare as "Gold" and a name with no space is kept whole. Names that tie are
                // ordered by numeric price through Double, so 9 comes before 10.
                if(lhs.name.contains(" "))
                    stringVal1 = lhs.name.substring(0,lhs.name.lastIndexOf(" "));
                else
                    stringVal1 = lhs.name;

                if(rhs.name.contains(" "))
                    stringVal2 = rhs.name.substring(0,rhs.name.lastIndexOf(" "));
                else
                    stringVal2 = rhs.name;

                int nameComparison = stringVal1.compareToIgnoreCase(stringVal2);
                if (nameComparison == 0) {
                    Double val1 = Double.valueOf(lhs.price);
                    Double val2 = Double.valueOf(rhs.price);
                    nameComparison = val1.compareTo(val2);
                }
                return nameComparison;
            }
        });
        // The adapter keeps and changes this same sorted list.
        adapter = new BundlesAdapter(getActivity(),result,this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Makes one bundle per entry: offers of type "calls" or "miniCalls" fill their quantity and
     * validity, and other types are ignored. Any exception, including a null result, is logged and
     * returns the bundles built so far, possibly an empty list.
     */
    public ArrayList<BlaBlaBundle> convertToModelObject(BundleResponse result) {
        ArrayList<BlaBlaBundle> databaseBundles = new ArrayList<>();
        try {
            for (int j = 0; j < result.value.size(); j++) {
                BlaBlaBundle.Builder builder = new BlaBlaBundle.Builder()
                        .id(result.value.get(j).bundleId)
                        .name(result.value.get(j).bundleName)
                        .price(result.value.get(j).price);
                int size = result.value.get(j).offers.size();
                for (int i = 0; i < size; i++) {
                    BundleResponse.value.Offer offer = result.value.get(j).offers.get(i);
                    if (offer.type.equals("calls"))
                        builder.callQty(offer.quantity).
                                callValidity(offer.validity);
                    else if (offer.type.equals("miniCalls"))
                        builder.miniCallQty(offer.quantity).
                                miniCallValidity(offer.validity);
                }
                databaseBundles.add(builder.build());
            }
        }
        catch (Exception e) {
            Log.exception(e);
        }
        return databaseBundles;
    }
    @Override
    public String getTagText() {
        return "BundlesFragmnet";
    }

    public void onEmojiLoaded() {

    }

    @Override
    public boolean onBackPressed() {
        // Pops the same way as the close button.
        hostActivityInterface.popBackStack(false);
        return true;
    }
}
