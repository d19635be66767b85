/*
 * Base holding id, price, name, number and amount strings for Country, Operator and Product.
 */
package com.mitevan.data.api.model;

public class TopUpAdapterArray {

    public String id;
    public String sellingPrice;
    public String name;
    public String number;
    public String localAmount;

}
