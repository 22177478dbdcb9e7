/*
 * Maps one source row to an Item and tells the shared database import how to key, store and label
 * PLUs. parseObject builds the PLU or returns null, getPrimaryKey gives the key that tells rows
 * apart, addToData appends the kept PLUs to the scale data, and getScaleKeyType names the data
 * type. They are hooks of AbstractDatabaseImporter and keep no state of their own between rows.
 */
package com.mt.mtstar.task.group.importer.adaptor.database;

import com.mt.mtstar.common.constant.DataTypeEnum;
import com.mt.mtstar.common.util.CheckUtils;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.Item;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PLUs from source rows with the columns PluNo (required, not 0), DeptNo, StoreNo, GroupNo,
 * EtNo, Name and UnitPrice (names in any case); a PLU is unique by department and number.
 */
public class PluDatabaseImporter extends AbstractDatabaseImporter<Item> implements DatabaseImporter {

    private static final Logger logger = LoggerFactory.getLogger(PluDatabaseImporter.class);

    @Override
    protected Logger getLogger() {
        return logger;
    }

    @Override
    protected Item parseObject(Map<String, Object> rowData) {
        // PluNo is read first; a row whose value converts to 0 gives null, and none of its other
        // columns is read.
        int pluNo = CheckUtils.checkStringToInteger(CheckUtils.checkObjectToString(rowData.get("PluNo")));
        if (pluNo == 0) {
            return null;
        }
        Item item = getObjectFactory().createItem();
        item.setPLU(pluNo);
        // DeptNo is always set, while StoreNo, GroupNo, EtNo, Name and UnitPrice are set only when
        // their column holds a non-null value, so an absent column leaves the Item's own default.
        item.setDepartmentID(CheckUtils.checkStringToInteger(CheckUtils.checkObjectToString(rowData.get("DeptNo"))));
        if (rowData.get("StoreNo") != null) {
            item.setLocalStoreID(CheckUtils.checkString(rowData.get("StoreNo").toString().trim(), "0"));
        }
        if (rowData.get("GroupNo") != null) {
            item.setItemGroupID(CheckUtils.checkStringToInteger(rowData.get("GroupNo").toString()));
        }
        if (rowData.get("EtNo") != null) {
            item.setExtraTextID(CheckUtils.checkStringToInteger(rowData.get("EtNo").toString()));
        }
        if (rowData.get("Name") != null) {
            item.setName(rowData.get("Name").toString().trim());
        }
        if (rowData.get("UnitPrice") != null) {
            // A price that is not a number, such as "abc" or "12,50", rejects the whole row with
            // null rather than keeping the PLU without a price; " 12.5 " is trimmed and parsed to
            // 12.5.
            try {
                item.setUnitPrice(Double.valueOf(rowData.get("UnitPrice").toString().trim()));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return item;
    }

    @Override
    protected String getPrimaryKey(Item data) {
        // Department 3 and PLU 1001 give "3,1001", so the same PLU number in two departments
        // yields two different keys.
        return data.getDepartmentID() + "," + data.getPLU();
    }

    @Override
    protected void addToData(List<Item> importDataList, Data data) {
        // Appends to the list the data object already holds rather than replacing it, so PLUs
        // already in it remain.
        data.getItem().addAll(importDataList);
    }

    @Override
    protected String getScaleKeyType() {
        return DataTypeEnum.PLU.scaleKeyType();
    }
}
