/*
 * Shows the account balance and a list of the user's bundles, with two image buttons that push the
 * credit-purchase screen and the bundle catalog onto the host activity. Once the view exists, the
 * recycler view and its adapter are built first. A background task then fetches the account
 * bundles from the web service and turns each entry into a BlaBlaBundle through
 * convertToModelObject. Back on the main thread, it hands a non-empty list to the adapter. The
 * static itemCount is overwritten with the size of every converted list.
 */
package com.mitevan.view;

import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.WebserviceController;
import com.mitevan.model.AccountBundleResponse;
import com.mitevan.model.BlaBlaBundle;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.Log;

import java.util.ArrayList;

public class ProfileBalanceFragment extends Fragment
{
	TextView balance;
	TextView balanceTitle;
	ImageView bundleFragment;
    TextView bundletTitle;
	View bundleView;
    ImageView buyCredit;
    RecyclerView recyclerView;
    LinearLayoutManager mLayoutManager;
    UserBundlesAdapter adapter;
    /**
     * Static, so it is shared by all instances; only convertToModelObject writes it.
     */
    static int itemCount = 0;

	public static ProfileBalanceFragment newInstance()
	{

		return new ProfileBalanceFragment();
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.profile_balance_fragment, null, false);
	}


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		balance = (TextView) view.findViewById(R.id.balance);
		balance.setText(AndroidUtilities.getFormattedBalance());
		balanceTitle = (TextView) view.findViewById(R.id.balanceTitle);
		bundleView=view;
		buyCredit=(ImageView)view.findViewById(R.id.buy_credit);
		bundleFragment=(ImageView)view.findViewById(R.id.bundle_fragment_img);
		buyCredit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HostActivityInterface) getActivity()).addFragment(BuyCreditFragment.newInstance(false), true, false );
			}
		});
		bundleFragment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HostActivityInterface) getActivity()).addFragment(BundlesFragmnet.newInstance(), true, false );
			}
		});
		// Must run before the task starts, because onPostExecute calls adapter.setData and would
		// fail on a null adapter.
		initializeRecyclerView(bundleView);
		new getBundlesData().execute();
	}
	public class getBundlesData extends AsyncTask<Void, Void, ArrayList<BlaBlaBundle>>
	{

		@Override
		protected ArrayList<BlaBlaBundle> doInBackground(Void... params)
		{
			// Starts from an empty response so a failed call still reaches the conversion. Any
			// exception while reading it is caught there, and the conversion returns whatever it
			// had built up to that point.
			AccountBundleResponse result = new AccountBundleResponse();
			try
			{
				result = WebserviceController.getInstance().GetAccountBundles();
			}
			catch (Exception e)
			{

			}
			return convertToModelObject(result);
		}

		@Override
		protected void onPostExecute(ArrayList<BlaBlaBundle> result)
		{
			// A null or empty list leaves the adapter untouched, so earlier data stays on screen.
			if (result != null && !result.isEmpty())
			{
				adapter.setData(result);
			}
		}
	}
	public ArrayList<BlaBlaBundle> convertToModelObject(AccountBundleResponse result){
		ArrayList<BlaBlaBundle> databaseBundles = new ArrayList<BlaBlaBundle>();
		try
		{
			for (int i = 0; i < result.value.size(); i++)
			{
				// Both dates are scaled by 1000, and the 1000L makes the multiplication run in
				// long arithmetic. For example, expiredDate 1000 and currentServerDate 400 give
				// 1000000 - 400000 = 600000. The same value is used for both the call and the
				// mini-call validity.
				Long validity = (result.value.get(i).expiredDate * 1000L) - (result.value.get(i).currentServerDate * 1000L);
				BlaBlaBundle.Builder builder = new BlaBlaBundle.Builder()
						.id(result.value.get(i).bundleId)
						.name(result.value.get(i).bundleName)
						.callValidity(String.valueOf(validity))
						.miniCallValidity(String.valueOf(validity));
				int lengthOffers = result.value.get(i).Offers.size();
				for (int j = 0; j < lengthOffers; j++)
				{
					AccountBundleResponse.value.Offer offer = result.value.get(i).Offers.get(j);
					// Offers of any other type are ignored. A null type throws, which stops the
					// whole loop, and the bundles added so far are kept.
					if (offer.type.equals("calls"))
					{
						builder.callQty(String.valueOf(offer.remaining));
					}
					else if (offer.type.equals("miniCalls"))
					{
						builder.miniCallQty(String.valueOf(offer.remaining));
					}
				}
				databaseBundles.add(builder.build());
			}
		}
		catch (Exception exc)
		{
			Log.exception(exc);
		}

		itemCount = databaseBundles.size();

		return   databaseBundles;
	}
	public void initializeRecyclerView(View view) {
		recyclerView = (RecyclerView) view.findViewById(R.id.user_bundle_list);
		mLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(mLayoutManager);
		// Off so the list does not run its own nested scrolling and instead scrolls with its
		// enclosing container.
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		adapter = new UserBundlesAdapter(getActivity());
		recyclerView.setAdapter(adapter);
	}
}
