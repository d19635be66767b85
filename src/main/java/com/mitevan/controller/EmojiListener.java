/*
 * Callbacks fired when emoji and when stickers have finished loading.
 */
package com.mitevan.controller;

public interface EmojiListener {
    void onEmojiLoaded();

    void onStickerLoaded();
}
