package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.MarkUp;

import java.util.Set;

/** MarkUp to the scale's MarkUp record; no entity field has a counterpart. */
public class MarkUpConverter
        extends AbstractConverter<MarkUp, com.mt.mtstar.domain.scaleproxy.MarkUp> {

    @Override
    public DataWrapperBean<com.mt.mtstar.domain.scaleproxy.MarkUp> convertToProxy(MarkUp e,
            Set<String> fields) {
        return wrap(new com.mt.mtstar.domain.scaleproxy.MarkUp(), e.getId());
    }
}
