/*
 * Converts a payment to the scale's PaymentMethod record, copying only the payment number.
 */
package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.Payment;
import com.mt.mtstar.domain.scaleproxy.PaymentMethod;

import java.util.Set;

/** Payment to the scale's PaymentMethod record, identified by the payment number. */
public class PaymentConverter extends AbstractConverter<Payment, PaymentMethod> {

    @Override
    public DataWrapperBean<PaymentMethod> convertToProxy(Payment e, Set<String> fields) {
        PaymentMethod data = new PaymentMethod();
        // A null payment number leaves the record id unset; the entity id becomes the scale type
        // key.
        if (e.getPaymentNo() != null) {
            data.setID(e.getPaymentNo());
        }
        return wrap(data, e.getId());
    }
}
