/*
 * Converts a PLU group to the scale's ItemGroup record, keyed by the group number.
 */
package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.PluGroup;
import com.mt.mtstar.domain.scaleproxy.ItemGroup;

import java.util.Set;

/** PluGroup to the scale's ItemGroup record. */
public class PluGroupConverter extends AbstractConverter<PluGroup, ItemGroup> {

    @Override
    public DataWrapperBean<ItemGroup> convertToProxy(PluGroup e, Set<String> fields) {
        ItemGroup data = new ItemGroup();
        if (e.getGroupNo() != null) {
            data.setID(e.getGroupNo());
        }
        // Besides the scale type key, this also records the group number on the wrapper, so scales
        // can be picked by group.
        DataWrapperBean<ItemGroup> wrapper = wrap(data, e.getId());
        wrapper.setGroupNo(e.getGroupNo());
        return wrapper;
    }
}
