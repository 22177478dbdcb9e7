/*
 * Answers the status, settings, scale-list and monitor calls itself and gives null for every other
 * function so the caller handles it; ExecuteTaskInFileW only notes its reads and also gives null.
 * Settings live in one synchronized map seeded by the static block, the scale list in KNOWN, and
 * monitor clients in CLIENTS with the senders each asked for. serve binds the loopback monitor
 * port named in the settings, and check and noteReads send each client a Notify only for senders
 * it requested.
 */
package stubs.scalekey;

import com.mt.mtstar.domain.scaleproxy.CheckOnline;
import com.mt.mtstar.domain.scaleproxy.Command;
import com.mt.mtstar.domain.scaleproxy.CommandResult;
import com.mt.mtstar.domain.scaleproxy.Commands;
import com.mt.mtstar.domain.scaleproxy.ControlTypeEnums;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.DeviceStatus;
import com.mt.mtstar.domain.scaleproxy.Devices;
import com.mt.mtstar.domain.scaleproxy.MTTask;
import com.mt.mtstar.domain.scaleproxy.MTTaskResult;
import com.mt.mtstar.domain.scaleproxy.MTTaskResultType;
import com.mt.mtstar.domain.scaleproxy.ReturnCodeEnums;
import com.mt.mtstar.domain.scaleproxy.Scale;
import com.mt.mtstar.domain.scaleproxy.ScaleResult;
import com.mt.mtstar.domain.scaleproxy.Setting;
import com.mt.mtstar.domain.scaleproxy.SettingResult;
import com.mt.mtstar.domain.scaleproxy.TaskStatusEnums;
import com.mt.mtstar.domain.scaleproxy.Ticket;
import com.mt.mtstar.domain.scaleproxy.converter.TaskConverter;
import com.mt.mtstar.domain.scaleproxy.message.MonitorMessage;
import com.mt.mtstar.domain.scaleproxy.message.Notify;
import com.mt.mtstar.domain.scaleproxy.message.Request;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.bind.JAXBContext;

/**
 * Stands in for the monitoring side of ScaleKey, the scale middleware behind libmtscalekey.so
 * (MtScaleKeyApi). ScaleKeyStandIn.call hands every call here first; null means "not handled
 * here".
 * <ul>
 * <li>ExecuteTaskInStringW, ScaleStatus task: a device is online when its IP and port accept a
 * TCP connection within 0.5 s, else offline; ScaleUse task: a device that accepts one reports its
 * use figures (DeviceStatus, a retrieve), others get CONNECT_ERROR. A device without a port is
 * left out of both results (its stored status stays).
 * DetectScale task: the scales of its scale list (settings MTScalekey.ScaleSettings.DeleteAll,
 * Delete, Update). SetParam task: as SetParamsInStringW.</li>
 * <li>SetParamsInStringW stores the settings; a changed "...Port" asks for a restart
 * (NEED_RESTART), which CloseProcess does: it serves the monitor port anew.</li>
 * <li>QueryStatusW: every setting (version, monitor port, ports, remote data flags).</li>
 * <li>The monitor port (setting MTScaleKey.GeneralSettings.MonitorPort; at start the system
 * property scalekey.monitorPort, else 9899) on 127.0.0.1: a client sends one MonitorMessage of
 * Requests (Sender ReceiveTrade, RetrieveData) and then gets one MonitorMessage Notify per trade
 * received (a Ticket read of ExecuteTaskInFileW) and per retrieve run (any other read).</li>
 * </ul>
 */
