package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.Label;
import com.mt.mtstar.domain.scaleproxy.LabelFormat;

import java.util.Set;

/** Label to the scale's LabelFormat record; no entity field has a counterpart. */
public class LabelConverter extends AbstractConverter<Label, LabelFormat> {

    @Override
    public DataWrapperBean<LabelFormat> convertToProxy(Label e, Set<String> fields) {
        return wrap(new LabelFormat(), e.getId());
    }
}
