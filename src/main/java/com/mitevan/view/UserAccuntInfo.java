/*
 * Declares an empty public class with no fields or methods.
 */
package com.mitevan.view;

public class UserAccuntInfo {
}
