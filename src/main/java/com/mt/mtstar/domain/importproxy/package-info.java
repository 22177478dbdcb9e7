/**
 * JAXB types of the import/export engine configuration, template and run result. Elements are
 * named after the fields.
 */
@XmlAccessorType(XmlAccessType.FIELD)
package com.mt.mtstar.domain.importproxy;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
