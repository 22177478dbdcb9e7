/*
 * Tests the ScaleKey integration against the running task server. It covers a settings change
 * message that is stored and makes ScaleKey restart on a new monitor port, and a status check that
 * marks stores as having ScaleKey on. It also covers a log monitor that forwards RetrieveData
 * notifications to a topic once the show-log flag is set, and scale detection that answers with
 * known scales. The show-log flag is shared state, and each test that sets it resets it in a
 * finally block. Topic messages are matched with next, which retries a trigger and skips unrelated
 * messages.
 */
package com.mt.mtstar.task.scalekeystatus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.scaleproxy.message.MonitorMessage;
import com.mt.mtstar.domain.scaleproxy.message.Notify;
import com.mt.mtstar.service.device.ScaleService;
import com.mt.mtstar.service.device.ScaleTypeService;
import com.mt.mtstar.task.TaskServerTestBase;
import com.mt.mtstar.task.group.scaletrans.ScalesSyncToScaleKeyManager;
import com.mt.mtstar.task.scaleuse.ScaleUseChecker;

import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;
import org.springframework.oxm.Marshaller;

/** ScaleKey: its settings, its status check and log monitor, and scale detection. */
class ScaleKeyTest extends TaskServerTestBase {
    /**
     * Sets the show-log flag: "1" lets the log monitor forward notifications and "0" stops it.
     */
    private static final String SHOW_LOG =
            "UPDATE t_scale_key_config SET config_value = ? WHERE id = '_SHOW_SCALE_REMOTE_DATA_LOG'";

    @Test
    void settingsChangeReachesScaleKeyItsStatusCheckCopiesItAndTheLogMonitorForwards()
            throws Exception {
        // A store row with a random store number in folder 0 gives the status check a row whose
        // ScaleKey status it must set.
        String store = UUID.randomUUID().toString();
        jdbc.update("INSERT INTO t_store (id, folder_no, store_no) VALUES (?, 0, ?)", store,
                ThreadLocalRandom.current().nextInt(1000, 1000000));
        int port = freePort();
        BlockingQueue<String> status = listen("ScaleKeyStatusUpdated");
        // A new monitor port asks for a restart; then the run-now status check copies the settings.
        send("ScaleKeyConfigChange", "[{\"name\":\"MTScaleKey.GeneralSettings.MonitorPort\",\"value\":\""
                + port + "\"},{\"name\":\"RetrieveData.PLU.Single\",\"value\":\"false\"}]");
        await(() -> String.valueOf(port).equals(jdbc.queryForObject("SELECT config_value FROM"
                + " t_scale_key_config WHERE id = 'MTScaleKey.GeneralSettings.MonitorPort'", String.class)), 30);
        // Single retrieval for PLU must now be 0, while batch retrieval stays 1.
        assertEquals(0, jdbc.queryForObject("SELECT is_single_retrieve FROM t_scale_key_remote_data_config"
                + " WHERE id = 'PLU'", Integer.class));
        assertEquals(1, jdbc.queryForObject("SELECT is_batch_retrieve FROM t_scale_key_remote_data_config"
                + " WHERE id = 'PLU'", Integer.class));
        assertEquals(OnOffEnum.ON.value(), jdbc.queryForObject(
                "SELECT scale_key_status FROM t_store WHERE id = ?", Short.class, store));
        // The status topic must carry a message that holds the new port in quotes.
        next(status, "\"" + port + "\"", () -> { });
        // The connect throws if nothing listens there, which shows ScaleKey restarted on the new
        // port.
        new Socket(InetAddress.getLoopbackAddress(), port).close();

        BlockingQueue<String> logs = listen("ScaleKeyMonitorRetrieve");
        jdbc.update(SHOW_LOG, "1");
        // A loopback socket on a free port stands in for the scale that the use check contacts.
        try (ServerSocket device = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            ScaleKeyStatusCheckTask check = bean(ScaleKeyStatusCheckTask.class);
            check.check(); // reads the show-log flag in
            check.check(); // starts the log monitor
            Scale scale = scale(device.getLocalPort());
            // Each round reruns the use check until a forwarded log names this scale.
            String log = next(logs, scale.getId(),
                    () -> bean(ScaleUseChecker.class).checkUse(Collections.singletonList(scale)));
            assertTrue(log.contains("\"messageType\":\"RetrieveData\""), log);
        } finally {
            jdbc.update(SHOW_LOG, "0");
        }
    }

