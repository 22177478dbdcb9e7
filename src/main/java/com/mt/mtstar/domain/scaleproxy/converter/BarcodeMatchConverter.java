package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.BarcodeMatch;

import java.util.Set;

/** BarcodeMatch to the scale's BarcodeMatch record; no entity field has a counterpart. */
public class BarcodeMatchConverter
        extends AbstractConverter<BarcodeMatch, com.mt.mtstar.domain.scaleproxy.BarcodeMatch> {

    @Override
    public DataWrapperBean<com.mt.mtstar.domain.scaleproxy.BarcodeMatch> convertToProxy(
            BarcodeMatch e, Set<String> fields) {
        return wrap(new com.mt.mtstar.domain.scaleproxy.BarcodeMatch(), e.getId());
    }
}
