/*
 * Tests how the web console's requests are answered over JMS. Each request goes to a named queue,
 * and the answer is read from a topic or a progress stream. The ask helper subscribes before it
 * sends, so a fast reply is not lost. The tests cover database and FTP connection checks, a
 * licence registration that must be refused, a monitor interval change that must reach the Quartz
 * trigger, and allergen marking with its progress reports and cancellation. Rows these tests
 * insert are tagged with random ids and removed in finally blocks.
 */
package com.mt.mtstar.task.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mt.mtstar.common.constant.FtpTransModeEnum;
import com.mt.mtstar.common.constant.TaskTypeEnum;
import com.mt.mtstar.domain.entity.SystemConfig;
import com.mt.mtstar.task.TaskServerTestBase;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import org.apache.ftpserver.impl.DefaultFtpServer;
import org.junit.jupiter.api.Test;
import org.quartz.SimpleTrigger;
import org.springframework.jms.core.JmsTemplate;

/** The web console's requests: connection tests, licence registration, settings, allergen sync. */
class ConsoleRequestsTest extends TaskServerTestBase {
    /**
     * One mapper serves all tests, since reading and writing JSON through it needs no per-call
     * state.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /** Sends a request to its queue and returns the first reply on the topic. */
    private static JsonNode ask(String queue, Object request, String topic) throws Exception {
        // The topic listener is opened before the request is sent, so a reply that arrives at once
        // is still captured.
        BlockingQueue<String> replies = listen(topic);
        send(queue, JSON.writeValueAsString(request));
        // A null after 30 seconds means no reply, and the assertion names the topic that stayed
        // silent.
        String reply = replies.poll(30, TimeUnit.SECONDS);
        assertNotNull(reply, "No reply on " + topic);
        return JSON.readTree(reply);
    }

    @Test
    void databaseTestAnswersTrueForTheLocalDatabaseAndFalseForAWrongPassword() throws Exception {
        // The application's own pool supplies the JDBC URL and credentials of a database that is
        // known to work.
        HikariDataSource ds = context.getBean("dataSource", HikariDataSource.class);
        // Two passes: the real password must give true, and the same password with a suffix must
        // give false.
        for (String pwd : new String[] {ds.getPassword(), ds.getPassword() + "-wrong"}) {
            JsonNode ok = ask("DatabaseTestConnection", Map.of("url", ds.getJdbcUrl(),
                    "databaseType", "POSTGRESQL", "userName", ds.getUsername(), "password", pwd),
                    "DatabaseTestResult");
            assertEquals(pwd.equals(ds.getPassword()), ok.asBoolean());
        }
    }

    @Test
    void ftpTestFindsTheFileOrReportsItMissing() throws Exception {
        // The temporary directory serves as the FTP home. It holds in/plu.csv with a single byte,
        // so the check can tell an existing file from a missing one.
        Path home = Files.createTempDirectory("ftp");
        Files.createDirectory(home.resolve("in"));
        Files.write(home.resolve("in/plu.csv"), new byte[] {'x'});
        DefaultFtpServer ftp = ftpServer(home, "test");
        try {
            // The URI uses the port the embedded server actually bound.
            String root = "ftp://127.0.0.1:" + port(ftp) + "/in/";
            for (String name : new String[] {"plu.csv", "missing.csv"}) {
                JsonNode r = ask("FtpTestConnection", Map.of("connectionUri", root + name, "loginName", "test",
                        "loginPwd", "secret", "remoteTransMode", FtpTransModeEnum.PASSIVE.value()), "FtpTestResult");
                // The found file must give ok with the success message key, and the missing one
                // must give not-ok with the file-not-exist key.
                assertEquals(name.equals("plu.csv"), r.get("ok").asBoolean());
                assertEquals(name.equals("plu.csv") ? "ui_task_connection_success"
                        : "ui_enum_task_resultdetail_file_not_exist", r.get("detail").asText());
            }
            // A scheme no file system serves fails the connect with no underlying cause.
            JsonNode r = ask("FtpTestConnection", Map.of("connectionUri", "sftp://127.0.0.1/in/plu.csv",
                    "loginName", "test", "loginPwd", "secret"), "FtpTestResult");
            assertFalse(r.get("ok").asBoolean());
        } finally {
            // The server is stopped even when an assertion fails, so its port is freed.
            ftp.stop();
        }
    }

