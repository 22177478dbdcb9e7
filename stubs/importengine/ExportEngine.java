/*
 * exportW unmarshals the configuration, and the template only for MtImportMainApi. It reads the
 * source files named <type><digits>.xml in name order, deleting each one after it is unmarshalled.
 * Every record list is merged into one Data, which is written for the template-less path under the
 * SourceDataFileName, or CONFIG.XML for the config engine. Rows, each holding a record, its own
 * Data and, for preset keys, the page and key, feed the template writer. Both the total and
 * succeeded counts equal the number of rows. An unreadable configuration or template returns 2, a
 * write failure returns 6, and any other throwable returns 5.
 */
package stubs.importengine;

import com.mt.mtstar.domain.importproxy.Configuration;
import com.mt.mtstar.domain.importproxy.MTFieldItem;
import com.mt.mtstar.domain.importproxy.MTFileSetting;
import com.mt.mtstar.domain.importproxy.MTImportConfiguration;
import com.mt.mtstar.domain.importproxy.MTResult;
import com.mt.mtstar.domain.importproxy.MTRunDetails;
import com.mt.mtstar.domain.importproxy.MTRunResult;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.ETText;
import com.mt.mtstar.domain.scaleproxy.ExtraText;
import com.mt.mtstar.domain.scaleproxy.PresetKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Stands in for the export side (ExportW) of the native engines behind MtImportMainApi,
 * MTImportCaesarApi and MTImportCaesarConfigApi: the C bridge (importengine.c) hands each ExportW
 * call to exportW, in the child JVM MtImportExportMain runs.
 *
 * <p>Reads the MTImportConfiguration, then consumes the split Data files of its DataType types
 * (SourceDataFolder/&lt;type&gt;&lt;n&gt;.xml), deleting each one as it is read. The rows are the
 * records of the first type; the records of the other types in a file are linked to a row by the
 * row's &lt;Type&gt;ID (an Item's ExtraTextID names its ExtraText) and lend it their fields.
 *
 * <p>Standard engine: writes DestDataFolder/DestDataFileName in the template's format
 * (MTFileSetting: CSV with charset TextFormat and separator Seperator, data from CSVDataStart;
 * FixLengthText with TitleLine title lines; Excel sheet SheetIndex from row ExcelDataStart, .xlsx
 * by the file name, else .xls; a title line or row of field names at TitleLine), each MTFieldItem
 * putting the record property FieldName (ExtraText: also Text&lt;n&gt;, the text line n) in column
 * ColumnIndex or at StartPosition with FieldLength; a PresetKey record gives one row per key, whose
 * missing fields come from its page, then its keyboard. USB engines (ArchOne): write all records as
 * one Data document, DestDataFolder/ITEMDATA.XML (config engine: CONFIG.XML). Both write
 * RunResultFilePath with the counts. Returns 0 or an ImportTaskReturnCode value.
 */
public final class ExportEngine {
    private static final int CONFIGURATION_FILE_PATH_ERROR = 1;
    private static final int LOAD_CONFIGURATION_ERROR = 2;
    private static final int DATA_FILE_ERROR = 5;
    private static final int OUTPUT_DATAS_FAILED = 6;
    private static final Object NONE = new Object();

    private ExportEngine() {}

