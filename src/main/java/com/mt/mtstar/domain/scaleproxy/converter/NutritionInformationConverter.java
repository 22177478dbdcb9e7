/*
 * Converts nutrition information to its scale record, copying only the nutrition number and
 * ignoring the field list.
 */
package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.NutritionInformation;

import java.util.Set;

/**
 * NutritionInformation to the scale's NutritionInformation record, identified by the nutrition
 * number.
 */
public class NutritionInformationConverter
        extends AbstractConverter<NutritionInformation,
                com.mt.mtstar.domain.scaleproxy.NutritionInformation> {

    @Override
    public DataWrapperBean<com.mt.mtstar.domain.scaleproxy.NutritionInformation> convertToProxy(
            NutritionInformation e, Set<String> fields) {
        com.mt.mtstar.domain.scaleproxy.NutritionInformation data =
                new com.mt.mtstar.domain.scaleproxy.NutritionInformation();
        // A null number leaves the record id unset rather than null-filled; the entity id becomes
        // the scale type key through wrap.
        if (e.getNutritionNo() != null) {
            data.setID(e.getNutritionNo());
        }
        return wrap(data, e.getId());
    }
}
