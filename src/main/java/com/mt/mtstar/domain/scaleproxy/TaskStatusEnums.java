package com.mt.mtstar.domain.scaleproxy;

/** Status of a ScaleKey task; ScaleResult carries it as the text of value(). */
public enum TaskStatusEnums {
    EXECUTING, COMPLETE, ERROR;

    /**
     * Returns name(), so renaming a constant changes the status text.
     */
    public String value() {
        return name();
    }
}
