package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.JoinColumn;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

/**
 * Converter of a record type that is both sent to and read back from the scales and the import
 * engines. The batch methods are what the data services call for a whole {@link Data}.
 */
public abstract class RecordConverter<T, U> extends AbstractConverter<T, U> {
    private final Class<T> entityType;

    protected RecordConverter(Class<T> entityType) {
        this.entityType = entityType;
    }

    /** The records of this type inside a Data (the live list). */
    protected abstract List<U> records(Data data);

    /** Builds the entity from one record; the update fields list the columns the record carried. */
    public abstract EntityWrapperBean<T> convertFromProxy(U record);

    /** Applies the positional arguments of an import or retrieve to a converted entity. */
    protected void applyArgs(EntityWrapperBean<T> wrapper, List<Object> args) {
    }

    /**
     * Converts every record of the data. Each entity gets a new UUID id, mDatetime = version and
     * folderNo (isolatedFolderNo for a record asking for deletion), when it has those properties.
     */
    public List<EntityWrapperBean<T>> convertFromProxy(Data data, Date version, int folderNo,
            int isolatedFolderNo, List<Object> args) {
        List<EntityWrapperBean<T>> list = new ArrayList<>();
        if (data == null) {
            return list;
        }
        // records(data) is the live list, and records are converted in its order.
        for (U record : records(data)) {
            EntityWrapperBean<T> wrapper = convertFromProxy(record);
            BeanWrapper bean = PropertyAccessorFactory.forBeanPropertyAccess(wrapper.getEntity());
            // Every entity gets a fresh id, replacing any id set during conversion, and the
            // wrapper carries the same id. The entity type needs a writable id property, or
            // BeanWrapper throws.
            String id = UUID.randomUUID().toString();
            bean.setPropertyValue("id", id);
            wrapper.setId(id);
            if (bean.isWritableProperty("mDatetime")) {
                bean.setPropertyValue("mDatetime", version);
            }
            // Records flagged for deletion go to the isolated folder and all others to folderNo.
            if (bean.isWritableProperty("folderNo")) {
                bean.setPropertyValue("folderNo", wrapper.isDeleted() ? isolatedFolderNo : folderNo);
            }
            // Arguments are applied last, so an override can overwrite id, mDatetime or folderNo.
            applyArgs(wrapper, args);
            list.add(wrapper);
        }
        return list;
    }

    /** Converts the entities (all fields) into one Data. */
    @SuppressWarnings("unchecked")
    public Data convertToProxy(Collection<?> entities) {
        Data data = new ObjectFactory().createData();
        for (Object entity : entities) {
            // A null field set asks each converter for a full record. Every entity must be a T.
            records(data).add(convertToProxy((T) entity, null).getData());
        }
        return data;
    }

    /** Wrapper of a new entity whose update fields will be filled by {@link #put}. */
    protected EntityWrapperBean<T> wrap(T entity) {
        EntityWrapperBean<T> wrapper = new EntityWrapperBean<>();
        wrapper.setEntity(entity);
        return wrapper;
    }

    /** Records that the record carried the property: adds its column when the value is set. */
    protected void put(EntityWrapperBean<T> wrapper, String property, Object value) {
        // A null value is not listed, so a field the record left empty never becomes an update
        // column.
        if (value != null) {
            wrapper.getUpdateFields().add(column(property));
        }
    }

    /**
     * Column of an entity property: the mapped name, else the name Hibernate's
     * CamelCaseToUnderscoresNamingStrategy gives it ("mDatetime" is "m_datetime").
     */
    protected String column(String property) {
        // Walks up from the entity type to the first class that declares the property. A field
        // found without a named Column or JoinColumn ends the search and falls through to the
        // derived name.
        for (Class<?> c = entityType; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(property);
                Column column = f.getAnnotation(Column.class);
                JoinColumn join = f.getAnnotation(JoinColumn.class);
                if (column != null && !column.name().isEmpty()) {
                    return column.name();
                }
                if (join != null && !join.name().isEmpty()) {
                    return join.name();
                }
                break;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        StringBuilder b = new StringBuilder(property);
        // Splits only where lower, upper and lower meet: "scaleIp" gives "scale_ip" and
        // "userData1" gives "user_data1", but "deviceID" gives "deviceid". The bound is re-read as
        // the text grows, and i++ steps past the inserted underscore.
        for (int i = 1; i < b.length() - 1; i++) {
            if (Character.isLowerCase(b.charAt(i - 1)) && Character.isUpperCase(b.charAt(i))
                    && Character.isLowerCase(b.charAt(i + 1))) {
                b.insert(i++, '_');
            }
        }
        // Locale.ROOT keeps the lower-casing independent of the default locale.
        return b.toString().toLowerCase(Locale.ROOT);
    }

    /** The number in a text field, or null when it is empty or not a number. */
    protected static Integer toInteger(String s) {
        try {
            // Surrounding blanks are ignored, so " 12 " gives 12. "1.5" or a number beyond int
            // range gives null.
            return s == null || s.trim().isEmpty() ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    protected static String toText(Object o) {
        // Null stays null instead of becoming the text "null".
        return o == null ? null : o.toString();
    }
}
