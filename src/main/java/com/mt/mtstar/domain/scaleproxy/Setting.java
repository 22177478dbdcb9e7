/*
 * A named setting with a string value and the scales it applies to, held under the nested Scales
 * wrapper.
 */
package com.mt.mtstar.domain.scaleproxy;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

public class Setting {
    private String name;
    private String value;
    private Scales scales;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public Scales getScales() { return scales; }
    public void setScales(Scales scales) { this.scales = scales; }

    @XmlType(name = "")
    public static class Scales {
        /**
         * Starts empty and has no setter; scales are added to the list the getter returns.
         */
        private List<Scale> scale = new ArrayList<>();

        public List<Scale> getScale() { return scale; }
    }
}
