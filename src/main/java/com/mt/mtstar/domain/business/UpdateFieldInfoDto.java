package com.mt.mtstar.domain.business;

/**
 * One property assignment of a bulk update. The value (null allowed) is converted to the Java type
 * of the entity property, so the type code (0 Short flag, 1 Integer, 4 String, 5 Date) only
 * documents it.
 */
public class UpdateFieldInfoDto {

    /**
     * Both fields are final and set only by the constructor, so an instance cannot change after it
     * is built.
     */
    private final String field;
    private final Object value;

    public UpdateFieldInfoDto(String field, Object value, int typeCode) {
        this.field = field;
        this.value = value;
    }

    public String getField() {
        return field;
    }

    public Object getValue() {
        return value;
    }
}
