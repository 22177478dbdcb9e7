package stubs.scalekey;

import com.mt.mtstar.domain.scaleproxy.Command;
import com.mt.mtstar.domain.scaleproxy.CommandResult;
import com.mt.mtstar.domain.scaleproxy.Commands;
import com.mt.mtstar.domain.scaleproxy.ControlTypeEnums;
import com.mt.mtstar.domain.scaleproxy.Devices;
import com.mt.mtstar.domain.scaleproxy.MTTask;
import com.mt.mtstar.domain.scaleproxy.MTTaskResult;
import com.mt.mtstar.domain.scaleproxy.MTTaskResultType;
import com.mt.mtstar.domain.scaleproxy.MTTaskResults;
import com.mt.mtstar.domain.scaleproxy.ReturnCodeEnums;
import com.mt.mtstar.domain.scaleproxy.Scale;
import com.mt.mtstar.domain.scaleproxy.ScaleResult;
import com.mt.mtstar.domain.scaleproxy.TaskStatusEnums;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stands in for ScaleKey, the scale middleware behind the native library libmtscalekey.so
 * (MtScaleKeyApi): the C bridge mtscalekey.c hands every exported function to {@link #call}. A
 * task runs at once and completes OK on every device of its scale list. Each device keeps the
 * last data file an UPDATE command delivered per command text (record type); a READ or READ_ALL
 * of that type gets it back as its Output data file (an empty Data when none was delivered), a
 * CLEAR forgets it, and a DELETE takes out of it the records whose number (a record's first
 * element) its data file names, a DELETE_RANGE those whose number lies between the numbers of its
 * two records. The XML is the task server's own scale-proxy types.
 */
public final class ScaleKeyStandIn {
    private static final JAXBContext JAXB = context();
    /** Results of the tasks run, by task id. */
    private static final Map<String, MTTaskResultType> TASKS = new ConcurrentHashMap<>();
    /** Data files delivered, by device id and command text. */
    private static final Map<String, byte[]> KEPT = new ConcurrentHashMap<>();

    private ScaleKeyStandIn() {}

    /** One native call; arguments and result as text (a byte result as its number, null = none). */
    public static String call(String function, String[] args) throws Exception {
        String monitoring = ScaleKeyMonitorStandIn.call(function, args); // status, settings, monitor
        if (monitoring != null) {
            return monitoring;
        }
        switch (function) {
            case "ExecuteTaskInFileW":
                return executeTaskInFile(args[0], Paths.get(args[1]), Paths.get(args[2]));
            case "ExecuteTaskInStringW":
                return executeTaskInString(args[0], args[1]);
            case "QueryTaskW":
                return queryTask(args[0]);
            default:
                return null;
        }
    }

    /** Runs the commands of every device in the task's scale list; "1" = accepted. */
    private static String executeTaskInFile(String taskId, Path taskFile, Path resultFile)
            throws Exception {
        Path input = taskFile.getParent();
        Path output = resultFile.getParent();
        Files.createDirectories(output);
        MTTask task = read(taskFile);
        MTTaskResultType result = result(new MTTaskResultType(), taskId);
        result.setScaleResults(new MTTaskResultType.ScaleResults());
        for (Scale device : ((Devices) read(input.resolve(task.getDataFile()))).getScale()) {
            ScaleResult scaleResult = new ScaleResult();
            scaleResult.setDeviceID(device.getDeviceID());
            scaleResult.setScaleType(device.getDeviceType());
            scaleResult.setTaskStatus(TaskStatusEnums.COMPLETE.value());
            scaleResult.setReturnCode(ReturnCodeEnums.OK);
            scaleResult.setStartTime(result.getStartTime());
            scaleResult.setEndTime(result.getEndTime());
            scaleResult.setProcessPercent(100);
            scaleResult.setCommandResults(new ScaleResult.CommandResults());
            for (Command command : ((Commands) read(input.resolve(device.getDataFile()))).getCommand()) {
                scaleResult.getCommandResults().getCommandResult()
                        .add(run(device.getDeviceID(), command, input, output));
            }
            result.getScaleResults().getScaleResult().add(scaleResult);
        }
        TASKS.put(taskId, result);
        MTTaskResults results = new MTTaskResults();
        results.getMTTaskResult().add(result);
        Files.write(resultFile, write(results).getBytes("UTF-8"));
        return "1";
    }

    private static CommandResult run(String deviceId, Command command, Path input, Path output)
            throws Exception {
        CommandResult result = new CommandResult();
        result.setControl(command.getControl());
        result.setCommandText(command.getCommandText());
        String key = deviceId + "/" + command.getCommandText();
        byte[] data = command.getDataFile() == null ? null
                : Files.readAllBytes(input.resolve(command.getDataFile()));
        switch (command.getControl()) {
            case UPDATE:
                KEPT.put(key, data);
                break;
            case CLEAR:
                KEPT.remove(key);
                break;
            case DELETE:
            case DELETE_RANGE:
                if (KEPT.containsKey(key)) {
                    KEPT.put(key, delete(KEPT.get(key), data,
                            command.getControl() == ControlTypeEnums.DELETE_RANGE));
                }
                break;
            case READ:
            case READ_ALL:
                data = KEPT.getOrDefault(key, "<Data/>".getBytes("UTF-8"));
                result.setDataFile("Read_" + command.getCommandText() + "_" + deviceId + ".xml");
                Files.write(output.resolve(result.getDataFile()), data);
                break;
            default:
        }
        int count = data == null ? 0 : records(data);
        result.setTotal(count);
        result.setSucceeded(count);
        return result;
    }

    /** A task given as a string (such as the SetParam of the scale list sync) completes OK. */
    private static String executeTaskInString(String taskId, String taskXml) throws Exception {
        JAXB.createUnmarshaller().unmarshal(new StringReader(taskXml));
        return write(result(new MTTaskResult(), taskId));
    }

    private static String queryTask(String queryXml) throws Exception {
        MTTask query = (MTTask) JAXB.createUnmarshaller().unmarshal(new StringReader(queryXml));
        MTTaskResults results = new MTTaskResults();
        for (String id : query.getTaskIDs().getTaskID()) {
            MTTaskResultType result = TASKS.get(id);
            if (result == null) {
                result = result(new MTTaskResultType(), id);
                result.setTaskStatus(TaskStatusEnums.ERROR);
                result.setReturnCode(ReturnCodeEnums.TASK_NOT_EXISTED_ERROR);
            }
            results.getMTTaskResult().add(result);
        }
        return write(results);
    }

    private static <T extends MTTaskResultType> T result(T result, String taskId) {
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
        result.setTaskID(taskId);
        result.setTaskStatus(TaskStatusEnums.COMPLETE);
        result.setReturnCode(ReturnCodeEnums.OK);
        result.setStartTime(now);
        result.setEndTime(now);
        result.setProcessPercent(100);
        return result;
    }

    /** The number of records (child elements) of a Data file. */
    private static int records(byte[] data) throws Exception {
        return records(parse(data)).size();
    }

    /** The kept Data file less the records the delete file names, by number or by range. */
    private static byte[] delete(byte[] kept, byte[] delete, boolean range) throws Exception {
        List<String> numbers = new ArrayList<>();
        for (Element record : records(parse(delete))) {
            numbers.add(number(record));
        }
        Element data = parse(kept);
        for (Element record : records(data)) {
            String number = number(record);
            if (range ? Long.parseLong(numbers.get(0)) <= Long.parseLong(number)
                    && Long.parseLong(number) <= Long.parseLong(numbers.get(1))
                    : numbers.contains(number)) {
                data.removeChild(record);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer()
                .transform(new DOMSource(data.getOwnerDocument()), new StreamResult(out));
        return out.toByteArray();
    }

    /** A record's number: the text of its first field. */
    private static String number(Element record) {
        return records(record).get(0).getTextContent();
    }

    /** The root element of an XML file. */
    private static Element parse(byte[] data) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(data)).getDocumentElement();
    }

    /** The child elements of a Data file's root (its records) or of a record (its fields). */
    private static List<Element> records(Element parent) {
        List<Element> records = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                records.add((Element) nodes.item(i));
            }
        }
        return records;
    }

    @SuppressWarnings("unchecked")
    private static <T> T read(Path file) throws Exception {
        return (T) JAXB.createUnmarshaller().unmarshal(file.toFile());
    }

    private static String write(Object root) throws Exception {
        StringWriter out = new StringWriter();
        Marshaller marshaller = JAXB.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        marshaller.marshal(root, out);
        return out.toString();
    }

    private static JAXBContext context() {
        try {
            return JAXBContext.newInstance(MTTask.class.getPackage().getName(),
                    MTTask.class.getClassLoader());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
