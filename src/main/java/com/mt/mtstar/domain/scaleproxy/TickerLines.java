/*
 * Groups TickerLine items in a list that starts empty and has no setter.
 */
package com.mt.mtstar.domain.scaleproxy;

import java.util.ArrayList;
import java.util.List;

public class TickerLines {
    private List<TickerLine> tickerLine = new ArrayList<>();

    public List<TickerLine> getTickerLine() { return tickerLine; }
}
