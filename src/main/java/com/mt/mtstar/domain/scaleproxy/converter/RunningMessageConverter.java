/*
 * Converts a RunningMessage entity into the scale's RunningMessage record, copying the content as
 * the record's text only when the requested fields include it.
 */
package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.RunningMessage;

import java.util.Set;

/** RunningMessage to the scale's RunningMessage record. */
public class RunningMessageConverter
        extends AbstractConverter<RunningMessage, com.mt.mtstar.domain.scaleproxy.RunningMessage> {

    @Override
    public DataWrapperBean<com.mt.mtstar.domain.scaleproxy.RunningMessage> convertToProxy(
            RunningMessage e, Set<String> fields) {
        com.mt.mtstar.domain.scaleproxy.RunningMessage data =
                new com.mt.mtstar.domain.scaleproxy.RunningMessage();
        if (has(fields, "content")) {
            data.setText(e.getContent());
        }
        // Hands the record and the entity's id to the inherited wrap.
        return wrap(data, e.getId());
    }
}
