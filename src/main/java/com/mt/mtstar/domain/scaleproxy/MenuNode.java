/*
 * A tree node made of a number, an ads string and a list of child MenuNodes. The child list starts
 * empty and is filled through getMenuNode, so the tree can nest to any depth.
 */
package com.mt.mtstar.domain.scaleproxy;

import java.util.ArrayList;
import java.util.List;

public class MenuNode {
    private String number;
    private String ads;
    private List<MenuNode> menuNode = new ArrayList<>();

    public String getNumber() { return number; }
    public String getADS() { return ads; }
    public void setADS(String ads) { this.ads = ads; }
    public List<MenuNode> getMenuNode() { return menuNode; }
}
