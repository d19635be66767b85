/*
 * Callback with one method that receives a boolean old-version flag.
 */
package com.mitevan.controller;

public interface OldVersionListener {
    public void OnReceiveOldVersion(boolean isOldVersion);
}
