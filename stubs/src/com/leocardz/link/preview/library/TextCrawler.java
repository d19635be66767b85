// Stand-in for LinkPreview's TextCrawler (com.leocardz:link-preview), which no registry here
// serves. No web page is fetched here: onPre runs at once, and onPos follows on the main thread
// with an empty preview (the URL only, no description, no images; isNull true).
package com.leocardz.link.preview.library;

import android.os.Handler;
import android.os.Looper;

public class TextCrawler {
    public void makePreview(LinkPreviewCallback callback, String url) {
        callback.onPre();
        new Handler(Looper.getMainLooper()).post(() -> callback.onPos(new SourceContent(url), true));
    }
}
