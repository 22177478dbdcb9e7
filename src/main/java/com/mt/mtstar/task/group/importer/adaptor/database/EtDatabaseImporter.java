/*
 * Builds one ExtraText from a database row: an ID, optional store, group and department numbers,
 * and up to eight text lines with font sizes. The base importer calls parseObject for each row and
 * keys the results by ID, and PluEtDatabaseImporter also calls parseObject directly on the same
 * rows.
 */
package com.mt.mtstar.task.group.importer.adaptor.database;

import com.mt.mtstar.common.constant.DataTypeEnum;
import com.mt.mtstar.common.util.CheckUtils;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.ETText;
import com.mt.mtstar.domain.scaleproxy.ExtraText;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class EtDatabaseImporter extends AbstractDatabaseImporter<ExtraText> implements DatabaseImporter {

    private static final Logger logger = LoggerFactory.getLogger(EtDatabaseImporter.class);

    @Override
    protected Logger getLogger() {
        return logger;
    }

    @Override
    public ExtraText parseObject(Map<String, Object> rowData) {
        ExtraText extraText = getObjectFactory().createExtraText();
        // The ID comes from EtNo, falling back to PluNo when EtNo is blank after trimming; a row
        // with neither yields null and is skipped by the caller.
        String etNoString = CheckUtils.checkObjectToString(rowData.get("EtNo")).trim();
        if (StringUtils.isEmpty(etNoString)) {
            etNoString = CheckUtils.checkObjectToString(rowData.get("PluNo")).trim();
            if (StringUtils.isEmpty(etNoString)) {
                return null;
            }
        }
        Integer etNo = CheckUtils.checkStringToInteger(etNoString);
        // An ID that converts to 0 also rejects the row.
        if (etNo == 0) {
            return null;
        }
        extraText.setID(etNo);
        //shop
        Object objStoreNo = rowData.get("StoreNo");
        // Store, group and department are set only when their column is present and non-null, so
        // absent columns leave those fields unset.
        if (objStoreNo != null) {
            extraText.setLocalStoreID(CheckUtils.checkString(CheckUtils.checkObjectToString(objStoreNo).trim(), "0"));
        }
        //group
        Object objGroupNo = rowData.get("GroupNo");
        if (objGroupNo != null) {
            Integer groupNo = CheckUtils.checkStringToInteger(CheckUtils.checkObjectToString(objGroupNo).trim());
            extraText.setItemGroupID(groupNo);
        }
        //dept
        Object objDeptNo = rowData.get("DeptNo");
        if (objDeptNo != null) {
            Integer deptNo = CheckUtils.checkStringToInteger(CheckUtils.checkObjectToString(objDeptNo).trim());
            extraText.setDepartmentID(deptNo);
        }

        ExtraText.ETTexts etTexts = getObjectFactory().createExtraTextETTexts();
        int etTextLength = 8;
        int asciiA = 65;
        // Text columns are lettered from A: i = 2 gives 65 + 2 = 67, the letter C, so TextC and
        // FontSizeC feed the entry with index 2; a missing text column leaves a gap in the indices
        // rather than shifting later entries.
        for (int i = 0; i < etTextLength; i++) {
            ETText etText = parseETText(rowData, i, "Text" + (char)(asciiA + i), "FontSize" + (char)(asciiA + i));
            if (etText != null) {
                etTexts.getETText().add(etText);
            }
        }
        extraText.setETTexts(etTexts);

        return extraText;
    }

    private ETText parseETText(Map<String, Object> rowData, int index, String text, String fontSize) {
        Object objText = rowData.get(text);
        if (objText != null) {
            ETText etText = getObjectFactory().createETText();
            etText.setIndex(index);
            // The value is trimmed, and the font size is set only when its own column is non-null.
            etText.setValue(CheckUtils.checkObjectToString(objText).trim());
            Object objFontSize = rowData.get(fontSize);
            if (objFontSize != null) {
                Integer font = CheckUtils.checkStringToInteger(CheckUtils.checkObjectToString(objFontSize).trim());
                etText.setFontSize(font);
            }
            return etText;
        }
        return null;
    }

    @Override
    protected String getPrimaryKey(ExtraText data) {
        return String.valueOf(data.getID());
    }

    @Override
    protected void addToData(List<ExtraText> importDataList, Data data) {
        data.getExtraText().addAll(importDataList);
    }

    @Override
    protected String getScaleKeyType() {
        return DataTypeEnum.ET.scaleKeyType();
    }
}
