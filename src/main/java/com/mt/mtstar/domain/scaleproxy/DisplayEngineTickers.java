/*
 * Wraps a Tickers list that starts empty and is filled through getTickers.
 */
package com.mt.mtstar.domain.scaleproxy;

import java.util.ArrayList;
import java.util.List;

public class DisplayEngineTickers {
    private List<Tickers> tickers = new ArrayList<>();

    public List<Tickers> getTickers() { return tickers; }
}
