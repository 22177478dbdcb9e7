/*
 * Converts a barcode match to its scale record, copying only the barcode number and ignoring the
 * field list.
 */
package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.BarcodeMatch;

import java.util.Set;

/** BarcodeMatch to the scale's BarcodeMatch record, identified by the barcode number. */
public class BarcodeMatchConverter
        extends AbstractConverter<BarcodeMatch, com.mt.mtstar.domain.scaleproxy.BarcodeMatch> {

    @Override
    public DataWrapperBean<com.mt.mtstar.domain.scaleproxy.BarcodeMatch> convertToProxy(
            BarcodeMatch e, Set<String> fields) {
        com.mt.mtstar.domain.scaleproxy.BarcodeMatch data =
                new com.mt.mtstar.domain.scaleproxy.BarcodeMatch();
        // A null number leaves the record's barcode id unset rather than writing null; the entity
        // id then becomes the scale type key through wrap.
        if (e.getBarcodeNo() != null) {
            data.setBarcodeID(e.getBarcodeNo());
        }
        return wrap(data, e.getId());
    }
}
