/*
 * JAXB binding for a template document whose root element is Configuration. The root holds a
 * template configuration, which holds the file settings and a list of MTFieldItem entries. Field
 * access lets JAXB read and write the private fields directly.
 */
package com.mt.mtstar.domain.importproxy;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** An import template. */
@XmlRootElement(name = "Configuration")
public class Configuration {
    private MTTemplateConfiguration mtTemplateConfiguration;

    public MTTemplateConfiguration getMTTemplateConfiguration() { return mtTemplateConfiguration; }
    public void setMTTemplateConfiguration(MTTemplateConfiguration mtTemplateConfiguration) {
        this.mtTemplateConfiguration = mtTemplateConfiguration;
    }

    @XmlType(name = "")
    public static class MTTemplateConfiguration {
        /**
         * With field access, these bind as elements named mtFileSetting and mtFieldList, not after
         * the getter names.
         */
        private MTFileSetting mtFileSetting;
        private MTFieldList mtFieldList;

        public MTFileSetting getMTFileSetting() { return mtFileSetting; }
        public void setMTFileSetting(MTFileSetting mtFileSetting) {
            this.mtFileSetting = mtFileSetting;
        }
        public MTFieldList getMTFieldList() { return mtFieldList; }
        public void setMTFieldList(MTFieldList mtFieldList) { this.mtFieldList = mtFieldList; }

        @XmlType(name = "")
        public static class MTFieldList {
            /**
             * Starts empty, so a template with no field items yields an empty list rather than
             * null.
             */
            private List<MTFieldItem> mtFieldItem = new ArrayList<>();

            public List<MTFieldItem> getMTFieldItem() { return mtFieldItem; }
        }
    }
}
