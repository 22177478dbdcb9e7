package com.mt.mtstar.common.constant;

/** Database types an import adaptor or a connection test may name, with their JDBC drivers. */
public enum DatabaseTypeEnum {
    POSTGRESQL("org.postgresql.Driver"),
    MYSQL("com.mysql.cj.jdbc.Driver"),
    SQLSERVER("com.microsoft.sqlserver.jdbc.SQLServerDriver"),
    ORACLE("oracle.jdbc.OracleDriver");

    private final String className;

    DatabaseTypeEnum(String className) {
        this.className = className;
    }

    /** The driver class of a database type name (case-insensitive), or null when it is unknown. */
    public static String getClassName(String databaseType) {
        for (DatabaseTypeEnum e : values()) {
            // Compares the constant name, not the driver class, so "postgresql" and "PostgreSQL"
            // both match. Null matches nothing and gives null.
            if (e.name().equalsIgnoreCase(databaseType)) {
                return e.className;
            }
        }
        return null;
    }
}
