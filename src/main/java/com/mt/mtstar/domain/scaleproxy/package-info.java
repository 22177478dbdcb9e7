/** JAXB types of the ScaleKey task, result and data files. Elements are named after the fields. */
@XmlAccessorType(XmlAccessType.FIELD)
package com.mt.mtstar.domain.scaleproxy;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
