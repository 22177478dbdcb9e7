/*
 * Wraps a PlayLists list that starts empty and is filled through getPlayLists.
 */
package com.mt.mtstar.domain.scaleproxy;

import java.util.ArrayList;
import java.util.List;

public class DisplayEnginePlayLists {
    private List<PlayLists> playLists = new ArrayList<>();

    public List<PlayLists> getPlayLists() { return playLists; }
}
