/*
 * Counts the row elements of one worksheet in an .xlsx package opened read-only, streaming that
 * sheet's XML through a SAX handler.
 */
package com.mt.mtstar.task.group.importer.parser;

import java.io.InputStream;
import java.util.Iterator;

import javax.xml.parsers.SAXParserFactory;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/** Reads an .xlsx sheet with POI's event (SAX) model, without loading the workbook. */
public class PoiEventModel {

    /** The number of rows stored in the sheet (1-based number in workbook order); 0 without it. */
    public int processOneSheet(String filePath, int sheetNumber) throws Exception {
        try (OPCPackage pkg = OPCPackage.open(filePath, PackageAccess.READ)) {
            Iterator<InputStream> sheets = new XSSFReader(pkg).getSheetsData();
            // Sheets are numbered from 1 in the order XSSFReader returns them; a sheetNumber below
            // 1 or above the sheet count matches none, and the method returns 0.
            for (int i = 1; sheets.hasNext(); i++) {
                // Every sheet stream, skipped ones included, is closed by this try, and returning
                // from inside it also closes the package.
                try (InputStream sheet = sheets.next()) {
                    if (i == sheetNumber) {
                        // A one-element array, because the anonymous handler can change state
                        // outside itself only through an effectively final reference.
                        int[] rows = {0};
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        // Namespace awareness makes the parser fill localName, which the handler
                        // compares with "row".
                        factory.setNamespaceAware(true);
                        factory.newSAXParser().parse(sheet, new DefaultHandler() {
                            @Override
                            public void startElement(String uri, String localName, String qName, Attributes a) {
                                // Only rows written in the sheet XML count, header rows included;
                                // a sheet with rows 1 to 5 written and row 3 left out gives 4.
                                if ("row".equals(localName)) {
                                    rows[0]++;
                                }
                            }
                        });
                        return rows[0];
                    }
                }
            }
        }
        return 0;
    }
}
