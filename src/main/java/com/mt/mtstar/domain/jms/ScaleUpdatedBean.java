/*
 * Wraps a list of Scale entities for a change notification; Java serialization of this bean also
 * requires each Scale in the list to be serializable.
 */
package com.mt.mtstar.domain.jms;

import com.mt.mtstar.domain.entity.Scale;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Scales whose status or use information changed. */
public class ScaleUpdatedBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<Scale> scales = new ArrayList<>();

    public ScaleUpdatedBean() {}

    public ScaleUpdatedBean(List<Scale> scales) {
        // Stores the given list itself, not a copy; passing null replaces the empty default.
        this.scales = scales;
    }

    public List<Scale> getScales() {
        return scales;
    }

    public void setScales(List<Scale> scales) {
        this.scales = scales;
    }
}
