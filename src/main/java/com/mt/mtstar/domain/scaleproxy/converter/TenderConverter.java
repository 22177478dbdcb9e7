/*
 * Converts a Tender entity into the scale's Tender record, whose ID is the tender number, and
 * wraps it with the entity id.
 */
package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.Tender;

import java.util.Set;

/** Tender to the scale's Tender record, identified by the tender number. */
public class TenderConverter
        extends AbstractConverter<Tender, com.mt.mtstar.domain.scaleproxy.Tender> {

    @Override
    public DataWrapperBean<com.mt.mtstar.domain.scaleproxy.Tender> convertToProxy(Tender e,
            Set<String> fields) {
        com.mt.mtstar.domain.scaleproxy.Tender data = new com.mt.mtstar.domain.scaleproxy.Tender();
        // A null tender number leaves the record's ID unset.
        if (e.getTenderNo() != null) {
            data.setID(e.getTenderNo());
        }
        return wrap(data, e.getId());
    }
}
