/*
 * Activity that lets the user pick a country from CountryCode's entries, each an int array with a
 * dialing code at index 0 and a string resource id for the name at index 1. onCreate loads and
 * sorts the entries into CountryAdapter, whose rows read fonts and the isArabic flag back from the
 * activity. Each change in the search box runs the adapter's ItemFilter, and tapping a row returns
 * the chosen array as the "res" extra with RESULT_OK. When started with fromSplash, the back arrow
 * is hidden and back calls finishAffinity.
 */
package com.mitevan.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mitevan.R;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.CountryCode;
import com.mitevan.utilities.Log;

import java.util.ArrayList;
import java.util.Collections;

public class Countries extends BlaBlaActivity implements TextWatcher, AdapterView.OnItemClickListener {

    /**
     * Read by CountryAdapter.getView to pick the row font.
     */
    private boolean isArabic;
    private Typeface arabicFont, itemFont;
    private CountryAdapter countryAdapter;
    private boolean fromSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = findViewById(R.id.country_list);
        arabicFont = Typeface.createFromAsset(getAssets(), "fonts/gess.otf");
        Typeface searchFont = Typeface.createFromAsset(getAssets(), "fonts/seguisb.ttf");
        itemFont = Typeface.createFromAsset(getAssets(), "fonts/segoeui.ttf");
        ImageView back = findViewById(R.id.back);
        CountryCode.getInstance().getCountryCode().keySet();
        fromSplash = getIntent().getBooleanExtra("fromSplash", false);

        if (fromSplash)
            back.setVisibility(View.GONE);

        EditText search = findViewById(R.id.search);

        isArabic = AndroidUtilities.isArabic();
        if (!isArabic) {
            search.setTypeface(searchFont);
        } else {
            search.setTypeface(searchFont);
        }

        search.addTextChangedListener(this);
        ArrayList<int[]> list = new ArrayList<>(CountryCode.getInstance().getCountryCode().values());

        // Compares the decimal text of the name resource ids, not the names; as strings, "100"
        // sorts before "99".
        Collections.sort(list, (o1, o2) -> ("" + (o1[1])).compareToIgnoreCase("" + (o2[1])));
        // The adapter gets the application context for inflating and loading strings, and this
        // activity for its fonts and language flag.
        listView.setAdapter(countryAdapter = new CountryAdapter(BlaBlaApplication.getInstance().getApplicationContext(), this));
        countryAdapter.setData(list);
        listView.setOnItemClickListener(this);

        back.setOnClickListener(view -> onBackPressed());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filtering runs off the UI thread and publishResults swaps the adapter contents when it
        // finishes.
        countryAdapter.getFilter().filter(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }


    @Override
    public int getLayoutRes() {
        return R.layout.countries;
    }

    @Override
    public void onBackPressed() {
        // Opened with fromSplash, back closes this activity and those beneath it with the same
        // affinity instead of returning to the caller.
        if (fromSplash) {
            finishAffinity();
        } else {
            super.onBackPressed();
        }
    }

    public static class CountryAdapter extends ArrayAdapter<int[]> {
        final Countries countries;
        final Context context;
        private final ItemFilter mFilter = new ItemFilter();

        CountryAdapter(Context context, Countries countries) {
            super(context, R.layout.choose_blabla_contacts);
            this.context = context;
            this.countries = countries;
        }

        /**
         * Replaces all rows; null leaves the adapter empty.
         */
        public void setData(ArrayList<int[]> data) {
            clear();
            if (data != null) {
                for (int[] innerData : data) {
                    add(innerData);
                }
            }
        }


        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View row = convertView;
            try {
                final int[] contact = getItem(position);
                // Rows are inflated only when no recycled view is given; the ViewHolder tag saves
                // the findViewById lookups on reuse.
                if (row == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.country_item, parent, false);
                    ViewHolder holder = new ViewHolder();
                    holder.countryName = row.findViewById(R.id.country_name);
                    holder.countryCode = row.findViewById(R.id.country_code);
                    row.setTag(holder);
                }

                ViewHolder holder = (ViewHolder) row.getTag();
                // An entry {20, id} shows the string for id as the name and "+20" as the code.
                holder.countryName.setText(context.getString(contact[1]));
                holder.countryCode.setText(("+" + contact[0]));
                if (!countries.isArabic) {
                    holder.countryName.setTypeface(countries.itemFont);
                } else {
                    holder.countryName.setTypeface(countries.arabicFont);
                }
            } catch (Exception e) {
                // On any exception the row is returned as it stands after logging.
                Log.exception(e);
            }
            return row;
        }

        static class ViewHolder {
            TextView countryName, countryCode;
        }

        public Filter getFilter() {
            return mFilter;
        }

        private class ItemFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                // Starts from the full CountryCode set each time rather than the rows now shown,
                // so deleting characters widens the results again; these lists skip the sort done
                // in onCreate.
                final ArrayList<int[]> list = new ArrayList<>(CountryCode.getInstance().getCountryCode().values());
                int count = list.size();
                final ArrayList<int[]> nlist = new ArrayList<>(count);
                String filterableString;

                if (constraint == null || constraint.length() == 0) {
                    results.count = list.size();
                    results.values = list;
                } else {
                    for (int i = 0; i < count; i++) {
                        // Lowercased country name, matched against the lowercased query.
                        filterableString = context.getString(list.get(i)[1]) != null ? context.getString(list.get(i)[1]).toLowerCase() : "";
                        // Digit-by-digit copy of the code in Arabic-Indic digits; code 20 becomes
                        // "٢٠".
                        String instituteNumber =
                                ("" + list.get(i)[0])
                                        .replaceAll("1", "١")
                                        .replaceAll("2", "٢")
                                        .replaceAll("3", "٣")
                                        .replaceAll("4", "٤")
                                        .replaceAll("5", "٥")
                                        .replaceAll("6", "٦")
                                        .replaceAll("7", "٧")
                                        .replaceAll("8", "٨")
                                        .replaceAll("9", "٩")
                                        .replaceAll("0", "٠");
                        // For code 20 the searchable text is the name, then " 20 ", then the
                        // Arabic-Indic form, so typing "2" or "٢" both match as substrings.
                        filterableString += " " + list.get(i)[0] + " " + instituteNumber;
                        if (filterableString.contains(constraint.toString().toLowerCase())) {
                            nlist.add(list.get(i));
                        }
                    }
                    results.values = nlist;
                    results.count = nlist.size();
                }

                return results;
            }

            /**
             * Filter delivers this on the UI thread; setData clears and refills the adapter.
             */
            protected void publishResults(CharSequence constraint, FilterResults results) {
                @SuppressWarnings("unchecked")
                ArrayList<int[]> filteredArrayList = (ArrayList<int[]>) results.values;
                setData(filteredArrayList);
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Hides the keyboard opened by the search box before the activity finishes.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        int[] countryData = countryAdapter.getItem(position);

        Intent intent = new Intent();
        // The whole int array is returned, and fromSplash is echoed back to the caller.
        intent.putExtra("res", countryData);
        intent.putExtra("fromSplash", fromSplash);
        setResult(RESULT_OK, intent);
        finish();
    }

}
