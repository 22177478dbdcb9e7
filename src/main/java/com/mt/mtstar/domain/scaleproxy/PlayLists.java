/*
 * Holds PlayList entries in an initially empty list reached through getPlayList.
 */
package com.mt.mtstar.domain.scaleproxy;

import java.util.ArrayList;
import java.util.List;

public class PlayLists {
    private List<PlayList> playList = new ArrayList<>();

    public List<PlayList> getPlayList() { return playList; }
}
