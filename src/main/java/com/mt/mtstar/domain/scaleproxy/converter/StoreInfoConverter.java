package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.StoreInfo;

import java.util.Set;

/** StoreInfo to the scale's StoreInfo record; no entity field has a counterpart. */
public class StoreInfoConverter
        extends AbstractConverter<StoreInfo, com.mt.mtstar.domain.scaleproxy.StoreInfo> {

    @Override
    public DataWrapperBean<com.mt.mtstar.domain.scaleproxy.StoreInfo> convertToProxy(StoreInfo e,
            Set<String> fields) {
        // The record is empty. The fields are ignored, and only the entity id goes with it.
        return wrap(new com.mt.mtstar.domain.scaleproxy.StoreInfo(), e.getId());
    }
}
