// Stand-in for LinkPreview (com.leocardz:link-preview), which no registry here serves: told before
// a preview is made and when it is done.
package com.leocardz.link.preview.library;

public interface LinkPreviewCallback {
    void onPre();

    void onPos(SourceContent sourceContent, boolean isNull);
}
