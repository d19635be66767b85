/*
 * Holds one public, initially empty wildcard-typed list for callers to fill.
 */
package com.mitevan.view.wallet.topup;

import java.util.ArrayList;

public class NotificationCenterArraysObject {

    public ArrayList<?> arrayList = new ArrayList<>();

    public NotificationCenterArraysObject() {
    }
}
