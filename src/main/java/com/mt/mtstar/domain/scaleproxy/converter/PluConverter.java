/*
 * Converts PLU entities to scale Item records and back. On the way out, the PLU number, department
 * and store are always sent, while the group, extra text number, name and unit price go out only
 * if the field list lets them through. The routing values for department, group and category are
 * set on the wrapper regardless of the field list. On the way in, every Item field is copied onto
 * a new enabled Plu, and applyArgs supplies the store when the item lacks one.
 */
package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.domain.entity.Plu;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.Item;

import java.util.List;
import java.util.Set;

/** PLU to scale item and back. Keys: PLU number, department and store. */
public class PluConverter extends RecordConverter<Plu, Item> {

    public PluConverter() {
        super(Plu.class);
    }

    @Override
    protected List<Item> records(Data data) {
        return data.getItem();
    }

    @Override
    public DataWrapperBean<Item> convertToProxy(Plu plu, Set<String> fields) {
        Item item = new Item();
        // Null PLU or department numbers are sent as 0, because these keys are always written.
        item.setPLU(plu.getPluNo() == null ? 0 : plu.getPluNo());
        item.setDepartmentID(plu.getDeptNo() == null ? 0 : plu.getDeptNo());
        item.setLocalStoreID(toText(plu.getStoreNo()));
        // has lowercases property names, so "groupNo" matches the list entry "groupno". With
        // fields {"groupno"}, the name, price and extra text number stay unset.
        if (has(fields, "groupNo")) {
            item.setItemGroupID(plu.getGroupNo());
        }
        if (has(fields, "etNo")) {
            item.setExtraTextID(plu.getEtNo());
        }
        if (has(fields, "nameTextA")) {
            item.setName(plu.getNameTextA());
        }
        if (has(fields, "unitPriceA")) {
            item.setUnitPrice(plu.getUnitPriceA());
        }
        DataWrapperBean<Item> wrapper = new DataWrapperBean<>(item);
        // The routing values are set even when the field list kept the group out of the item.
        wrapper.setDeptNo(plu.getDeptNo());
        wrapper.setGroupNo(plu.getGroupNo());
        // The category used for routing is category A of the PLU.
        wrapper.setCategoryNo(plu.getCategoryNoA());
        return wrapper;
    }

    @Override
    public EntityWrapperBean<Plu> convertFromProxy(Item item) {
        Plu plu = new Plu();
        // A new PLU is enabled; an existing one keeps its flag (not an update field).
        plu.setIsEnabled(OnOffEnum.ON.value());
        EntityWrapperBean<Plu> w = wrap(plu);
        // Each property that is set is paired with a put under the same entity property name, so a
        // newly mapped field needs both steps.
        plu.setPluNo(item.getPLU());
        put(w, "pluNo", plu.getPluNo());
        plu.setDeptNo(item.getDepartmentID());
        put(w, "deptNo", plu.getDeptNo());
        plu.setStoreNo(toInteger(item.getLocalStoreID()));
        put(w, "storeNo", plu.getStoreNo());
        plu.setGroupNo(item.getItemGroupID());
        put(w, "groupNo", plu.getGroupNo());
        plu.setEtNo(item.getExtraTextID());
        put(w, "etNo", plu.getEtNo());
        plu.setNameTextA(item.getName());
        put(w, "nameTextA", plu.getNameTextA());
        plu.setUnitPriceA(item.getUnitPrice());
        put(w, "unitPriceA", plu.getUnitPriceA());
        return w;
    }

    /** Args [storeNo, creator]: storeNo fills a record that carries no store. */
    @Override
    protected void applyArgs(EntityWrapperBean<Plu> wrapper, List<Object> args) {
        Plu plu = wrapper.getEntity();
        // Only the first arg is read here. The store is filled only when the item had none, and an
        // arg that is not numeric makes Integer.valueOf throw.
        if (plu.getStoreNo() == null && args != null && !args.isEmpty() && args.get(0) != null) {
            plu.setStoreNo(Integer.valueOf(args.get(0).toString()));
            put(wrapper, "storeNo", plu.getStoreNo());
        }
    }
}
