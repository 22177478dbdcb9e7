/*
 * Counts the data rows of one sheet of an Excel workbook, choosing the reader by file extension.
 * .xls files are opened whole with POI's WorkbookFactory in xlsCount, while .xlsx files go to
 * PoiEventModel.processOneSheet, and that row total is reduced by the rows before the start line.
 * sheetNumber and dataStartLineNumber are 1-based settings set before count runs; any other
 * extension, including upper-case ones, gives 0.
 */
package com.mt.mtstar.task.group.importer.parser;

import java.io.File;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * Excel文件解析
 *
 */
public class ExcelFileParser implements Parser {

    private static final Logger logger = LoggerFactory.getLogger(ExcelFileParser.class);

    private int dataStartLineNumber = 1;

    private int titleLineNumber = -1;

    private int sheetNumber = 1;

    public int getDataStartLineNumber() {
        return dataStartLineNumber;
    }

    public void setDataStartLineNumber(int dataStartLineNumber) {
        this.dataStartLineNumber = dataStartLineNumber;
    }

    public int getSheetNumber() {
        return sheetNumber;
    }

    public void setSheetNumber(int sheetNumber) {
        this.sheetNumber = sheetNumber;
    }

    public int getTitleLineNumber() {
        return titleLineNumber;
    }

    public void setTitleLineNumber(int titleLineNumber) {
        this.titleLineNumber = titleLineNumber;
    }

    @Override
    public int count(String filePath) {

        if (StringUtils.isEmpty(filePath) || sheetNumber < 1 || dataStartLineNumber < 1) {
            return 0;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return 0;
        }

        int dotIndex = filePath.lastIndexOf(".");
        if (dotIndex < 0) {
            return 0;
        }
        String extString = filePath.substring(dotIndex);

        if (".xls".equals(extString)) {
            return xlsCount(filePath);
        }

        if (".xlsx".equals(extString)) {
            //使用Poi事件模式处理Excel
            PoiEventModel poiEventModel = new PoiEventModel();
            int xlsxCount = 0;
            try {
                // Subtracts the rows before the start line: for example, a sheet total of 10 with
                // dataStartLineNumber 3 gives 10 - 2 = 8, and a zero or negative result becomes 0.
                xlsxCount = poiEventModel.processOneSheet(filePath, sheetNumber) - (dataStartLineNumber - 1);
                if (xlsxCount < 1) {
                    xlsxCount = 0;
                }
            } catch (Exception e) {
                // If processOneSheet throws, the error is logged and 0 is returned.
                logger.error("Exception while Parsing excel use Poi Event Model.", e);
            }
            return xlsxCount;
        }

        return 0;

    }


    public int xlsCount(String filepath) {

        File file = new File(filepath);
        Workbook wb = null;
        int totalRowCount = 0;
        // Converts the 1-based start line to POI's zero-based row index.
        final int dataStartRow = dataStartLineNumber - 1;

        try {
            wb = WorkbookFactory.create(file);
            // sheetNumber is 1-based while getSheetAt is zero-based; an out-of-range sheet throws
            // and ends in the catch, giving 0.
            Sheet sheet = wb.getSheetAt(sheetNumber - 1);

            int rowEnd = sheet.getLastRowNum();
            if (rowEnd < dataStartRow) {
                return 0;
            }

            // Physical rows are only the rows that exist, so blank gaps are not counted, and
            // existing rows before the start are removed one by one: with rows 0, 1, 2 and 4
            // present and dataStartRow 2, the result is 4 - 2 = 2.
            totalRowCount = sheet.getPhysicalNumberOfRows();

            int ignoredCount = 0;

            int rowStart = sheet.getFirstRowNum();
            if (rowStart < dataStartRow) {
                for (int r = rowStart; r < dataStartRow; ++r) {
                    Row row = sheet.getRow(r);
                    if (row != null) {
                        ignoredCount++;
                    }
                }
            }

            totalRowCount -= ignoredCount;

        } catch (Exception e) {
            logger.error("Exception while counting the Excel file : " + filepath, e);
            return 0;
        } finally {
            if (wb != null) {
                try {
                    wb.close();
                } catch (Exception f) {
                    logger.error("Exception while closing Excel.", f);
                }
            }
        }

        return totalRowCount;
    }
}
