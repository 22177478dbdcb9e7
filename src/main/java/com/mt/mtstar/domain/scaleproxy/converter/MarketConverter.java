package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.Market;

import java.util.Set;

/** Market to the scale's Market record; no entity field has a counterpart. */
public class MarketConverter
        extends AbstractConverter<Market, com.mt.mtstar.domain.scaleproxy.Market> {

    @Override
    public DataWrapperBean<com.mt.mtstar.domain.scaleproxy.Market> convertToProxy(Market e,
            Set<String> fields) {
        // Sends an empty record keyed by the entity id. The field list is not consulted.
        return wrap(new com.mt.mtstar.domain.scaleproxy.Market(), e.getId());
    }
}
