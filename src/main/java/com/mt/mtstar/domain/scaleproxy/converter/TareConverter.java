package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.Tare;

import java.util.Set;

/** Tare to the scale's Tare record; no entity field has a counterpart. */
public class TareConverter extends AbstractConverter<Tare, com.mt.mtstar.domain.scaleproxy.Tare> {

    @Override
    public DataWrapperBean<com.mt.mtstar.domain.scaleproxy.Tare> convertToProxy(Tare e,
            Set<String> fields) {
        return wrap(new com.mt.mtstar.domain.scaleproxy.Tare(), e.getId());
    }
}
