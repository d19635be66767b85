/*
 * Holds the string name of the app's C2D_MESSAGE permission as a constant that other code can
 * reference.
 */
package com.mitevan;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.mitevan.permission.C2D_MESSAGE";
    }
}
