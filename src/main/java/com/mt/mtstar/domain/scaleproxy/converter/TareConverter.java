/*
 * Converts a Tare entity into the scale's Tare record, whose ID is the tare number, and wraps it
 * with the entity id.
 */
package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.Tare;

import java.util.Set;

/** Tare to the scale's Tare record, identified by the tare number. */
public class TareConverter extends AbstractConverter<Tare, com.mt.mtstar.domain.scaleproxy.Tare> {

    @Override
    public DataWrapperBean<com.mt.mtstar.domain.scaleproxy.Tare> convertToProxy(Tare e,
            Set<String> fields) {
        com.mt.mtstar.domain.scaleproxy.Tare data = new com.mt.mtstar.domain.scaleproxy.Tare();
        // A null tare number leaves the record's ID unset.
        if (e.getTareNo() != null) {
            data.setID(e.getTareNo());
        }
        return wrap(data, e.getId());
    }
}
