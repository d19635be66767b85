/*
 * Serializable record of an id, a status and a date that can hold grouped Recent entries and an
 * expanded flag.
 */
package com.mitevan.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Recent implements Serializable {

    public int id;
    public int status;
    public Date date;
    public ArrayList<Recent> groupedRecent = new ArrayList<Recent>();
    public boolean expanded = false;
    public String Date = "";
}
