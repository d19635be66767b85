/*
 * Holds a country, a breakdown and a price, all kept as plain strings.
 */
package com.mitevan.model;

public class Rate {

    public String country;
    public String breakdown;
    public String price;

}
