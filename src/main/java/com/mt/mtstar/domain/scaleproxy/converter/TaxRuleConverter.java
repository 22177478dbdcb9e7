/*
 * Converts a TaxRule entity into the scale's TaxRule record, whose ID is the tax rule number, and
 * wraps it with the entity id.
 */
package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.TaxRule;

import java.util.Set;

/** TaxRule to the scale's TaxRule record, identified by the tax rule number. */
public class TaxRuleConverter
        extends AbstractConverter<TaxRule, com.mt.mtstar.domain.scaleproxy.TaxRule> {

    @Override
    public DataWrapperBean<com.mt.mtstar.domain.scaleproxy.TaxRule> convertToProxy(TaxRule e,
            Set<String> fields) {
        com.mt.mtstar.domain.scaleproxy.TaxRule data =
                new com.mt.mtstar.domain.scaleproxy.TaxRule();
        // A null tax rule number leaves the record's ID unset.
        if (e.getTaxRuleNo() != null) {
            data.setID(e.getTaxRuleNo());
        }
        return wrap(data, e.getId());
    }
}
