/*
 * Converts a heading/foot entity to its scale record, copying only its number and ignoring the
 * field list.
 */
package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.HeadingFoot;

import java.util.Set;

/** HeadingFoot to the scale's HeadingFoot record, identified by the heading/foot number. */
public class HeadingFootConverter
        extends AbstractConverter<HeadingFoot, com.mt.mtstar.domain.scaleproxy.HeadingFoot> {

    @Override
    public DataWrapperBean<com.mt.mtstar.domain.scaleproxy.HeadingFoot> convertToProxy(HeadingFoot e,
            Set<String> fields) {
        com.mt.mtstar.domain.scaleproxy.HeadingFoot data =
                new com.mt.mtstar.domain.scaleproxy.HeadingFoot();
        // A null number leaves the record id unset; the entity id becomes the scale type key
        // through wrap.
        if (e.getHeadingFootNo() != null) {
            data.setID(e.getHeadingFootNo());
        }
        return wrap(data, e.getId());
    }
}
