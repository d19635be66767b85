/*
 * Declares an empty public class with no members in the video package.
 */
package com.mitevan.utilities.video;

public class VideoUtilities {
}
