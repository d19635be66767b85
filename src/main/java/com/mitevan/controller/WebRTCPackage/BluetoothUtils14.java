/*
 * Adds nothing to BluetoothUtils8 and inherits all its Bluetooth SCO handling.
 */
package com.mitevan.controller.WebRTCPackage;

public class BluetoothUtils14 extends BluetoothUtils8{
}