    @Test
    void licenceRegistrationIsRefusedAndEnablesNothing() throws Exception {
        // A random feature id keeps this test's feature row from matching any other row.
        String feature = UUID.randomUUID().toString();
        // Makes sure the licence info row exists. ON CONFLICT DO NOTHING lets repeated runs pass.
        jdbc.update("INSERT INTO t_lic_info (id) VALUES ('localhost') ON CONFLICT DO NOTHING");
        jdbc.update("INSERT INTO t_lic_feature (id, feature_order, is_enabled) VALUES (?, 1, 1)", feature);
        try {
            // Both the new-licence and the legacy registration paths must refuse.
            for (boolean isNew : new boolean[] {true, false}) {
                JsonNode r = ask("LicenseRegister", Map.of("isNewLicense", isNew, "featureId", feature,
                        "featureKey", "KEY", "ucid", "UCID", "lid", "LID"), "LicenseRegisteredResult");
                assertFalse(r.get("result").asBoolean());
                assertEquals(0, r.get("enabledFeatureIds").size());
            }
            // The feature must not have become enabled under either the legacy or the new column.
            assertEquals(0, jdbc.queryForObject("SELECT count(*) FROM t_lic_feature WHERE id = ?"
                    + " AND (is_enabled_legacy = 1 OR is_enabled_new = 1)", Integer.class, feature));
            // No licence file may appear in the conf directory two levels above the working
            // directory.
            File conf = new File(System.getProperty("user.dir"), "../../conf");
            assertFalse(new File(conf, "SM.LID").exists() || new File(conf, "license.dat").exists());
        } finally {
            jdbc.update("DELETE FROM t_lic_feature WHERE id = ?", feature);
        }
    }

    @Test
    void monitorIntervalUpdateReschedulesTheScaleStatusCheck() throws Exception {
        // The scale status check's task row uses the enum value as its id.
        String id = TaskTypeEnum.SCALE_STATUS_CHECK.value();
        // The stored interval is in seconds; the trigger's repeat interval below is in
        // milliseconds.
        int before = jdbc.queryForObject("SELECT repeated_interval FROM t_task WHERE id = ?", Integer.class, id);
        // The console's object form: the changed rows themselves.
        SystemConfig c = new SystemConfig();
        // For example, with a stored 30 the message sets 35, and the trigger must reach 35000 ms.
        c.setId("_SCALE_MONITOR_INTERVAL");
        c.setConfigValue(String.valueOf(before + 5));
        // The list is sent as an ArrayList because an object message needs a serializable payload.
        bean(JmsTemplate.class).send("mtstar.SystemConfigUpdated",
                s -> s.createObjectMessage(new ArrayList<>(Collections.singletonList(c))));
        // Polls up to 20 for the rescheduled trigger, then checks that t_task stores the new
        // interval too.
        await(() -> interval(id) == (before + 5) * 1000L, 20);
        assertEquals(before + 5, jdbc.queryForObject("SELECT repeated_interval FROM t_task WHERE id = ?",
                Integer.class, id));
        // Any other message reloads the stored settings.
        jdbc.update("INSERT INTO t_system_config (id, config_value) VALUES (?, ?) ON CONFLICT (id)"
                + " DO UPDATE SET config_value = EXCLUDED.config_value", c.getId(), String.valueOf(before));
        send("SystemConfigUpdated", "reload");
        await(() -> interval(id) == before * 1000L, 20);
    }

    /**
     * Returns -1 when the task has no trigger, so the await simply keeps waiting.
     */
    private static long interval(String taskId) {
        SimpleTrigger t = (SimpleTrigger) trigger(taskId);
        return t == null ? -1 : t.getRepeatInterval();
    }

