/*
 * importW unmarshals the configuration and, depending on the component, runs a reader that fills
 * the records map by type in first-seen order while counting total and failed rows. output() then
 * writes each type in chunks and writes the run result. An unknown component returns 2. A charset
 * that is missing, Auto or unsupported is detected from the file itself. A bad field rejects its
 * whole row: records are added only after every type of the row has mapped. The USB readers add
 * every record of a wanted type to total and never count a failure.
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

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Stands in for the native import engines: MtImportMainApi (library mtimportmain, the standard
 * engine) and MTImportCaesarApi, MTImportCaesarConfigApi, MTImportCaesarTransactionApi (libraries
 * mtimportcaesar*, which read a scale's own USB files). The C bridge of these libraries
 * (importengine.c) hands each ImportW call to importW, in the child JVM MtImportExportMain runs.
 *
 * <p>Standard engine: reads the MTImportConfiguration and the template's MTFileSetting (CSV with
 * separator, charset and first data line CSVDataStart; FixLengthText whose data follows TitleLine
 * title lines; Excel sheet SheetIndex from row ExcelDataStart, all 1-based) and maps each source
 * row through the MTFieldItem list: FieldName names a property of the record type (the DataType,
 * e.g. Item: PLU, DepartmentID, ItemGroupID, LocalStoreID, ExtraTextID, Name, UnitPrice), taken
 * from column ColumnIndex (CSV, Excel) or from StartPosition and FieldLength (fixed-length). A row
 * with a value that does not fit its property is rejected and detailed (ParseCode 1). Field
 * scripts (FieldConvert, FieldRelation) are not run.
 *
 * <p>USB engines: the scale's files (ITEMDATA.XML; CONFIG.XML, KBDCONF.XML, PRESETPAGELIST*.XML;
 * T*.XML) are taken as &lt;Data&gt; documents of the scale's records; each record of a wanted type
 * is one row.
 *
 * <p>Output: DestDataFolder/&lt;type&gt;&lt;n&gt;.&lt;destDataType&gt; with at most
 * GeneratedDatasOnce records each, and RunResultFilePath with the counts and at most
 * MaxRunDetailsCount details. Returns 0 or an ImportTaskReturnCode value.
 */
public final class ImportEngine {
    private static final int CONFIGURATION_FILE_PATH_ERROR = 1;
    private static final int LOAD_CONFIGURATION_ERROR = 2;
    private static final int IMPORT_FILE_PATH_ERROR = 3;
    private static final int OPEN_FILE_FAILED = 4;
    private static final int DATA_FILE_ERROR = 5;
    private static final int OUTPUT_DATAS_FAILED = 6;
    private static final String RECORDS = "com.mt.mtstar.domain.scaleproxy";

    private final Map<String, List<Object>> records = new LinkedHashMap<>();
    private final MTRunDetails details = new MTRunDetails();
    private int total;
    private int failed;

    private ImportEngine() {}

    public static int importW(String component, String configPath, String templatePath) {
        try {
            if (!new File(configPath).isFile()) {
                return CONFIGURATION_FILE_PATH_ERROR;
            }
            MTImportConfiguration cfg;
            try {
                cfg = (MTImportConfiguration) context("com.mt.mtstar.domain.importproxy")
                        .createUnmarshaller().unmarshal(new File(configPath));
            } catch (Exception e) {
                e.printStackTrace();
                return LOAD_CONFIGURATION_ERROR;
            }
            ImportEngine engine = new ImportEngine();
            File folder = new File(cfg.getSourceDataFolder());
            String source = cfg.getSourceDataFileName() == null ? "" : cfg.getSourceDataFileName();
            int code;
            switch (component) {
                case "MtImportMainApi":
                    code = engine.standard(cfg, new File(folder, source), templatePath);
                    break;
                case "MTImportCaesarApi":
                    code = engine.usb(cfg.getDataType(), files(folder, n -> n.equalsIgnoreCase(source)));
                    break;
                case "MTImportCaesarConfigApi":
                    code = engine.usb(cfg.getDataType(), files(folder, n -> n.equalsIgnoreCase("CONFIG.XML")
                            || n.equalsIgnoreCase("KBDCONF.XML") || n.toUpperCase().startsWith("PRESETPAGELIST")));
                    break;
                case "MTImportCaesarTransactionApi":
                    code = engine.usb("Ticket", files(folder, n -> n.toUpperCase().matches("T.*\\.XML")));
                    break;
                default:
                    code = LOAD_CONFIGURATION_ERROR;
            }
            return code != 0 ? code : engine.output(cfg);
        } catch (Throwable t) {
            t.printStackTrace();
            return DATA_FILE_ERROR;
        }
    }

