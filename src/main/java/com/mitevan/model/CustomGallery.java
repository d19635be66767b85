package com.mitevan.model;

/**
 * 
 * It wraps the selected image details and adding one extra parameter called
 * isSeleted.
 * 
 */
public class CustomGallery {

	/**
	 * Marks whether the selected item is a video rather than an image.
	 */
	public boolean isVideo = false;
	// path of original image
	public String sdcardPath;

	public boolean isSeleted = false;
}
