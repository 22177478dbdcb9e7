package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.Payment;
import com.mt.mtstar.domain.scaleproxy.PaymentMethod;

import java.util.Set;

/** Payment to the scale's PaymentMethod record; no entity field has a counterpart. */
public class PaymentConverter extends AbstractConverter<Payment, PaymentMethod> {

    @Override
    public DataWrapperBean<PaymentMethod> convertToProxy(Payment e, Set<String> fields) {
        return wrap(new PaymentMethod(), e.getId());
    }
}