    private int standard(MTImportConfiguration cfg, File source, String templatePath)
            throws Exception {
        Configuration template;
        try {
            template = (Configuration) context("com.mt.mtstar.domain.importproxy").createUnmarshaller()
                    .unmarshal(new File(templatePath));
        } catch (Exception e) {
            e.printStackTrace();
            return LOAD_CONFIGURATION_ERROR;
        }
        if (!source.isFile()) {
            return IMPORT_FILE_PATH_ERROR;
        }
        MTFileSetting fs = template.getMTTemplateConfiguration().getMTFileSetting();
        List<MTFieldItem> fields = template.getMTTemplateConfiguration().getMTFieldList().getMTFieldItem();
        List<String> types = types(cfg.getDataType());
        String format = String.valueOf(fs.getDataSourceFormat());
        if ("Excel".equals(format)) {
            try (Workbook wb = WorkbookFactory.create(source, null, true)) {
                if (fs.getSheetIndex() < 1 || fs.getSheetIndex() > wb.getNumberOfSheets()) {
                    return DATA_FILE_ERROR;
                }
                Sheet sheet = wb.getSheetAt(fs.getSheetIndex() - 1);
                DataFormatter formatter = new DataFormatter();
                for (int r = Math.max(1, fs.getExcelDataStart()) - 1; r <= sheet.getLastRowNum(); r++) {
                    Row row = sheet.getRow(r);
                    if (row != null) {
                        List<String> cells = new ArrayList<>();
                        for (int c = 0; c < Math.max(0, row.getLastCellNum()); c++) {
                            cells.add(row.getCell(c) == null ? "" : formatter.formatCellValue(row.getCell(c)));
                        }
                        row(types, fields, r + 1, String.join(",", cells), cells, false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return OPEN_FILE_FAILED;
            }
            return 0;
        }
        if (!"CSV".equals(format) && !"FixLengthText".equals(format)) {
            return DATA_FILE_ERROR;
        }
        String charsetName = fs.getTextFormat();
        if (charsetName == null || "Auto".equals(charsetName) || !Charset.isSupported(charsetName)) {
            charsetName = com.mt.mtstar.common.util.FileUtils.getFilecharset(source.getPath());
        }
        Charset charset = Charset.forName(charsetName);
        if ("FixLengthText".equals(format)) {
            List<String> lines = Files.readAllLines(source.toPath(), charset);
            for (int i = Math.max(0, fs.getTitleLine()); i < lines.size(); i++) {
                if (!lines.get(i).trim().isEmpty()) {
                    row(types, fields, i + 1, lines.get(i), null, true);
                }
            }
            return 0;
        }
        char separator = fs.isUseSeperator() && fs.getSeperator() != null && !fs.getSeperator().isEmpty()
                ? fs.getSeperator().charAt(0) : ',';
        try (CSVParser parser = CSVParser.parse(source, charset, CSVFormat.DEFAULT.withDelimiter(separator))) {
            for (CSVRecord record : parser) {
                long line = parser.getCurrentLineNumber();
                if (line >= Math.max(1, fs.getCSVDataStart())) {
                    List<String> cells = new ArrayList<>();
                    record.forEach(cells::add);
                    row(types, fields, (int) line, String.join(String.valueOf(separator), cells), cells, false);
                }
            }
        }
        return 0;
    }

    /** Maps one source row to one record of each type a field applies to, or rejects the row. */
    private void row(List<String> types, List<MTFieldItem> fields, int rowNumber, String line,
            List<String> cells, boolean fixed) throws Exception {
        total++;
        List<Object[]> made = new ArrayList<>();
        for (String type : types) {
            Object record = Class.forName(RECORDS + "." + type).getConstructor().newInstance();
            boolean used = false;
            for (MTFieldItem field : fields) {
                Method setter = setter(record.getClass(), field.getFieldName());
                String value = fixed ? cut(line, field.getStartPosition(), field.getFieldLength())
                        : field.getColumnIndex() >= 1 && field.getColumnIndex() <= cells.size()
                                ? cells.get(field.getColumnIndex() - 1).trim() : "";
                if (setter == null || value.isEmpty()) {
                    continue;
                }
                try {
                    setter.invoke(record, convert(value, setter.getParameterTypes()[0]));
                    used = true;
                } catch (Exception e) {
                    failed++;
                    detail(rowNumber, fixed ? field.getStartPosition() : field.getColumnIndex(),
                            field.getFieldName(), line);
                    return;
                }
            }
            if (used) {
                made.add(new Object[] {type, record});
            }
        }
        for (Object[] m : made) {
            records.computeIfAbsent((String) m[0], k -> new ArrayList<>()).add(m[1]);
        }
    }

    private int usb(String dataType, List<File> files) throws Exception {
        if (files.isEmpty()) {
            return IMPORT_FILE_PATH_ERROR;
        }
        for (File file : files) {
            Data data;
            try {
                data = (Data) context(RECORDS).createUnmarshaller().unmarshal(file);
            } catch (Exception e) {
                e.printStackTrace();
                return DATA_FILE_ERROR;
            }
            for (String type : types(dataType)) {
                List<?> list = list(data, type);
                if (list != null) {
                    total += list.size();
                    records.computeIfAbsent(type, k -> new ArrayList<>()).addAll(list);
                }
            }
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    private int output(MTImportConfiguration cfg) {
        try {
            Marshaller marshaller = context(RECORDS).createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            int once = Math.max(1, cfg.getGeneratedDatasOnce());
            String ext = cfg.getDestDataType() == null ? "xml" : cfg.getDestDataType().toLowerCase();
            for (Map.Entry<String, List<Object>> e : records.entrySet()) {
                for (int from = 0, n = 1; from < e.getValue().size(); from += once, n++) {
                    Data data = new Data();
                    ((List<Object>) list(data, e.getKey()))
                            .addAll(e.getValue().subList(from, Math.min(from + once, e.getValue().size())));
                    File file = new File(cfg.getDestDataFolder(), e.getKey() + n + "." + ext);
                    file.getParentFile().mkdirs();
                    marshaller.marshal(data, file);
                }
            }
            MTResult result = new MTResult();
            result.setTotalCount(total);
            result.setSucceededCount(total - failed);
            result.setFailedCount(failed);
            MTRunResult runResult = new MTRunResult();
            runResult.setMTResult(result);
            runResult.setMTRunDetails(details);
            File file = new File(cfg.getRunResultFilePath());
            file.getAbsoluteFile().getParentFile().mkdirs();
            Marshaller resultMarshaller = context("com.mt.mtstar.domain.importproxy").createMarshaller();
            resultMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            resultMarshaller.marshal(runResult, file);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return OUTPUT_DATAS_FAILED;
        }
    }

    private void detail(int rowNumber, int columnNumber, String fieldName, String line) {
        MTRunDetails.MTRunDetail detail = new MTRunDetails.MTRunDetail();
        detail.setRowNumber(rowNumber);
        detail.setColumnNumber(columnNumber);
        detail.setFieldName(fieldName);
        detail.setLineData(line);
        detail.setParseCode(1);
        details.getMTRunDetail().add(detail);
    }

    private static JAXBContext context(String path) throws Exception {
        return JAXBContext.newInstance(path, ImportEngine.class.getClassLoader());
    }

    private static List<String> types(String dataType) {
        List<String> types = new ArrayList<>();
        for (String t : (dataType == null ? "" : dataType).split(",")) {
            if (!t.trim().isEmpty()) {
                types.add(t.trim());
            }
        }
        return types;
    }

    /** The record list of a type in a Data document, or null when Data holds no such list. */
    private static List<?> list(Data data, String type) throws Exception {
        for (Method m : Data.class.getMethods()) {
            if (m.getName().equals("get" + type) && List.class.equals(m.getReturnType())) {
                return (List<?>) m.invoke(data);
            }
        }
        return null;
    }

    private static List<File> files(File folder, java.util.function.Predicate<String> name) {
        File[] all = folder.listFiles(f -> f.isFile() && f.length() > 0 && name.test(f.getName()));
        List<File> files = all == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(all));
        files.sort(null);
        return files;
    }

    private static Method setter(Class<?> type, String fieldName) {
        for (Method m : type.getMethods()) {
            if (m.getName().equalsIgnoreCase("set" + fieldName) && m.getParameterCount() == 1) {
                return m;
            }
        }
        return null;
    }

    private static String cut(String line, int start, int length) {
        int from = Math.min(Math.max(0, start - 1), line.length());
        return line.substring(from, Math.min(line.length(), from + Math.max(0, length))).trim();
    }

    private static Object convert(String value, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(value);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(value);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(value);
        } else if (type == short.class || type == Short.class) {
            return Short.valueOf(value);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(value);
        }
        return type.cast(value);
    }
}
