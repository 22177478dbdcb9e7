/*
 * Wraps an EngineSettings list that starts empty and is filled through getSettings.
 */
package com.mt.mtstar.domain.scaleproxy;

import java.util.ArrayList;
import java.util.List;

public class DisplayEngineSettings {
    private List<EngineSettings> settings = new ArrayList<>();

    public List<EngineSettings> getSettings() { return settings; }
}
