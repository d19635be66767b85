/*
 * Serializable holder for a top-up in progress: the contact, country, operator, their codes, the
 * loaded lists and two flags, with each field starting at an empty, non-null or false value.
 */
package com.mitevan.view.wallet;

import com.mitevan.data.api.model.Country;
import com.mitevan.data.api.model.Operator;
import com.mitevan.data.api.model.Product;
import com.mitevan.data.room.model.AddressBookContact;

import java.io.Serializable;
import java.util.ArrayList;

public class TransactionData implements Serializable {
    /**
     * A placeholder contact built from empty strings, so the field is not null before a contact is
     * chosen.
     */
    public AddressBookContact contact = new AddressBookContact("", "", "", true, 0);
    public Country country = new Country();
    public Operator operator = new Operator();
    public String selectedCountryCode = "";
    public String selectedOperatorCode = "";
    public ArrayList<Country> countries = new ArrayList<>();
    public ArrayList<Operator> operators = new ArrayList<>();
    public ArrayList<Product> products = new ArrayList<>();
    public boolean countrySelected = false;
    public boolean operatorChanged = false;
}
