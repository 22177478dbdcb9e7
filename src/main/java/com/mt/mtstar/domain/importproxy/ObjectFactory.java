/*
 * Creates empty instances of the root and result types for JAXB: the import configuration, the run
 * result with its totals and details, and the template Configuration.
 */
package com.mt.mtstar.domain.importproxy;

import javax.xml.bind.annotation.XmlRegistry;

/** Factory of the package's types; JAXB binds the package through it. */
@XmlRegistry
public class ObjectFactory {
    public MTImportConfiguration createMTImportConfiguration() {
        return new MTImportConfiguration();
    }

    public MTRunResult createMTRunResult() {
        return new MTRunResult();
    }

    public MTResult createMTResult() {
        return new MTResult();
    }

    public MTRunDetails createMTRunDetails() {
        return new MTRunDetails();
    }

    public Configuration createConfiguration() {
        return new Configuration();
    }
}