    public static int exportW(String component, String configPath, String templatePath) {
        try {
            if (!new File(configPath).isFile()) {
                return CONFIGURATION_FILE_PATH_ERROR;
            }
            MTImportConfiguration cfg;
            Configuration template = null;
            try {
                cfg = (MTImportConfiguration) context("importproxy").createUnmarshaller()
                        .unmarshal(new File(configPath));
                if ("MtImportMainApi".equals(component)) {
                    template = (Configuration) context("importproxy").createUnmarshaller()
                            .unmarshal(new File(templatePath));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return LOAD_CONFIGURATION_ERROR;
            }
            List<String> types = new ArrayList<>();
            for (String t : String.valueOf(cfg.getDataType()).split(",")) {
                types.add(t.trim());
            }
            File[] found = new File(cfg.getSourceDataFolder()).listFiles(f -> types.stream()
                    .anyMatch(t -> f.getName().matches(java.util.regex.Pattern.quote(t) + "\\d+\\.xml")));
            List<File> files = new ArrayList<>(Arrays.asList(found == null ? new File[0] : found));
            files.sort(null);
            Data all = new Data();
            List<Object[]> rows = new ArrayList<>();
            for (File file : files) {
                Data data = (Data) context("scaleproxy").createUnmarshaller().unmarshal(file);
                file.delete();
                merge(data, all);
                for (Object record : list(data, types.get(0))) {
                    if (record instanceof PresetKey) {
                        for (PresetKey.Page page : ((PresetKey) record).getPage()) {
                            for (PresetKey.Key key : page.getKey()) {
                                rows.add(new Object[] {key, data, page, record});
                            }
                        }
                    } else {
                        rows.add(new Object[] {record, data});
                    }
                }
            }
            try {
                if (template == null) {
                    File dest = new File(cfg.getDestDataFolder(), "MTImportCaesarConfigApi".equals(component)
                            ? "CONFIG.XML" : cfg.getSourceDataFileName());
                    dest.getParentFile().mkdirs();
                    Marshaller m = context("scaleproxy").createMarshaller();
                    m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                    m.marshal(all, dest);
                } else {
                    write(template, new File(cfg.getDestDataFolder(), cfg.getDestDataFileName()), rows);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return OUTPUT_DATAS_FAILED;
            }
            MTResult result = new MTResult();
            result.setTotalCount(rows.size());
            result.setSucceededCount(rows.size());
            MTRunResult runResult = new MTRunResult();
            runResult.setMTResult(result);
            runResult.setMTRunDetails(new MTRunDetails());
            File resultFile = new File(cfg.getRunResultFilePath());
            resultFile.getAbsoluteFile().getParentFile().mkdirs();
            context("importproxy").createMarshaller().marshal(runResult, resultFile);
            return 0;
        } catch (Throwable t) {
            t.printStackTrace();
            return DATA_FILE_ERROR;
        }
    }

    private static void write(Configuration template, File dest, List<Object[]> rows)
            throws Exception {
        MTFileSetting fs = template.getMTTemplateConfiguration().getMTFileSetting();
        List<MTFieldItem> fields =
                template.getMTTemplateConfiguration().getMTFieldList().getMTFieldItem();
        dest.getAbsoluteFile().getParentFile().mkdirs();
        List<String> names = new ArrayList<>();
        for (MTFieldItem f : fields) {
            names.add(f.getFieldName());
        }
        List<List<String>> lines = new ArrayList<>();
        for (Object[] row : rows) {
            List<String> values = new ArrayList<>();
            for (String name : names) {
                Object v = value(row[0], name);
                for (int i = 2; i < row.length && v == NONE; i++) {
                    v = value(row[i], name);
                }
                for (Object linked : v == NONE ? links(row[0], (Data) row[1]) : new ArrayList<>()) {
                    v = v == NONE ? value(linked, name) : v;
                }
                values.add(v == NONE || v == null ? "" : v.toString());
            }
            lines.add(values);
        }
        String format = String.valueOf(fs.getDataSourceFormat());
        if ("Excel".equals(format)) {
            try (Workbook wb = dest.getName().toLowerCase().endsWith(".xlsx") ? new XSSFWorkbook()
                    : new HSSFWorkbook(); OutputStream out = new FileOutputStream(dest)) {
                Sheet sheet = null;
                for (int i = 0; i < Math.max(1, fs.getSheetIndex()); i++) {
                    sheet = wb.createSheet("Sheet" + (i + 1));
                }
                int first = Math.max(fs.getExcelDataStart(), fs.getTitleLine() + 1) - 1;
                for (int r = -1; r < lines.size(); r++) {
                    if (r < 0 && fs.getTitleLine() < 1) {
                        continue;
                    }
                    Row row = sheet.createRow(r < 0 ? fs.getTitleLine() - 1 : first + r);
                    for (int i = 0; i < fields.size(); i++) {
                        String v = r < 0 ? names.get(i) : lines.get(r).get(i);
                        if (fields.get(i).getColumnIndex() >= 1 && !v.isEmpty()) {
                            row.createCell(fields.get(i).getColumnIndex() - 1).setCellValue(v);
                        }
                    }
                }
                wb.write(out);
            }
            return;
        }
        String cs = fs.getTextFormat();
        Charset charset = cs == null || !Charset.isSupported(cs) ? Charset.forName("UTF-8")
                : Charset.forName(cs);
        try (Writer w = new OutputStreamWriter(new FileOutputStream(dest), charset)) {
            if ("FixLengthText".equals(format)) {
                for (int i = 0; i < fs.getTitleLine(); i++) {
                    w.write((i == 0 ? fixed(fields, names) : "") + "\r\n");
                }
                for (List<String> values : lines) {
                    w.write(fixed(fields, values) + "\r\n");
                }
                return;
            }
            char sep = fs.isUseSeperator() && fs.getSeperator() != null && !fs.getSeperator().isEmpty()
                    ? fs.getSeperator().charAt(0) : ',';
            CSVPrinter printer = new CSVPrinter(w, CSVFormat.DEFAULT.withDelimiter(sep));
            for (int line = 1; line < fs.getCSVDataStart(); line++) {
                printer.printRecord(line == fs.getTitleLine() ? columns(fields, names) : new ArrayList<>());
            }
            for (List<String> values : lines) {
                printer.printRecord(columns(fields, values));
            }
            printer.flush();
        }
    }

    /** The values placed at their fields' 1-based column indexes. */
    private static List<String> columns(List<MTFieldItem> fields, List<String> values) {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < fields.size(); i++) {
            int c = fields.get(i).getColumnIndex() - 1;
            while (cells.size() <= c) {
                cells.add("");
            }
            if (c >= 0) {
                cells.set(c, values.get(i));
            }
        }
        return cells;
    }

    /** The values padded or cut to their fields' lengths at their 1-based start positions. */
    private static String fixed(List<MTFieldItem> fields, List<String> values) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < fields.size(); i++) {
            MTFieldItem f = fields.get(i);
            int from = Math.max(0, f.getStartPosition() - 1);
            int len = Math.max(0, f.getFieldLength());
            while (line.length() < from + len) {
                line.append(' ');
            }
            String v = values.get(i);
            int n = Math.min(len, v.length());
            line.replace(from, from + n, v.substring(0, n));
        }
        return line.toString().replaceAll("\\s+$", "");
    }

    /** The property of a record (case-insensitive getter), or NONE. */
    private static Object value(Object record, String name) throws Exception {
        for (Method m : record.getClass().getMethods()) {
            if (m.getParameterCount() == 0 && m.getName().equalsIgnoreCase("get" + name)) {
                return m.invoke(record);
            }
        }
        if (record instanceof ExtraText && ((ExtraText) record).getETTexts() != null) {
            for (ETText t : ((ExtraText) record).getETTexts().getETText()) {
                if (("text" + (t.getIndex() + 1)).equalsIgnoreCase(name)) {
                    return t.getValue();
                }
            }
        }
        return NONE;
    }

    /** The records of the Data whose ID is the row's &lt;their type&gt;ID. */
    private static List<Object> links(Object row, Data data) throws Exception {
        List<Object> linked = new ArrayList<>();
        for (Method m : Data.class.getMethods()) {
            if (List.class.equals(m.getReturnType()) && m.getParameterCount() == 0) {
                for (Object r : (List<?>) m.invoke(data)) {
                    Object id = value(row, r.getClass().getSimpleName() + "ID");
                    if (id != NONE && id != null && id.equals(value(r, "ID"))) {
                        linked.add(r);
                    }
                }
            }
        }
        return linked;
    }

    @SuppressWarnings("unchecked")
    private static void merge(Data from, Data to) throws Exception {
        for (Method m : Data.class.getMethods()) {
            if (List.class.equals(m.getReturnType()) && m.getParameterCount() == 0) {
                ((List<Object>) m.invoke(to)).addAll((List<?>) m.invoke(from));
            }
        }
    }

    private static List<?> list(Data data, String type) throws Exception {
        for (Method m : Data.class.getMethods()) {
            if (m.getName().equals("get" + type) && List.class.equals(m.getReturnType())) {
                return (List<?>) m.invoke(data);
            }
        }
        return new ArrayList<>();
    }

    private static JAXBContext context(String pkg) throws Exception {
        return JAXBContext.newInstance("com.mt.mtstar.domain." + pkg,
                ExportEngine.class.getClassLoader());
    }
}