    @Test
    void allergenSyncMarksTheAllergiesOfFolder0AndReports100() throws Exception {
        // An 8-character tag makes the allergy names unique, so matching and cleanup touch only
        // this test's rows.
        String tag = UUID.randomUUID().toString().substring(0, 8);
        // The ET text already holds a bold tag, which the sync must drop.
        int folder = folder(150, "<b>Old</b> Nut" + tag + ", Egg" + tag + ", Soy" + tag, tag);
        try {
            BlockingQueue<String> progress = listen("AllergenProgress");
            send("AllergenSync", String.valueOf(folder));
            // Two progress reports are expected, 50 and then 100, with the last one marked as not
            // failed.
            assertEquals(50, JSON.readTree(progress.poll(30, TimeUnit.SECONDS)).get("progress").asInt());
            JsonNode last = JSON.readTree(progress.poll(30, TimeUnit.SECONDS));
            assertEquals(100, last.get("progress").asInt());
            assertFalse(last.get("syncFailed").asBoolean());
            // All 150 ETs must hold the rewritten text. The old tags are gone, Nut is bold, Egg is
            // italic, and Soy is bold around italic, as the allergy flags give.
            assertEquals(150, jdbc.queryForObject("SELECT count(*) FROM t_et WHERE folder_no = ? AND texta = ?",
                    Integer.class, folder, "Old <b>Nut" + tag + "</b>, <i>Egg" + tag + "</i>, <b><i>Soy" + tag
                            + "</i></b>"));
        } finally {
            clean(folder, tag);
        }
    }

    @Test
    void allergenCancelStopsARunningSyncBetweenBatches() throws Exception {
        String tag = UUID.randomUUID().toString().substring(0, 8);
        // 6000 ETs give the sync enough work that the cancel arrives while it is still running.
        int folder = folder(6000, "Nut" + tag, tag);
        try {
            BlockingQueue<String> progress = listen("AllergenProgress");
            send("AllergenSync", String.valueOf(folder));
            // The first progress report shows that the sync has started before the cancel is sent.
            assertNotNull(progress.poll(30, TimeUnit.SECONDS));
            send("AllergenCancel", "cancel");
            // Drains the reports until 3 seconds pass with none. None may reach 100, since the
            // sync must not finish.
            for (String p = progress.poll(3, TimeUnit.SECONDS); p != null; p = progress.poll(3, TimeUnit.SECONDS)) {
                assertTrue(JSON.readTree(p).get("progress").asInt() < 100, p);
            }
            int marked = jdbc.queryForObject("SELECT count(*) FROM t_et WHERE folder_no = ? AND texta = ?",
                    Integer.class, folder, "<b>Nut" + tag + "</b>");
            // At least 100 ETs but not all 6000 may be marked, which shows the sync stopped
            // partway.
            assertTrue(marked >= 100 && marked < 6000, "marked " + marked);
        } finally {
            clean(folder, tag);
        }
    }

    /** Allergies Nut (bold), Egg (italic), Soy (both) in folder 0; ETs of a fresh folder. */
    private static int folder(int ets, String text, String tag) {
        // Each entry is a name, a bold flag and an italic flag.
        String[][] allergies = {{"Nut", "1", "0"}, {"Egg", "0", "1"}, {"Soy", "1", "1"}};
        for (String[] a : allergies) {
            // Allergies go to folder 0 with the tag as a suffix, so clean can find them by LIKE
            // '%tag'.
            jdbc.update("INSERT INTO t_allergy (id, folder_no, allergy_name, bold_flag, italic_flag)"
                    + " VALUES (?, 0, ?, ?, ?)", UUID.randomUUID().toString(), a[0] + tag,
                    Short.valueOf(a[1]), Short.valueOf(a[2]));
        }
        // A random folder number in [1000000, 2000000) keeps these ETs apart from other data.
        int folder = ThreadLocalRandom.current().nextInt(1_000_000, 2_000_000);
        List<Object[]> rows = new ArrayList<>();
        // ET numbers run from 0 to ets - 1, and every ET gets the same text.
        for (int i = 0; i < ets; i++) {
            rows.add(new Object[] {UUID.randomUUID().toString(), folder, i, text});
        }
        jdbc.batchUpdate("INSERT INTO t_et (id, folder_no, et_no, texta) VALUES (?, ?, ?, ?)", rows);
        return folder;
    }

    /**
     * Removes all ETs of the folder and every allergy whose name ends in the tag.
     */
    private static void clean(int folder, String tag) {
        jdbc.update("DELETE FROM t_et WHERE folder_no = ?", folder);
        jdbc.update("DELETE FROM t_allergy WHERE allergy_name LIKE ?", "%" + tag);
    }
}
