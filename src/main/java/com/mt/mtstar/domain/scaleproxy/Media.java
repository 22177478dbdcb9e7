/*
 * Groups MediaItem entries in a list that starts empty and grows through getMediaItem.
 */
package com.mt.mtstar.domain.scaleproxy;

import java.util.ArrayList;
import java.util.List;

public class Media {
    private List<MediaItem> mediaItem = new ArrayList<>();

    public List<MediaItem> getMediaItem() { return mediaItem; }
}
