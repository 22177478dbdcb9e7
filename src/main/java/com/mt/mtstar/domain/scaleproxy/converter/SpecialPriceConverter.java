/*
 * Converts a SpecialPrice entity into the scale's SpecialPrice record, whose ID is the special
 * price number, and wraps it with the entity id.
 */
package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.SpecialPrice;

import java.util.Set;

/** SpecialPrice to the scale's SpecialPrice record, identified by the special price number. */
public class SpecialPriceConverter
        extends AbstractConverter<SpecialPrice, com.mt.mtstar.domain.scaleproxy.SpecialPrice> {

    @Override
    public DataWrapperBean<com.mt.mtstar.domain.scaleproxy.SpecialPrice> convertToProxy(
            SpecialPrice e, Set<String> fields) {
        com.mt.mtstar.domain.scaleproxy.SpecialPrice data =
                new com.mt.mtstar.domain.scaleproxy.SpecialPrice();
        // A null special price number leaves the record's ID as the record itself initialises it.
        if (e.getSpecialPriceNo() != null) {
            data.setID(e.getSpecialPriceNo());
        }
        return wrap(data, e.getId());
    }
}
