package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.task.group.scaletrans.bean.TransmitterParam;
import com.mt.mtstar.task.group.scaletrans.bean.TransmitterResult;

import java.util.List;

/** Hands one data type to the scales through the middleware. */
public interface Transmitter {
    /**
     * Gets every target scale before sending; postSend later gets only the scales that took the
     * data.
     */
    void preSend(List<Scale> targetScaleList);

    TransmitterResult send(TransmitterParam param);

    /** Called with the scales that took the data. */
    void postSend(List<Scale> successfulScaleList);

    /**
     * Delete and retrieve report settled scales in the same result form as send.
     */
    TransmitterResult delete(TransmitterParam param);

    TransmitterResult retrieve(TransmitterParam param);
}