public final class ScaleKeyMonitorStandIn {
    private static final String MONITOR_PORT = "MTScaleKey.GeneralSettings.MonitorPort";
    private static final String SCALE_LIST = "mtscalekey.scalesettings.";
    private static final String END = "</MonitorMessage>";
    private static final JAXBContext TASKS = context(MTTask.class);
    private static final JAXBContext MESSAGES = context(MonitorMessage.class);
    private static final Map<String, String> SETTINGS =
            Collections.synchronizedMap(new LinkedHashMap<>());
    private static final Map<String, Scale> KNOWN = new ConcurrentHashMap<>();
    private static final Map<Socket, Set<String>> CLIENTS = new ConcurrentHashMap<>();
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "scalekey-standin");
        t.setDaemon(true);
        return t;
    });
    private static ServerSocket server;

    static {
        // QueryStatusW always reports this fixed version string, whatever middleware is installed.
        SETTINGS.put("MTScaleKey.Version", "1.24.0101.00");
        SETTINGS.put(MONITOR_PORT, System.getProperty("scalekey.monitorPort", "9899"));
        SETTINGS.put("ReceiveTrade.GeneralSettings.TCPPort", "3001");
        SETTINGS.put("RetrieveData.GeneralSettings.TCPPort", "3002");
        SETTINGS.put("RetrieveData.PLU.Single", "true");
        SETTINGS.put("RetrieveData.PLU.Batch", "true");
        serve();
    }

    private ScaleKeyMonitorStandIn() {}

    public static String call(String function, String[] args) throws Exception {
        switch (function) {
            case "ExecuteTaskInStringW":
                return executeTask(read(args[1]));
            case "ExecuteTaskInFileW":
                noteReads(Paths.get(args[1]));
                return null;
            case "QueryStatusW":
                return status(read(args[0]));
            case "SetParamsInStringW":
                return setParams(read(args[0]));
            case "CloseProcess":
                serve();
                return "1";
            default:
                return null;
        }
    }

    private static String executeTask(MTTask task) throws Exception {
        MTTaskResult result = result(task.getTaskID(), ReturnCodeEnums.OK);
        switch (String.valueOf(task.getTaskType())) {
            case TaskConverter.TASK_SCALE_STATUS:
            case TaskConverter.TASK_SCALE_USE:
                boolean use = TaskConverter.TASK_SCALE_USE.equals(task.getTaskType());
                List<Future<ScaleResult>> checks = new ArrayList<>();
                for (Scale device : task.getScales().getScale()) {
                    if (device.getPort() != null) {
                        checks.add(POOL.submit(() -> check(device, use)));
                    }
                }
                result.setScaleResults(new MTTaskResultType.ScaleResults());
                for (Future<ScaleResult> check : checks) {
                    result.getScaleResults().getScaleResult().add(check.get());
                }
                return write(TASKS, result);
            case TaskConverter.TASK_DETECT_SCALE:
                result.setScales(new MTTaskResultType.Scales());
                result.getScales().getScale().addAll(KNOWN.values());
                return write(TASKS, result);
            case TaskConverter.TASK_SET_PARAM:
                return setParams(task);
            default:
                return null;
        }
    }

    /** The online status, or the use figures, of one device. */
    private static ScaleResult check(Scale device, boolean use) {
        ScaleResult r = new ScaleResult();
        r.setDeviceID(device.getDeviceID());
        r.setScaleType(device.getDeviceType());
        boolean online = accepts(device.getIP(), device.getPort());
        if (use && !online) {
            r.setTaskStatus(TaskStatusEnums.ERROR.value());
            r.setReturnCode(ReturnCodeEnums.CONNECT_ERROR);
            return r;
        }
        CommandResult c = new CommandResult();
        c.setData(new Data());
        if (use) {
            c.setControl(ControlTypeEnums.READ_ALL);
            c.setCommandText(DeviceStatus.class.getSimpleName());
            c.getData().getDeviceStatus().add(figures(device));
            notify("RetrieveData", device, c.getCommandText());
        } else {
            CheckOnline status = new CheckOnline();
            status.setStatus(online ? 1 : 0);
            c.getData().getCheckOnline().add(status);
        }
        r.setTaskStatus(TaskStatusEnums.COMPLETE.value());
        r.setReturnCode(ReturnCodeEnums.OK);
        r.setCommandResults(new ScaleResult.CommandResults());
        r.getCommandResults().getCommandResult().add(c);
        return r;
    }

    private static boolean accepts(String ip, int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(ip, port), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Every device gets the same fixed figures, apart from a MAC and serial built from its device
     * number, where a real scale reports its own. For example, device 258 gives a MAC ending 01:02
     * and USID SN258.
     */
    private static DeviceStatus figures(Scale device) {
        int no = device.getDeviceNo() == null ? 0 : device.getDeviceNo();
        DeviceStatus s = new DeviceStatus();
        s.setScaleMac(String.format("00:1A:2B:3C:%02X:%02X", no >> 8 & 255, no & 255));
        s.setCurrentPrintMiles(120);
        s.setApplicationVersion("1.2.3");
        s.setPluRecords(25);
        s.setETRecords(10);
        s.setPluCapacity(10000);
        s.setETCapacity(5000);
        s.setPresetKeyImageMissed(0);
        s.setCountryName("Germany");
        s.setImageVersion("TPS 2.1");
        s.setUCID("");
        s.setUSID("SN" + no);
        s.setCalibration("3x01.02.2024");
        return s;
    }

    /** The reads of a task run by ScaleKeyStandIn: a Ticket read is a trade, others retrieves. */
    private static void noteReads(Path taskFile) {
        try {
            Path in = taskFile.getParent();
            MTTask task = read(taskFile.toFile());
            for (Scale device : ((Devices) read(in.resolve(task.getDataFile()).toFile())).getScale()) {
                for (Command c : ((Commands) read(in.resolve(device.getDataFile()).toFile())).getCommand()) {
                    if (c.getControl() == ControlTypeEnums.READ || c.getControl() == ControlTypeEnums.READ_ALL) {
                        notify(Ticket.class.getSimpleName().equals(c.getCommandText()) ? "ReceiveTrade"
                                : "RetrieveData", device, c.getCommandText());
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("ScaleKey stand-in: reads not noted: " + e);
        }
    }

    private static String status(MTTask task) throws Exception {
        MTTaskResult result = result(task.getTaskID(), ReturnCodeEnums.OK);
        result.setSettingResults(new MTTaskResultType.SettingResults());
        synchronized (SETTINGS) {
            SETTINGS.forEach((name, value) -> {
                SettingResult r = new SettingResult();
                r.setName(name);
                r.setValue(value);
                result.getSettingResults().getSettingResult().add(r);
            });
        }
        return write(TASKS, result);
    }

    private static String setParams(MTTask task) throws Exception {
        boolean restart = false;
        for (Setting s : task.getSettings().getSetting()) {
            String name = s.getName();
            String lower = name.toLowerCase(Locale.ROOT);
            if (lower.startsWith(SCALE_LIST)) {
                if (lower.endsWith(".deleteall")) {
                    KNOWN.clear();
                } else if (s.getScales() != null) {
                    for (Scale device : s.getScales().getScale()) {
                        if (lower.endsWith(".delete")) {
                            KNOWN.remove(device.getDeviceID());
                        } else {
                            KNOWN.put(device.getDeviceID(), device);
                        }
                    }
                }
            } else {
                String old = s.getValue() == null ? SETTINGS.remove(name) : SETTINGS.put(name, s.getValue());
                restart |= name.endsWith("Port") && !Objects.equals(old, s.getValue());
            }
        }
        return write(TASKS, result(task.getTaskID(),
                restart ? ReturnCodeEnums.NEED_RESTART : ReturnCodeEnums.OK));
    }

    /** (Re)starts the monitor port: the clients of the old one are closed. */
    private static synchronized void serve() {
        try {
            if (server != null) {
                server.close();
            }
            for (Socket client : CLIENTS.keySet()) {
                client.close();
            }
            CLIENTS.clear();
            ServerSocket s = new ServerSocket();
            s.setReuseAddress(true);
            s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                    Integer.parseInt(SETTINGS.get(MONITOR_PORT))));
            server = s;
            POOL.execute(() -> accept(s));
        } catch (Exception e) {
            System.err.println("ScaleKey stand-in: monitor port not served: " + e);
        }
    }

    /** Takes each client's request: the senders whose notifications it gets. */
    private static void accept(ServerSocket s) {
        while (!s.isClosed()) {
            try {
                Socket client = s.accept();
                client.setSoTimeout(5000);
                ByteArrayOutputStream request = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n = 0;
                while (!request.toString(StandardCharsets.UTF_8).contains(END)
                        && (n = client.getInputStream().read(buffer)) > 0) {
                    request.write(buffer, 0, n);
                }
                if (n < 0) {
                    client.close();
                    continue;
                }
                Set<String> senders = new HashSet<>();
                MonitorMessage m = (MonitorMessage) MESSAGES.createUnmarshaller()
                        .unmarshal(new StringReader(request.toString(StandardCharsets.UTF_8)));
                for (Request r : m.getRequestList()) {
                    senders.add(r.getSender());
                }
                CLIENTS.put(client, senders);
            } catch (Exception e) {
                // the port was closed, or a client sent no request
            }
        }
    }

    /** One MonitorMessage per notification, no trailing text, to the clients that asked for it. */
    private static void notify(String sender, Scale device, String what) {
        try {
            Notify notify = new Notify();
            notify.setSender(sender);
            notify.getMessages().addAll(List.of(String.valueOf(device.getIP()), device.getDeviceID(), what));
            MonitorMessage m = new MonitorMessage();
            m.setNotifyField(notify);
            byte[] bytes = write(MESSAGES, m).getBytes(StandardCharsets.UTF_8);
            CLIENTS.forEach((client, senders) -> {
                if (senders.contains(sender)) {
                    try {
                        OutputStream out = client.getOutputStream();
                        synchronized (client) {
                            out.write(bytes);
                            out.flush();
                        }
                    } catch (Exception e) {
                        CLIENTS.remove(client);
                    }
                }
            });
        } catch (Exception e) {
            System.err.println("ScaleKey stand-in: no notification: " + e);
        }
    }

    private static MTTaskResult result(String taskId, ReturnCodeEnums code) {
        MTTaskResult r = new MTTaskResult();
        r.setTaskID(taskId);
        r.setTaskStatus(TaskStatusEnums.COMPLETE);
        r.setReturnCode(code);
        r.setProcessPercent(100);
        return r;
    }

    @SuppressWarnings("unchecked")
    private static <T> T read(Object source) throws Exception {
        return (T) (source instanceof File ? TASKS.createUnmarshaller().unmarshal((File) source)
                : TASKS.createUnmarshaller().unmarshal(new StringReader((String) source)));
    }

    private static String write(JAXBContext context, Object root) throws Exception {
        StringWriter out = new StringWriter();
        context.createMarshaller().marshal(root, out);
        return out.toString();
    }

    private static JAXBContext context(Class<?> type) {
        try {
            return JAXBContext.newInstance(type.getPackage().getName(), type.getClassLoader());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
