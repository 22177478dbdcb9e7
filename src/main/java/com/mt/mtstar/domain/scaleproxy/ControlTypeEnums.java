package com.mt.mtstar.domain.scaleproxy;

/** What a command does with its data file on the scale. */
public enum ControlTypeEnums {
    /**
     * JAXB writes these by constant name, so renaming one changes the XML text.
     */
    UPDATE, DELETE, DELETE_RANGE, CLEAR, READ, READ_ALL
}
