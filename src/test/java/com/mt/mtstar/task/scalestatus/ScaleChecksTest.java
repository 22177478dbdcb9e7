/*
 * Runs the scale status check and the scale use check as one-off tasks against scales on the
 * loopback address, then checks the rows in t_scale and the update messages the checks leave
 * behind. Each test creates its scales with scale(), puts their ids into a task with task(), and
 * passes the task id to runNow. It then polls the database until the asynchronous check has
 * written its results. The status test changes the global auto-disable setting and puts the old
 * value back in its finally block.
 */
package com.mt.mtstar.task.scalestatus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.ScaleOnlineStatusEnum;
import com.mt.mtstar.common.constant.TaskExecModeEnum;
import com.mt.mtstar.common.constant.TaskTriggerTypeEnum;
import com.mt.mtstar.common.constant.TaskTypeEnum;
import com.mt.mtstar.domain.business.SystemConfigSettings;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.entity.SystemConfig;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.service.device.ScaleService;
import com.mt.mtstar.service.device.ScaleTypeService;
import com.mt.mtstar.service.task.TaskService;
import com.mt.mtstar.task.TaskServerTestBase;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The scale status and use checks, run now as the scheduler runs their system tasks. */
class ScaleChecksTest extends TaskServerTestBase {

    /**
     * Uses three scales so one run covers three cases. The first has a live listener and should
     * come online. The second uses the port from freePort() and has no earlier status, so it
     * should go offline. The third uses that same port and was recorded offline 25 hours ago, so
     * it has passed the timeout.
     */
    @Test
    void statusCheckWritesOnlineOfflineLogsAndDisablesAfterTheTimeout() throws Exception {
        // Saved so that the finally block can restore the global value that setting() overwrites.
        boolean autoDisable = SystemConfigSettings.getInstance().isAutoDisableScale();
        setting("_AUTO_DISABLE_SCALE", "1");
        // Port 0 lets the system pick a free port. No connection is ever accepted from this
        // socket, so a connection completes only through its backlog of 50.
        try (ServerSocket listening = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            int closed = freePort();
            Scale online = scale(listening.getLocalPort(), null, null);
            Scale offline = scale(closed, null, null);
            // Offline for 25 h at the last check: past the 24 h timeout.
            Scale stale = scale(closed, ScaleOnlineStatusEnum.OFFLINE.value(),
                    new Date(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25)));
            BlockingQueue<String> updates = listen("ScaleUpdated");
            runNow(task(TaskTypeEnum.SCALE_STATUS_CHECK.value(), online, offline, stale));

            // This subquery is left unclosed on purpose. Appending 1) > 0 gives (SELECT count(*)
            // ... AND l.online_status = 1) > 0. col() selects that expression FROM t_scale, so
            // t_scale.id refers to the scale's own row, and the value becomes true once an
            // unsynced online log exists.
            String logs = "(SELECT count(*) FROM t_scale_online_log l WHERE l.scale_id = t_scale.id"
                    + " AND l.sync_status = 0 AND l.online_status = ";
            // The logs are written last.
            await(() -> (Boolean) col(online, logs + "1) > 0") && (Boolean) col(offline, logs + "0) > 0"), 30);
            assertEquals(ScaleOnlineStatusEnum.ONLINE.value(), col(online, "online_status"));
            assertEquals(ScaleOnlineStatusEnum.OFFLINE.value(), col(offline, "online_status"));
            assertTrue(col(online, "last_logon_time") != null && col(offline, "last_logoff_time") != null);
            // Only the scale offline for longer than the timeout stops receiving data.
            assertEquals(1, col(online, "is_transmit"));
            assertEquals(1, col(offline, "is_transmit"));
            assertEquals(0, col(stale, "is_transmit"));
            // Reads updates until one names the online scale, waiting at most 10 seconds for each
            // poll. If a poll returns null, the loop ends and the assertion fails. The same
            // message must also name the offline scale.
            String update;
            do {
                update = updates.poll(10, TimeUnit.SECONDS);
            } while (update != null && !update.contains(online.getId()));
            assertTrue(update != null && update.contains(offline.getId()));
        } finally {
            setting("_AUTO_DISABLE_SCALE", autoDisable ? "1" : "0");
        }
    }

    @Test
    void useCheckStoresTheFiguresTheScaleReports() throws Exception {
        try (ServerSocket listening = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Scale scale = scale(listening.getLocalPort(), null, null);
            runNow(task(TaskTypeEnum.SCALE_USE_CHECK.value(), scale));
            // Polls until the use check has set get_info_datetime, then returns the whole row for
            // the assertions.
            Map<String, Object> row = await(() -> {
                Map<String, Object> r = jdbc.queryForMap("SELECT * FROM t_scale WHERE id = ?", scale.getId());
                return r.get("get_info_datetime") == null ? null : r;
            }, 30);
            assertEquals("1.2.3", row.get("soft_version"));
            assertEquals(10000, row.get("plu_capacity"));
            assertEquals(25, row.get("used_plu_count"));
            assertEquals("TPS", row.get("lps_tps"));
            assertEquals("SN" + scale.getScaleNo(), row.get("serial_no"));
            assertEquals(3, row.get("calibration_count"));
            assertEquals("2024-02-01", row.get("calibration_date"));
        }
    }

    private static void setting(String id, String value) {
        SystemConfig c = new SystemConfig();
        c.setId(id);
        c.setConfigValue(value);
        SystemConfigSettings.getInstance().update(Collections.singletonList(c));
    }

    /**
     * The column text goes into the SQL as written, not as a bound parameter, so an expression
     * such as the subquery above can be passed as a column.
     */
    private static Object col(Scale scale, String column) {
        return jdbc.queryForObject("SELECT " + column + " FROM t_scale WHERE id = ?", Object.class,
                scale.getId());
    }

    /** An enabled, transmitting scale of folder 0 on this machine's port. */
    private static Scale scale(int port, Integer onlineStatus, Date lastLogoff) {
        Scale s = new Scale();
        s.setId(UUID.randomUUID().toString());
        s.setFolderNo(0);
        s.setStoreNo(0);
        // A random number from 1 to 999999 (the upper bound is exclusive) keeps scales from
        // different runs apart. The scale name and the expected serial follow it, e.g. scale 4711
        // gives serial SN4711.
        s.setScaleNo(ThreadLocalRandom.current().nextInt(1, 1000000));
        s.setScaleName("Scale " + s.getScaleNo());
        s.setScaleIp("127.0.0.1");
        s.setScalePort(port);
        s.setScaleType(bean(ScaleTypeService.class).find("bPro"));
        s.setIsEnabled(OnOffEnum.ON.value());
        s.setDeleteFlag(OnOffEnum.OFF.value());
        s.setIsTransmit(OnOffEnum.ON.value());
        s.setMonitorFlag(OnOffEnum.ON.value());
        s.setOnlineStatus(onlineStatus);
        // One instant serves as both the last check and the last logoff. Passing null leaves both
        // unset, for scales with no history.
        s.setCheckDatetime(lastLogoff);
        s.setLastLogoffTime(lastLogoff);
        bean(ScaleService.class).create(s);
        return s;
    }

    /** A task of this check limited to these scales (comma-separated ids in subTasks). */
    private static String task(String type, Scale... scales) {
        Task t = new Task();
        t.setId(UUID.randomUUID().toString());
        t.setTaskType(type);
        t.setTaskName("test " + type);
        StringBuilder ids = new StringBuilder();
        for (Scale s : scales) {
            // Joins the ids with commas and no leading comma, e.g. ids a, b and c give a,b,c.
            ids.append(ids.length() == 0 ? "" : ",").append(s.getId());
        }
        t.setSubTasks(ids.toString());
        t.setIsEnabled(OnOffEnum.ON.value());
        // Not scheduled, immediate and one-off: the test starts the task itself by passing the
        // returned id to runNow.
        t.setIsScheduled(OnOffEnum.OFF.value());
        t.setIsSystem(OnOffEnum.OFF.value());
        t.setIsFinished(OnOffEnum.OFF.value());
        t.setDeleteFlag(OnOffEnum.OFF.value());
        t.setExecMode(TaskExecModeEnum.IMMEDIATE.value());
        t.setTriggerType(TaskTriggerTypeEnum.ONCE.value());
        t.setExecCount(0);
        t.setmDatetime(new Date());
        bean(TaskService.class).create(t);
        return t.getId();
    }
}
