/*
 * Lists the top-up products for the operator id in its arguments, shows the stored country and
 * operator names, and on a tap stores the row in WalletFragment.selectedProduct and opens
 * TopUpcontactFragment. OnReceiveProductsResponse rebuilds each product into a display row whose
 * name joins the price and local amount. It keeps these rows in newProducts, which the adapter
 * shows and the search box filters. The country and operator labels open those pickers again on
 * top. The close image pops back to WalletFragment's tag and clears all three shared selections.
 */
package com.mitevan.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.WebserviceController;
import com.mitevan.model.TopUpAdapterArray;
import com.mitevan.utilities.Log;

import java.util.ArrayList;

public class TopUpProductsFragment extends WebServiceFragment implements RecyclerView.OnItemTouchListener, TextWatcher {

    public Handler mHandler;
    ProgressDialog dialog;
    RelativeLayout progress;
    GestureDetectorCompat gestureDetector;



    EditText search;
    ArrayList<TopUpAdapterArray> newProducts = new ArrayList<>();

    LinearLayoutManager mLayoutManager;
    TextView country,operator;
    private class RecyclerViewDemoOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            View view = mylistview.findChildViewUnder(e.getX(), e.getY());
            if (view == null)
                return super.onSingleTapConfirmed(e);
            listItemOnClick(view, mylistview.getChildAdapterPosition(view));
            return super.onSingleTapConfirmed(e);
        }
    }
    /**
     * TopUpOperatorsFragment passes the tapped operator's id here; it is stored under "operatprID"
     * and read back into operatorid.
     */
    public static TopUpProductsFragment getInstance(int productID)
    {
        TopUpProductsFragment productintent=new TopUpProductsFragment();
        Bundle bundle=new Bundle();
        // This key spelling must match the one read in onCreate exactly, or getInt finds nothing
        // and returns 0.
        bundle.putInt("operatprID",productID);
        productintent.setArguments(bundle);
        return productintent;
    }
    TopUpAdapter productAdapter;
    /**
     * The value -1 makes onViewCreated skip the request, e.g. getInstance(-1) leaves the progress
     * view showing with an empty list.
     */
    int operatorid=-1;
    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        operatorid= getArguments().getInt("operatprID");
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.topup_product, null, false);


        return view;
    }

    RecyclerView mylistview;
    ImageView back;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mHandler = new Handler();
        progress = (RelativeLayout) view.findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);
        mylistview = (RecyclerView) view.findViewById(R.id.country_list);
        search = (EditText) view.findViewById(R.id.product);
        country=(TextView)view.findViewById(R.id.country);
        operator=(TextView)view.findViewById(R.id.selected_opetaor);
        // Both names are null-checked, so this screen can show even with no stored country or
        // operator; the labels then keep their layout text.
        if(WalletFragment.selectedCountry!=null)
            country.setText(WalletFragment.selectedCountry.name);
        if(WalletFragment.selectedOperator!=null)
            operator.setText(WalletFragment.selectedOperator.name);
        country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostActivityInterface.addFragment(TopUpCountriesFragment.getInstance(),
                        true, false);
            }
        });
        operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses the stored country's id into the int the operator screen expects; this
                // needs selectedCountry to be set when the label is tapped.
                hostActivityInterface.addFragment(TopUpOperatorsFragment.getInstance(Integer.parseInt(WalletFragment.selectedCountry.id)),
                        true, false);
            }
        });
        search.addTextChangedListener(this);
        back = (ImageView) view.findViewById(R.id.close);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackPressed();
                WalletFragment.selectedCountry=null;
                WalletFragment.selectedOperator=null;
                WalletFragment.selectedProduct=null;
            }
        });
        initializeRecyclerView(view);
        // A missing argument gives 0 rather than -1, so only an explicit -1 skips the request.
        if(operatorid!=-1){
            WebserviceController.getInstance().getProducts(String.valueOf(operatorid));
        }

    }


    public void initializeRecyclerView(View view) {
        mylistview.addOnItemTouchListener(this);
        gestureDetector = new GestureDetectorCompat(getActivity(), new RecyclerViewDemoOnGestureListener());
        mylistview.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mylistview.setLayoutManager(mLayoutManager);
        mylistview.setItemAnimator(new DefaultItemAnimator());
        productAdapter = new TopUpAdapter(getActivity());
        mylistview.setAdapter(productAdapter);
    }
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    @Override
    public void afterTextChanged(Editable s) {
        // Filters from the rebuilt rows in newProducts, so the search matches the combined "price
        // USD - amount" text stored in each row's name.
        ArrayList<TopUpAdapterArray> filteredModelList = productAdapter.filter(newProducts, s.toString());
        productAdapter.animateTo(filteredModelList);
        mylistview.scrollToPosition(0);
    }
    public void listItemOnClick(View v, int position ){

        try {
            // The adapter row is the rebuilt entry that carries name, id and sellingPrice but no
            // localAmount, so the contact screen gets no number and its number field starts empty.
            TopUpAdapterArray operator = productAdapter.getItem(position);
            // The stored selection is the rebuilt row, so its name is the combined display text
            // rather than the product's own name.
            WalletFragment.selectedProduct=operator;
            hostActivityInterface.addFragment(
                    TopUpcontactFragment.getInstance(operator.localAmount,false),
                    true, false);

        } catch (Exception exc) {
            Log.exception(exc);
        }
    }

    public void OnReceiveFullNameResponse(String fullName) {

    }

    @Override
    public void OnReceiveProductsResponse(final ArrayList<TopUpAdapterArray> products) {

        // Unlike the other two screens, the kept list is rebuilt inside the runnable on the main
        // thread, so search sees the new rows only after this runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.GONE);
                if(products==null)
                    return;
                
                
                newProducts.clear();
                for(int i=0;i<products.size();i++){
                    TopUpAdapterArray temp=new TopUpAdapterArray();
                    // Builds the display name, e.g. a sellingPrice of 5 and a localAmount of 20
                    // give "5 USD - 20".
                    temp.name=products.get(i).sellingPrice+" USD - "+products.get(i).localAmount;
                    temp.id=products.get(i).id;
                    temp.sellingPrice=products.get(i).sellingPrice;
                    // The list is cleared before items are added, so a second response replaces
                    // the rows.
                    newProducts.add(temp);
                }
                // Gives -1 when no row is fully visible, for example on the first fill of an empty
                // list, so the scroll restore is skipped.
                int savedPosition=mLayoutManager.findFirstCompletelyVisibleItemPosition();
                productAdapter.setDate(newProducts);
                    if(savedPosition>=0)mLayoutManager.scrollToPosition(savedPosition);
                    productAdapter.notifyDataSetChanged();
              
            }
        });
    }

    @Override
    public String getTagText() {
        return "TopUpProductsFragment";
    }

    @Override
    public boolean onBackPressed() {
            // Returns true without popping the back stack; only the close image leaves this
            // screen.
            return true;

    }
    private void BackPressed() {
        // Pops down to WalletFragment.tagText rather than to the operator screen, so one close
        // leaves the whole top-up flow.
        hostActivityInterface.popBackStackTillTag(WalletFragment.tagText);
    }

}
