package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.SpecialPrice;

import java.util.Set;

/** SpecialPrice to the scale's SpecialPrice record; no entity field has a counterpart. */
public class SpecialPriceConverter
        extends AbstractConverter<SpecialPrice, com.mt.mtstar.domain.scaleproxy.SpecialPrice> {

    @Override
    public DataWrapperBean<com.mt.mtstar.domain.scaleproxy.SpecialPrice> convertToProxy(
            SpecialPrice e, Set<String> fields) {
        return wrap(new com.mt.mtstar.domain.scaleproxy.SpecialPrice(), e.getId());
    }
}