    @Test
    void logMonitorForwardsANotificationSplitOverTwoReadsAndOneFollowedByANewline() throws Exception {
        // Holding this port means the monitor's connection comes to the test instead.
        try (ServerSocket monitor = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // ScaleKey's monitor port becomes this one (ScaleKey cannot serve it: it is taken).
            send("ScaleKeyConfigChange", "[{\"name\":\"MTScaleKey.GeneralSettings.MonitorPort\",\"value\":\""
                    + monitor.getLocalPort() + "\"}]");
            await(() -> String.valueOf(monitor.getLocalPort()).equals(jdbc.queryForObject("SELECT config_value"
                    + " FROM t_scale_key_config WHERE id = 'MTScaleKey.GeneralSettings.MonitorPort'", String.class)), 30);
            BlockingQueue<String> logs = listen("ScaleKeyMonitorRetrieve");
            jdbc.update(SHOW_LOG, "1");
            // With a one-second accept timeout, the loop gives up to 20 status checks a chance to
            // start the monitor and connect.
            monitor.setSoTimeout(1000);
            Socket client = null;
            for (int i = 0; client == null && i < 20; i++) {
                bean(ScaleKeyStatusCheckTask.class).check();
                try {
                    client = monitor.accept();
                } catch (SocketTimeoutException e) {
                    // the monitor of an earlier run is still ending
                }
            }
            String tag = UUID.randomUUID().toString();
            try (Socket c = client) {
                // The first notification is written in two parts half a second apart, with a
                // newline at the end. The second follows with no newline, and both must be
                // forwarded whole.
                String first = notification(tag + "-1");
                c.getOutputStream().write(first.substring(0, 40).getBytes(StandardCharsets.UTF_8));
                Thread.sleep(500);
                c.getOutputStream().write((first.substring(40) + "\n").getBytes(StandardCharsets.UTF_8));
                Thread.sleep(500);
                c.getOutputStream().write(notification(tag + "-2").getBytes(StandardCharsets.UTF_8));
                next(logs, tag + "-1", () -> { });
                next(logs, tag + "-2", () -> { });
            }
        } finally {
            jdbc.update(SHOW_LOG, "0");
        }
    }

    /** A MonitorMessage notifying a RetrieveData log of this text. */
    private static String notification(String text) throws Exception {
        // The sender name RetrieveData makes this a RetrieveData log notification.
        Notify notify = new Notify();
        notify.setSender("RetrieveData");
        notify.getMessages().add(text);
        MonitorMessage message = new MonitorMessage();
        message.setNotifyField(notify);
        StringWriter out = new StringWriter();
        // Uses the application's own message marshaller, so the XML matches what ScaleKey sends.
        context.getBean("jaxb2MarshallerMessage", Marshaller.class).marshal(message, new StreamResult(out));
        return out.toString();
    }

    @Test
    void detectionAnswersWithTheScalesScaleKeyKnows() throws Throwable {
        Scale scale = scale(null);
        bean(ScaleService.class).create(scale);
        bean(ScalesSyncToScaleKeyManager.class).sync(Collections.singletonList(scale.getId()), false);
        BlockingQueue<String> detected = listen("ScaleDetectedResult");
        send("ScaleDetect", "");
        String result = next(detected, scale.getId(), () -> { });
        assertTrue(result.contains("\"scaleIp\":\"127.0.0.2\""), result);
    }

    private static Scale scale(Integer port) {
        Scale s = new Scale();
        s.setId(UUID.randomUUID().toString());
        s.setFolderNo(0);
        s.setScaleNo(ThreadLocalRandom.current().nextInt(1, 1000000));
        s.setScaleIp(port == null ? "127.0.0.2" : "127.0.0.1");
        s.setScalePort(port);
        s.setScaleType(bean(ScaleTypeService.class).find("bPro"));
        s.setIsEnabled(OnOffEnum.ON.value());
        s.setDeleteFlag(OnOffEnum.OFF.value());
        return s;
    }

    /** The next text holding the part, running the trigger before each wait of up to a second. */
    private static String next(BlockingQueue<String> texts, String part, Runnable trigger)
            throws InterruptedException {
        // Up to 20 rounds. Each round runs the trigger and then reads messages until one holds the
        // part or a second passes with none, and messages without the part are discarded.
        for (int i = 0; i < 20; i++) {
            trigger.run();
            for (String t; (t = texts.poll(1, TimeUnit.SECONDS)) != null; ) {
                if (t.contains(part)) {
                    return t;
                }
            }
        }
        // fail always throws, and its generic return type lets it stand as the method's return
        // value.
        return fail("Nothing with " + part);
    }
}
