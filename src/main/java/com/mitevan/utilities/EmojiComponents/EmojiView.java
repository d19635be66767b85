/*
 * Builds the panel in code: an eight-column grid over a fixed list of emoji strings, with a
 * backspace button below at its natural height while the grid fills the rest. Taps become Listener
 * calls. The listener may be set after construction, since each callback reads the field at tap
 * time and skips the call while it is null.
 */
package com.mitevan.utilities.EmojiComponents;

import android.content.Context;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * The emoji panel shown in place of the soft keyboard: a grid of the platform's emoticons and a
 * backspace key. A tapped emoji goes to the listener; a tap on backspace deletes one character
 * and holding it clears the text. Stickers are not offered here.
 */
public class EmojiView extends LinearLayout {

    public interface Listener {
        boolean onBackspace();

        void onHoldBackSpace();

        void onStickerSelected(String sticker);

        void onEmojiSelected(String symbol);
    }

    private final GridView grid;
    private Listener listener;

    public EmojiView(boolean needStickers, Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Each entry is one code point made into a two-char surrogate pair string; U+1F600 to
        // U+1F64F is 80 entries, i.e. ten full rows of eight.
        final ArrayList<String> emoji = new ArrayList<>();
        // The Unicode emoticons block, U+1F600 to U+1F64F
        for (int codePoint = 0x1F600; codePoint <= 0x1F64F; codePoint++) {
            emoji.add(new String(Character.toChars(codePoint)));
        }
        grid = new GridView(context);
        grid.setNumColumns(8);
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, emoji));
        // position indexes the same list the adapter shows, so it maps straight to the tapped
        // emoji's string.
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onEmojiSelected(emoji.get(position));
            }
        });
        // Height 0 with weight 1 gives the grid all the space left once the backspace button is
        // measured.
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        Button backspace = new Button(context);
        backspace.setText("\u232B");
        backspace.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBackspace();
            }
        });
        // Returning true consumes the long press, so the click listener does not also fire when
        // the finger lifts after a hold.
        backspace.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onHoldBackSpace();
            }
            return true;
        });
        addView(backspace, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Redraws the emoji, once the emoji font is there. */
    public void invalidateViews() {
        grid.invalidateViews();
    }
}
