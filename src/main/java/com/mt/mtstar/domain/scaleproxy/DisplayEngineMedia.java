/*
 * Wraps a Media list that starts empty and is filled through getMedia.
 */
package com.mt.mtstar.domain.scaleproxy;

import java.util.ArrayList;
import java.util.List;

public class DisplayEngineMedia {
    private List<Media> media = new ArrayList<>();

    public List<Media> getMedia() { return media; }
}
