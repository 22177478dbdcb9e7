package com.mt.mtstar.domain.scaleproxy.converter;

import java.util.Locale;
import java.util.Set;

/**
 * Converts an entity into a proxy record. The field list holds the data-field names visible to
 * the scales, lowercased without underscores ("PLU_NO" is "pluno"); a null or empty list lets
 * every field through. Keys are always sent.
 */
public abstract class AbstractConverter<T, U> {

    public abstract DataWrapperBean<U> convertToProxy(T entity, Set<String> fields);

    /**
     * Wraps a record whose scale type key is the entity id: configuration-like records (password,
     * advertisement, running message, ...) are stored once per scale type or family under that id.
     */
    protected static <U> DataWrapperBean<U> wrap(U data, String scaleType) {
        DataWrapperBean<U> wrapper = new DataWrapperBean<>(data);
        wrapper.setScaleType(scaleType);
        return wrapper;
    }

    /** Whether the entity property (e.g. "nameTextA") is whitelisted by the field list. */
    protected static boolean has(Set<String> fields, String property) {
        return fields == null || fields.isEmpty()
                || fields.contains(property.toLowerCase(Locale.ENGLISH));
    }
}
