package com.mt.mtstar.domain.scaleproxy.message;

import javax.xml.bind.annotation.XmlRegistry;

/** Factory of the package's types; JAXB binds the package through it. */
@XmlRegistry
public class ObjectFactory {
    /**
     * Lets JAXB create the root element of this package's XML.
     */
    public MonitorMessage createMonitorMessage() {
        return new MonitorMessage();
    }
}
