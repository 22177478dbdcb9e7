package com.mt.mtstar.domain.filter;

import com.mt.mtstar.domain.business.FilterFieldInfoDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Conjunction of field conditions on entity properties. A property may be a dotted path through
 * relations ("task.id", "depts.id"); snake_case names are read as the camelCase property.
 */
public class CommonFilter implements DataFilter {

    /**
     * The list is final and getFilterFieldList hands it out as is, so adding to the returned list
     * adds a condition to this filter.
     */
    private final List<FilterFieldInfoDto> filterFieldList = new ArrayList<>();

    /** Property equals value; a null value matches IS NULL. */
    public CommonFilter addExact(String property, Object value) {
        // Exact entries carry the value with a null collection, and within entries carry the
        // reverse.
        filterFieldList.add(new FilterFieldInfoDto(property, value, null));
        return this;
    }

    /** Property is one of the values; no value matches nothing. */
    public CommonFilter addWithin(String property, Object[] values) {
        // A null array throws NullPointerException in Arrays.asList before any condition is added.
        return addWithin(property, Arrays.asList(values));
    }

    /** Property is one of the values; no value matches nothing. */
    public CommonFilter addWithin(String property, Collection<?> values) {
        filterFieldList.add(new FilterFieldInfoDto(property, null, values));
        return this;
    }

    public List<FilterFieldInfoDto> getFilterFieldList() {
        return filterFieldList;
    }
}
