/*
 * Groups EngineSetting pairs in a list that starts empty and grows through getSetting.
 */
package com.mt.mtstar.domain.scaleproxy;

import java.util.ArrayList;
import java.util.List;

public class EngineSettings {
    private List<EngineSetting> setting = new ArrayList<>();

    public List<EngineSetting> getSetting() { return setting; }
}
