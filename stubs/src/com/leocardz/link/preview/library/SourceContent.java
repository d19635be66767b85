// Stand-in for LinkPreview (com.leocardz:link-preview), which no registry here serves: what a
// preview found for a URL (the stand-in TextCrawler finds no description and no images).
package com.leocardz.link.preview.library;

import java.util.ArrayList;
import java.util.List;

public class SourceContent {
    private final String url;
    private final String description = "";
    private final List<String> images = new ArrayList<>();

    SourceContent(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getImages() {
        return images;
    }
}
