package com.mt.mtstar.domain.scaleproxy;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/** The per-scale command file a Scale names in DataFile. */
@XmlRootElement(name = "Commands")
public class Commands {
    /**
     * Starts empty and has no setter, so the getter never returns null; add commands to the
     * returned list.
     */
    private List<Command> command = new ArrayList<>();

    public List<Command> getCommand() { return command; }
}
