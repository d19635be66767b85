/*
 * Declares an empty placeholder class that has no fields or methods.
 */
package com.mitevan.view;

public class RejectedCallFragment {}
