package com.mt.mtstar.domain.scaleproxy;


import javax.xml.bind.annotation.XmlRootElement;

/** The reply to a task run in string mode. */
@XmlRootElement(name = "MTTaskResult")
public class MTTaskResult extends MTTaskResultType {
}
