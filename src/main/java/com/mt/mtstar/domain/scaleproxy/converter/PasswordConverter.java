/*
 * Converts a password entity to the scale's Password record, copying the type and the content only
 * when the field list allows each one.
 */
package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.Password;

import java.util.Set;

/** Password to the scale's Password record. */
public class PasswordConverter
        extends AbstractConverter<Password, com.mt.mtstar.domain.scaleproxy.Password> {

    @Override
    public DataWrapperBean<com.mt.mtstar.domain.scaleproxy.Password> convertToProxy(Password e,
            Set<String> fields) {
        com.mt.mtstar.domain.scaleproxy.Password data = new com.mt.mtstar.domain.scaleproxy.Password();
        // has lowercases the property, so "passwordType" matches the list entry "passwordtype"
        // (from PASSWORD_TYPE). With fields {"passwordtype"}, only the type is sent and the
        // content stays unset.
        if (has(fields, "passwordType")) {
            data.setPasswordType(e.getPasswordType());
        }
        if (has(fields, "passwordContent")) {
            data.setPasswordContent(e.getPasswordContent());
        }
        return wrap(data, e.getId());
    }
}
