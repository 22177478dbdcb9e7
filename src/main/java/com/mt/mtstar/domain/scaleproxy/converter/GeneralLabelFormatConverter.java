package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.GeneralLabelFormat;

import java.util.Set;

/**
 * GeneralLabelFormat to the scale's GeneralLabelFormat record; no field of the entity has a
 * counterpart.
 */
public class GeneralLabelFormatConverter
        extends AbstractConverter<GeneralLabelFormat,
                com.mt.mtstar.domain.scaleproxy.GeneralLabelFormat> {

    @Override
    public DataWrapperBean<com.mt.mtstar.domain.scaleproxy.GeneralLabelFormat> convertToProxy(
            GeneralLabelFormat e, Set<String> fields) {
        // Sends an empty record keyed by the entity id. The field list is not consulted.
        return wrap(new com.mt.mtstar.domain.scaleproxy.GeneralLabelFormat(), e.getId());
    }
}
