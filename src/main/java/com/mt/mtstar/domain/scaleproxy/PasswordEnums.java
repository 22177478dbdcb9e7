package com.mt.mtstar.domain.scaleproxy;

/** Password types; value() is the code kept in Password.passwordType. */
public enum PasswordEnums {
    /**
     * CODE.value() returns 1; that is the number stored in passwordType.
     */
    CODE(1);

    private final Integer value;

    PasswordEnums(Integer value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }
}
