/*
 * Converts a mark-up entity to its scale record, copying only the mark-up number.
 */
package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.MarkUp;

import java.util.Set;

/** MarkUp to the scale's MarkUp record, identified by the mark-up number. */
public class MarkUpConverter
        extends AbstractConverter<MarkUp, com.mt.mtstar.domain.scaleproxy.MarkUp> {

    @Override
    public DataWrapperBean<com.mt.mtstar.domain.scaleproxy.MarkUp> convertToProxy(MarkUp e,
            Set<String> fields) {
        com.mt.mtstar.domain.scaleproxy.MarkUp data = new com.mt.mtstar.domain.scaleproxy.MarkUp();
        // A null number leaves the record id unset; the entity id becomes the scale type key
        // through wrap.
        if (e.getMarkUpNo() != null) {
            data.setID(e.getMarkUpNo());
        }
        return wrap(data, e.getId());
    }
}
