/*
 * Holds PlayListItem entries in a list that starts empty and grows through getPlayListItem.
 */
package com.mt.mtstar.domain.scaleproxy;

import java.util.ArrayList;
import java.util.List;

public class PlayListItems {
    private List<PlayListItem> playListItem = new ArrayList<>();

    public List<PlayListItem> getPlayListItem() { return playListItem; }
}
