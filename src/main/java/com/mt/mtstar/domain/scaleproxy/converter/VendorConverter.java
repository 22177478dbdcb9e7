package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.Vendor;
import com.mt.mtstar.domain.scaleproxy.User;

import java.util.Set;

/** Vendor to the scale's User record, identified by the vendor number. */
public class VendorConverter extends AbstractConverter<Vendor, User> {

    @Override
    public DataWrapperBean<User> convertToProxy(Vendor e, Set<String> fields) {
        User data = new User();
        if (e.getVendorNo() != null) {
            data.setID(e.getVendorNo());
        }
        return wrap(data, e.getId());
    }
}
