package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.Tender;

import java.util.Set;

/** Tender to the scale's Tender record; no entity field has a counterpart. */
public class TenderConverter
        extends AbstractConverter<Tender, com.mt.mtstar.domain.scaleproxy.Tender> {

    @Override
    public DataWrapperBean<com.mt.mtstar.domain.scaleproxy.Tender> convertToProxy(Tender e,
            Set<String> fields) {
        return wrap(new com.mt.mtstar.domain.scaleproxy.Tender(), e.getId());
    }
}
