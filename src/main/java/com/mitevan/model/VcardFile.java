/*
 * Holds a contact's name and number as two public fields.
 */
package com.mitevan.model;

public class VcardFile {
    public String contactName;
    public String contactNumber;
}
