/*
 * Callback contract for reacting when the app is closed.
 */
package com.mitevan.controller;

public interface ActivityStatus {

    void onAppClosed();
}
