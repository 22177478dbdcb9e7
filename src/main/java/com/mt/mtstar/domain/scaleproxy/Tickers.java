/*
 * Holds the list of Ticker entries, which starts empty and has no setter.
 */
package com.mt.mtstar.domain.scaleproxy;

import java.util.ArrayList;
import java.util.List;

public class Tickers {
    private List<Ticker> ticker = new ArrayList<>();

    public List<Ticker> getTicker() { return ticker; }
}
