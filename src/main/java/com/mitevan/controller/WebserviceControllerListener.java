/*
 * Told whether the server's last parsed response marked this app version outdated.
 */
package com.mitevan.controller;

public interface WebserviceControllerListener {

    void onReceiveOldVersion(boolean status);
}
