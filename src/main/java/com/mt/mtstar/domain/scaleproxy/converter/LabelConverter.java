/*
 * Converts a label to the scale's LabelFormat record, copying only the label number.
 */
package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.Label;
import com.mt.mtstar.domain.scaleproxy.LabelFormat;

import java.util.Set;

/** Label to the scale's LabelFormat record, identified by the label number. */
public class LabelConverter extends AbstractConverter<Label, LabelFormat> {

    @Override
    public DataWrapperBean<LabelFormat> convertToProxy(Label e, Set<String> fields) {
        LabelFormat data = new LabelFormat();
        // A null label number leaves the record's number unset; the field list is not consulted.
        if (e.getLabelNo() != null) {
            data.setLabelNo(e.getLabelNo());
        }
        return wrap(data, e.getId());
    }
}
