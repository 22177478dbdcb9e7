package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.Advertisement;

import java.util.Set;

/** Advertisement to the scale's Advertisement record; no entity field has a counterpart. */
public class AdvertisementConverter
        extends AbstractConverter<Advertisement, com.mt.mtstar.domain.scaleproxy.Advertisement> {

    @Override
    public DataWrapperBean<com.mt.mtstar.domain.scaleproxy.Advertisement> convertToProxy(
            Advertisement e, Set<String> fields) {
        // Sends an empty record keyed by the entity id. The field list is not consulted.
        return wrap(new com.mt.mtstar.domain.scaleproxy.Advertisement(), e.getId());
    }
}
