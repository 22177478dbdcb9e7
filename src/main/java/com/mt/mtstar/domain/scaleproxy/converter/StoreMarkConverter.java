package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.StoreMark;
import com.mt.mtstar.domain.scaleproxy.BranchText;

import java.util.Set;

/** StoreMark to the scale's BranchText record; no entity field has a counterpart. */
public class StoreMarkConverter extends AbstractConverter<StoreMark, BranchText> {

    @Override
    public DataWrapperBean<BranchText> convertToProxy(StoreMark e, Set<String> fields) {
        // The record is empty. The fields are ignored, and only the entity id goes with it.
        return wrap(new BranchText(), e.getId());
    }
}
