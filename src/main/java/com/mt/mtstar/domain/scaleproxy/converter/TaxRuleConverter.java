package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.TaxRule;

import java.util.Set;

/** TaxRule to the scale's TaxRule record; no entity field has a counterpart. */
public class TaxRuleConverter
        extends AbstractConverter<TaxRule, com.mt.mtstar.domain.scaleproxy.TaxRule> {

    @Override
    public DataWrapperBean<com.mt.mtstar.domain.scaleproxy.TaxRule> convertToProxy(TaxRule e,
            Set<String> fields) {
        return wrap(new com.mt.mtstar.domain.scaleproxy.TaxRule(), e.getId());
    }
}
