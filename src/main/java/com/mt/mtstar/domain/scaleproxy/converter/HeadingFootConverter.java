package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.HeadingFoot;

import java.util.Set;

/** HeadingFoot to the scale's HeadingFoot record; no entity field has a counterpart. */
public class HeadingFootConverter
        extends AbstractConverter<HeadingFoot, com.mt.mtstar.domain.scaleproxy.HeadingFoot> {

    @Override
    public DataWrapperBean<com.mt.mtstar.domain.scaleproxy.HeadingFoot> convertToProxy(HeadingFoot e,
            Set<String> fields) {
        return wrap(new com.mt.mtstar.domain.scaleproxy.HeadingFoot(), e.getId());
    }
}
