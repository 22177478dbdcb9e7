package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.Vendor;
import com.mt.mtstar.domain.scaleproxy.User;

import java.util.Set;

/** Vendor to the scale's User record; no entity field has a counterpart. */
public class VendorConverter extends AbstractConverter<Vendor, User> {

    @Override
    public DataWrapperBean<User> convertToProxy(Vendor e, Set<String> fields) {
        return wrap(new User(), e.getId());
    }
}
