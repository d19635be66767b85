/*
 * Shows the device's address-book contacts in a searchable list so one can be picked for the
 * dialer. When the view is created it loads every contact from ContactsController and takes a
 * sorted copy of NewDialerFragment's filtered list. It gives both lists to an AddressbookAdaptor
 * that backs the ListView. Typing in the search field reaches afterTextChanged, which runs the
 * adaptor's filter. Picking a row stores the contact's name and jid in NewDialerFragment's static
 * fields and pops the back stack, while the exit and dial buttons only pop. Setup runs inside one
 * try block, so an exception logs and leaves every view after the failing step unwired.
 */
package com.mitevan.view;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mitevan.R;
import com.mitevan.controller.ContactsController;
import com.mitevan.data.room.model.Contact;
import com.mitevan.utilities.Log;
import com.mitevan.view.NewDialer.NewDialerFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Acts as the search field's own TextWatcher; of the three callbacks, only afterTextChanged does
 * any work.
 */
public class AddressbookFragment extends BaseFragment implements TextWatcher {


    ListView addressbookContacts;
    AddressbookAdaptor adaptor;
    ImageView exit;

    FloatingActionButton dial;
    RelativeLayout searchBar;
    ImageView searchIcon;
    ImageView searchExit;
    EditText constraint;
    /**
     * Holds a sorted copy of NewDialerFragment's filtered contacts, or null when that list was
     * null or empty.
     */
    ArrayList<Contact> filteredContacts;
    /**
     * Holds the full contact list, loaded before the filtered copy is built.
     */
    ArrayList<Contact> contacts;


    /**
     * Attaches an empty argument Bundle; no values are passed in.
     */
    public static AddressbookFragment getInstance() {
        AddressbookFragment contactintent = new AddressbookFragment();
        Bundle bundle = new Bundle();
        contactintent.setArguments(bundle);
        return contactintent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without a parent, so the root's layout_ attributes have no
        // container to produce layout params from.
        View view = inflater.inflate(R.layout.select_addressbook_contacts_fragment, null, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        try {
            contacts = ContactsController.getInstance().getContacts(0, 0);

                // Copies the list so the sort below reorders only this fragment's list and leaves
                // NewDialerFragment's order as it was.
                getFilteredContacts(NewDialerFragment.getFilteredContacts());

            // The check is needed because the copy is null when the source was null or empty; the
            // sort ignores case, so "alice" comes before "Bob".
            if (filteredContacts != null)
                Collections.sort(filteredContacts, new Comparator<Contact>() {
                    @Override
                    public int compare(Contact lhs, Contact rhs) {
                        return lhs.name.compareToIgnoreCase(rhs.name);
                    }
                });
            // The adaptor gets both the full list and the sorted copy; it supplies the rows and
            // the filter used in afterTextChanged.
            adaptor = new AddressbookAdaptor(contacts, filteredContacts, getActivity());
            exit = (ImageView) view.findViewById(R.id.exit);
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // The dial button does the same as exit: it leaves without choosing a contact.
            dial = (FloatingActionButton) view.findViewById(R.id.dial);
            dial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            constraint = (EditText) view.findViewById(R.id.constraint);
            constraint.addTextChangedListener(this);
            searchBar = (RelativeLayout) view.findViewById(R.id.searchBar);
            searchExit = (ImageView) view.findViewById(R.id.searchExit);
            searchExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchBar.setVisibility(View.INVISIBLE);
                    // Clearing the text fires afterTextChanged with "", which resets the filter
                    // before the field is disabled and the keyboard hidden.
                    constraint.setText("");
                    constraint.setEnabled(false);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            });
            searchIcon = (ImageView) view.findViewById(R.id.searchIcon);
            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchBar.setVisibility(View.VISIBLE);
                    constraint.setEnabled(true);
                    // Focus has to come first, because showSoftInput opens the keyboard for the
                    // view that has focus.
                    constraint.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(constraint, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            addressbookContacts = (ListView) view.findViewById(R.id.addressbookContacts);
            addressbookContacts.setAdapter(adaptor);
            addressbookContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item comes from the adaptor at the clicked position, so after filtering
                    // it is the visible row, not an index into contacts.
                    Contact contact = (Contact) addressbookContacts.getItemAtPosition(position);
                    // The choice reaches the dialer only through these static fields, written
                    // before the fragment pops itself.
                    NewDialerFragment.name = contact.name;
                    NewDialerFragment.jid = contact.jid;

                    onBackPressed();
                }
            });
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    @Override
    public String getTagText() {
        return "AddressbookFragment";
    }

    public void onEmojiLoaded() {

    }

    @Override
    public boolean onBackPressed() {
        hostActivityInterface.popBackStack(false);
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit ends here, and the filter gets the whole current text, not only the changed
        // part.
        adaptor.getFilter().filter(s.toString());
    }

    /**
     * Despite its name this returns nothing; it replaces filteredContacts with an
     * element-by-element copy, or null for null or empty input.
     */
    public void getFilteredContacts(ArrayList<Contact> contacts) {
        filteredContacts = null;
        if(contacts!=null && !contacts.isEmpty()) {
            filteredContacts = new ArrayList<>();
            for (int i=0;i<contacts.size();i++) {
                filteredContacts.add(contacts.get(i));
            }
        }
    }
}
