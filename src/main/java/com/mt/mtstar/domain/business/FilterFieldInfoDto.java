package com.mt.mtstar.domain.business;

import java.util.ArrayList;
import java.util.Collection;

/**
 * One filter condition: the property equals the value (IS NULL for a null value), or, with a
 * within list, the property is one of the listed values. Values are converted to the Java type of
 * the entity property when the query is built, so the value-type code only documents the value.
 */
public class FilterFieldInfoDto {

    private final String field;
    private final Object value;
    private final Collection<Object> withinList;

    /**
     * A non-null withinList makes this a within condition. An empty list stays an empty within
     * list rather than becoming an equality test.
     */
    public FilterFieldInfoDto(String field, Object value, Collection<?> withinList) {
        this.field = field;
        this.value = value;
        // Copied, so later changes to the caller's collection do not alter the condition.
        this.withinList = withinList == null ? null : new ArrayList<>(withinList);
    }

    /**
     * Builds an equality condition.
     *
     * @param typeCode value type: 0 Short flag, 1 Integer, 4 String, 5 Date
     * @param operatorCode 0 = equals (the only operator)
     */
    public static FilterFieldInfoDto buildValueField(String field, int typeCode, Object value,
            int operatorCode) {
        // Any code but 0 is rejected here.
        if (operatorCode != 0) {
            throw new IllegalArgumentException("Unsupported filter operator " + operatorCode);
        }
        return new FilterFieldInfoDto(field, value, null);
    }

    public String getField() {
        return field;
    }

    public Object getValue() {
        return value;
    }

    /** The values of a within condition, null for an equality condition. */
    public Collection<Object> getWithinList() {
        return withinList;
    }
}
