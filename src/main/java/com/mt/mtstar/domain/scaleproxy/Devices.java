package com.mt.mtstar.domain.scaleproxy;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/** The device list file a task names in DataFile. */
@XmlRootElement(name = "Devices")
public class Devices {
    /**
     * Starts empty and is never replaced; fill it through getScale().
     */
    private List<Scale> scale = new ArrayList<>();

    public List<Scale> getScale() { return scale; }
}
