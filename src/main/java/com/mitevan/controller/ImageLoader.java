package com.mitevan.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.mitevan.data.room.model.File;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.EmojiComponents.Emoji;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class ImageLoader {
	public static Bitmap loadImage(Object tag, File file, ImageView imageView, Drawable placeHolder, boolean isMedia, int blurRadis, Context context) {
		if(isMedia)
		{
			tag = FilesController.absolutePath + tag;
		}
		if (blurRadis != 0){
			Glide
					.with(context)
					.load(new java.io.File((String) tag))
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.signature(new StringSignature((file != null && file.remoteImageId != null) ? file.remoteImageId : ""))
					.centerCrop()
					.dontAnimate()
					.placeholder(placeHolder)
					.bitmapTransform(new BlurTransformation(context, blurRadis))
					.into(imageView);
		}
		return null;
	}

	public static Bitmap loadImage(Object tag, File file, ImageView imageView, Drawable placeHolder, boolean isMedia, int blurRadis, Activity context) {
		if(context == null || context.isFinishing())
		{
			return null;
		}
		if(isMedia)
		{
			tag = FilesController.absolutePath + tag;
		}
		if (blurRadis != 0){
			Glide
					.with(context)
					.load(new java.io.File((String) tag))
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.signature(new StringSignature((file != null && file.remoteImageId != null) ? file.remoteImageId : ""))
					.centerCrop()
					.dontAnimate()
					.placeholder(placeHolder)
					.bitmapTransform(new BlurTransformation(context, blurRadis))
					.into(imageView);
		} else {
			Glide
					.with(context)
					.load(new java.io.File((String) tag))
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.signature(new StringSignature((file != null && file.remoteImageId != null) ? file.remoteImageId : ""))
					.centerCrop()
					.dontAnimate()
					.placeholder(placeHolder)
					.into(imageView);
		}
		return null;
	}

	/** A file of the legacy chat model: as with a room file, its remote image id signs the picture. */
	public static Bitmap loadImage(Object tag, com.mitevan.model.File file, ImageView imageView, Drawable placeHolder, boolean isMedia, int blurRadis, Context context) {
		return loadImage(tag, roomFile(file), imageView, placeHolder, isMedia, blurRadis, context);
	}

	public static Bitmap loadImage(Object tag, com.mitevan.model.File file, ImageView imageView, Drawable placeHolder, boolean isMedia, int blurRadis, Activity context) {
		return loadImage(tag, roomFile(file), imageView, placeHolder, isMedia, blurRadis, context);
	}

	/** A fragment's picture loads with its activity; the file is a room file, a legacy chat file or none. */
	public static Bitmap loadImage(Object tag, Object file, ImageView imageView, Drawable placeHolder, boolean isMedia, int blurRadis, Fragment fragment) {
		File roomFile = file instanceof com.mitevan.model.File ? roomFile((com.mitevan.model.File) file) : (File) file;
		return loadImage(tag, roomFile, imageView, placeHolder, isMedia, blurRadis, fragment.getActivity());
	}

	private static File roomFile(com.mitevan.model.File file) {
		if (file == null)
			return null;
		File roomFile = new File();
		roomFile.remoteImageId = file.remoteImageId;
		return roomFile;
	}

    public static Bitmap loadImage(Object tag,ImageView imageView, Drawable placeHolder,boolean isMedia, int blurRadis, Context context) {
        if(isMedia)
		{
			tag = FilesController.absolutePath + tag;
		}
		if (blurRadis != 0){
			if(placeHolder != null)
			{
				Glide
						.with(context)
						.load(new java.io.File((String) tag))
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.centerCrop()
						.dontAnimate()
						.placeholder(placeHolder)
						.bitmapTransform(new BlurTransformation(context, blurRadis))
						.into(imageView);
			}
			else
			{
				Glide
						.with(context)
						.load(new java.io.File((String) tag))
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.centerCrop()
						.dontAnimate()
						.bitmapTransform(new BlurTransformation(context, blurRadis))
						.into(imageView);
			}
		} else {
			if(placeHolder != null)
			{
				Glide
						.with(context)
						.load(new java.io.File((String) tag))
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.centerCrop()
						.dontAnimate()
						.placeholder(placeHolder)
						.into(imageView);
			}
			else
			{
				Glide
						.with(context)
						.load(new java.io.File((String) tag))
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.centerCrop()
						.dontAnimate()
						.into(imageView);
			}
		}
		return null;
    }

	public static void loadImageFitCenter(Object tag, ImageView imageView, Drawable placeHolder, boolean isMedia, int blurRadis, Context context) {
		if(isMedia)
		{
			tag = FilesController.absolutePath + tag;
		}
		if (blurRadis != 0){
			if(placeHolder != null)
			{
				Glide
						.with(context)
						.load(new java.io.File((String) tag))
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.fitCenter()
						.dontAnimate()
						.placeholder(placeHolder)
						.bitmapTransform(new BlurTransformation(context, blurRadis))
						.into(imageView);
			}
			else
			{
				Glide
						.with(context)
						.load(new java.io.File((String) tag))
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.fitCenter()
						.dontAnimate()
						.bitmapTransform(new BlurTransformation(context, blurRadis))
						.into(imageView);
			}
		} else {
			if(placeHolder != null)
			{
				Glide
						.with(context)
						.load(new java.io.File((String) tag))
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.fitCenter()
						.dontAnimate()
						.placeholder(placeHolder)
						.into(imageView);
			}
			else
			{
				Glide
						.with(context)
						.load(new java.io.File((String) tag))
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.fitCenter()
						.dontAnimate()
						.into(imageView);
			}
		}
	}

	public static void loadImageFitCenter(Object tag, File file, ImageView imageView, Drawable placeHolder, boolean isMedia, int blurRadis, Activity context) {
		if(isMedia)
		{
			tag = FilesController.absolutePath + tag;
		}
		if (blurRadis != 0){
			Glide
					.with(context)
					.load(new java.io.File((String) tag))
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.signature(new StringSignature((file != null && file.remoteImageId != null) ? file.remoteImageId : ""))
					.fitCenter()
					.dontAnimate()
					.placeholder(placeHolder)
					.bitmapTransform(new BlurTransformation(context, blurRadis))
					.into(imageView);
		} else {
			Glide
					.with(context)
					.load(new java.io.File((String) tag))
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.signature(new StringSignature((file != null && file.remoteImageId != null) ? file.remoteImageId : ""))
					.fitCenter()
					.dontAnimate()
					.placeholder(placeHolder)
					.into(imageView);
		}

	}

    public static Bitmap loadImage(Object tag,ImageView imageView, Drawable placeHolder,Activity activity) {
        if(placeHolder != null)
        {
            Glide
                    .with(activity)
                    .load(new java.io.File((String) tag))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop()
                    .dontAnimate()
                    .placeholder(placeHolder)
                    .into(imageView);
        }
        else
        {
            Glide
                    .with(activity)
                    .load(new java.io.File((String) tag))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop()
                    .dontAnimate()
                    .into(imageView);
        }
        return null;
    }


	public static Drawable textDrawable(String userFullName, String userNumber, int requiredWidth, int requiredHeight, boolean isGroup, boolean isAvatar, boolean fixedColor){
		int fontSize = Math.min(requiredWidth, requiredHeight)/2 - AndroidUtilities.dp(5);
		String nameToShow = "+";
		if(userNumber != null && !userNumber.isEmpty()) {
			nameToShow = userNumber.trim();
		}
		userFullName = (userFullName == null || userFullName.trim().equals("")) ? nameToShow : userFullName.trim();
		userFullName = Emoji.replaceEmoji(userFullName.trim(), null).toString();
		String name[] = userFullName.trim().split(" ");
		String first = "";

		if(name.length <= 0 || userFullName.isEmpty())
		{
			first = String.valueOf(nameToShow.charAt(0));
		}
		else
		{
			first = String.valueOf(name[0].charAt(0));
			if(name.length >= 2) {
				first = first + String.valueOf(name[name.length - 1].charAt(0));
			}
		}
		TextDrawable textDrawable;
		ColorGenerator generator = ColorGenerator.MATERIAL;
		if(fixedColor)
		{
			textDrawable = TextDrawable.builder().beginConfig()
					.textColor(Color.WHITE)
					.fontSize(fontSize)
					.width(requiredWidth)
					.height(requiredHeight)
					.toUpperCase().endConfig().buildRound(first, 0xffE92064);
		}
		else if(isGroup)
		{
			if(isAvatar)
			{
				textDrawable = TextDrawable.builder().beginConfig()
						.textColor(generator.getColor(nameToShow))
						.fontSize(fontSize)
						.width(requiredWidth)
						.height(requiredHeight)
						.toUpperCase().endConfig().buildRound(first, Color.WHITE);
			}
			else
			{
				textDrawable = TextDrawable.builder().beginConfig()
						.textColor(Color.WHITE)
						.fontSize(fontSize)
						.width(requiredWidth)
						.height(requiredHeight)
						.toUpperCase().endConfig().buildRound(first, generator.getColor(nameToShow));
			}
		}
		else
		{
			textDrawable = TextDrawable.builder().beginConfig()
					.textColor(Color.WHITE)
					.fontSize(fontSize)
					.width(requiredWidth)
					.height(requiredHeight)
					.toUpperCase().endConfig().buildRect(first, generator.getColor(nameToShow));
		}
		return textDrawable;
	}

	public static Drawable textDrawableSpecificColor(String userFullName, String userNumber, int requiredWidth, int requiredHeight, int fixedColor){
		userNumber = (userNumber == null || userNumber.isEmpty()) ? "+" : userNumber.trim();
		userFullName = (userFullName == null || userFullName.equals("")) ? userNumber : userFullName.trim();
		String name[] = userFullName.split(" ");
		String first = String.valueOf(name[0].charAt(0));
		if(name.length >= 2) {
			first = first + String.valueOf(name[name.length - 1].charAt(0));
		}
		TextDrawable textDrawable;
		int fontSize = Math.min(requiredWidth, requiredHeight)/2 - AndroidUtilities.dp(5);
		textDrawable = TextDrawable.builder().beginConfig()
				.textColor(fixedColor)
				.fontSize(fontSize)
				.width(requiredWidth)
				.height(requiredHeight)
				.toUpperCase().endConfig().buildRound(first, -1);
		return textDrawable;
	}

	public static void clearGlide(Context context) {
		Glide.get(context).clearMemory();
	}
}
