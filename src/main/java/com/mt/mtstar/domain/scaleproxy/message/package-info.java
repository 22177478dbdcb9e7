/** JAXB types of the ScaleKey monitor port messages. Elements are named after the fields. */
@XmlAccessorType(XmlAccessType.FIELD)
package com.mt.mtstar.domain.scaleproxy.message;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
