/*
 * Lists the built-in sticker ids in two sets and, when the class is first initialized, copies each
 * sticker's asset into the app's private files. The outer list index decides the file type: index
 * 0 holds ids "101" to "135" stored as .gif, index 1 holds "201" to "210" stored as .png. The copy
 * runs on its own thread and calls BlaBlaService.fireStickerListener once the loop finishes.
 * StickerPreviewViewer later decodes the .gif copies by the same ids.
 */
package com.mitevan.utilities.EmojiComponents;

import com.mitevan.utilities.Log;
import com.mitevan.utilities.UtilitiesClass;
import com.mitevan.view.BlaBlaApplication;
import com.mitevan.view.BlaBlaService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class StickersQuery {

    /**
     * Shared, mutable list of sets; its order matters because copying maps index 0 to .gif and
     * every other index to .png.
     */
    public static ArrayList<ArrayList<String>> StickerSet = new ArrayList<>();

    static{
        ArrayList<String> StickerSet1 = new ArrayList<>();
        StickerSet1.add("101");
        StickerSet1.add("102");
        StickerSet1.add("103");
        StickerSet1.add("104");
        StickerSet1.add("105");
        StickerSet1.add("106");
        StickerSet1.add("107");
        StickerSet1.add("108");
        StickerSet1.add("109");
        StickerSet1.add("110");
        StickerSet1.add("111");
        StickerSet1.add("112");
        StickerSet1.add("113");
        StickerSet1.add("114");
        StickerSet1.add("115");
        StickerSet1.add("116");
        StickerSet1.add("117");
        StickerSet1.add("118");
        StickerSet1.add("119");
        StickerSet1.add("120");
        StickerSet1.add("121");
        StickerSet1.add("122");
        StickerSet1.add("123");
        StickerSet1.add("124");
        StickerSet1.add("125");
        StickerSet1.add("126");
        StickerSet1.add("127");
        StickerSet1.add("128");
        StickerSet1.add("129");
        StickerSet1.add("130");
        StickerSet1.add("131");
        StickerSet1.add("132");
        StickerSet1.add("133");
        StickerSet1.add("134");
        StickerSet1.add("135");

        ArrayList<String> StickerSet2 = new ArrayList<>();
        StickerSet2.add("201");
        StickerSet2.add("202");
        StickerSet2.add("203");
        StickerSet2.add("204");
        StickerSet2.add("205");
        StickerSet2.add("206");
        StickerSet2.add("207");
        StickerSet2.add("208");
        StickerSet2.add("209");
        StickerSet2.add("210");

        StickerSet.add(StickerSet1);
        StickerSet.add(StickerSet2);

        // Runs once per class load, so the first access to StickerSet starts the copy.
        StickersQuery.copyStickersToSDCard();
    }

    /**
     * Runs off the calling thread so asset reads do not block class initialization; files that
     * already exist are skipped, so later launches copy nothing.
     */
    private static void copyStickersToSDCard() {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int j = 0; j < StickerSet.size(); j++) {
                    ArrayList<String> stickerVal = StickerSet.get(j);
                    for (String sticker : stickerVal) {
                        // For example j = 0 with "101" gives "101.gif", and j = 1 with "201" gives
                        // "201.png".
                        File stickerFile = BlaBlaApplication.getInstance().getApplicationContext().getFileStreamPath(sticker + (j == 0 ? ".gif" : ".png"));
                        if(!stickerFile.exists()){
                            try {
                                InputStream in = BlaBlaApplication.getInstance().getApplicationContext().getAssets().open("stickers/" + sticker + (j == 0 ? ".gif" : ".png"));
                                UtilitiesClass.copyFile(in, stickerFile);
                                in.close();
                            } catch (IOException e) {
                                Log.normal("Could not load this sticker " + sticker);
                                Log.exception(e);
                            }
                        }
                    }
                }
                // Fired after the whole loop, including when some copies failed.
                BlaBlaService.fireStickerListener();
            }
        });
        t.start();
    }
}
