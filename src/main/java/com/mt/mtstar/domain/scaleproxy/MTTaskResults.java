/*
 * Holds results typed as the base class MTTaskResultType, in a list that starts empty and is
 * filled through getMTTaskResult.
 */
package com.mt.mtstar.domain.scaleproxy;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/** The reply to a task query. */
@XmlRootElement(name = "MTTaskResults")
public class MTTaskResults {
    private List<MTTaskResultType> mtTaskResult = new ArrayList<>();

    public List<MTTaskResultType> getMTTaskResult() { return mtTaskResult; }
}
