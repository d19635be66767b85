package com.mitevan.view;

/**
 * Empty class with no members.
 */
public class IncomingCallFragment 
{
}
