package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.NutritionInformation;

import java.util.Set;

/**
 * NutritionInformation to the scale's NutritionInformation record; no field of the entity has a
 * counterpart.
 */
public class NutritionInformationConverter
        extends AbstractConverter<NutritionInformation,
                com.mt.mtstar.domain.scaleproxy.NutritionInformation> {

    @Override
    public DataWrapperBean<com.mt.mtstar.domain.scaleproxy.NutritionInformation> convertToProxy(
            NutritionInformation e, Set<String> fields) {
        return wrap(new com.mt.mtstar.domain.scaleproxy.NutritionInformation(), e.getId());
    }
}
