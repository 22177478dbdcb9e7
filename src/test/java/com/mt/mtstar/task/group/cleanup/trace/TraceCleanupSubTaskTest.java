/*
 * Seeds public and private trace rows in a folder number unique to this run, then runs one group
 * task with a public and a private TRACE_CLEANUP subtask. Afterwards it compares the surviving
 * trace ids with their new short codes. The folder filter confines both the cleanup settings and
 * the checks to this run's rows.
 */
package com.mt.mtstar.task.group.cleanup.trace;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.constant.TraceSortRulesEnum;
import com.mt.mtstar.domain.entity.PrivateTrace;
import com.mt.mtstar.domain.entity.PublicTrace;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.entity.TaskTraceCleanup;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.service.basicdata.PrivateTraceService;
import com.mt.mtstar.service.basicdata.PublicTraceService;
import com.mt.mtstar.service.task.TaskTraceCleanupService;
import com.mt.mtstar.task.TaskServerTestBase;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Public and private trace cleanups of a group task, each as its settings select. */
class TraceCleanupSubTaskTest extends TaskServerTestBase {
    private static final long HOUR = 3600_000L;

    @Test
    void publicAndPrivateCleanupsRemoveWhatTheirSettingsSelect() throws Exception {
        // Built from the clock, giving a number from 1000 to 1,000,999, so rows left by other runs
        // are unlikely to share the folder.
        int folder = 1000 + (int) (System.currentTimeMillis() % 1_000_000);
        long now = System.currentTimeMillis();
        // Public rows: lot A at 1 and 2 hours old, lot B at 3 hours and lot C at 4 hours; only p1
        // and p3 are expected to stay.
        String p1 = publicTrace(folder, "A", now - HOUR);
        publicTrace(folder, "A", now - 2 * HOUR);
        String p3 = publicTrace(folder, "B", now - 3 * HOUR);
        publicTrace(folder, "C", now - 4 * HOUR);
        // Private rows share department 1 and trace number "100": store 1 has rows 1 and 2 hours
        // old, and store 2 has one row 3 hours old.
        String q1 = privateTrace(folder, 1, now - HOUR);
        privateTrace(folder, 1, now - 2 * HOUR);
        String q3 = privateTrace(folder, 2, now - 3 * HOUR);
        // Public: one trace per lot, then the newest two numbered first in first out.
        // Private: the newest trace per store, department and trace number, numbered from 1.
        Task task = groupTask("[" + cleanup(0, folder, false, true, 2, TraceSortRulesEnum.FIFO.value())
                + "," + cleanup(1, folder, true, false, 1, 0) + "]");

        runNow(task.getId());

        assertEquals(TaskResultEnum.SUCCESSFUL.value(), awaitFinished(task.getId(), 30).getResult());
        Map<String, String> publicLeft = new TreeMap<>();
        for (PublicTrace t : bean(PublicTraceService.class).list(inFolder(folder), null)) {
            publicLeft.put(t.getId(), t.getShortCode());
        }
        // Dedup keeps p1 for lot A, then p3 and C. The newest two are p1 and p3, and C is removed.
        // First in first out numbers the older one first, so p3 gets "1" and p1 gets "2".
        assertEquals(new TreeMap<>(Map.of(p1, "2", p3, "1")), publicLeft);
        Map<String, String> privateLeft = new TreeMap<>();
        for (PrivateTrace t : bean(PrivateTraceService.class).list(inFolder(folder), null)) {
            privateLeft.put(t.getId(), t.getShortCode());
        }
        // The newest row per key is q1 for store 1 and q3 for store 2; with a group size of 1,
        // each is numbered "1".
        assertEquals(new TreeMap<>(Map.of(q1, "1", q3, "1")), privateLeft);
    }

    private static CommonFilter inFolder(int folder) {
        return new CommonFilter().addExact("folderNo", folder);
    }

    private static String publicTrace(int folder, String lot, long generated) {
        PublicTrace t = new PublicTrace();
        t.setId(UUID.randomUUID().toString());
        t.setFolderNo(folder);
        t.setLotNo(lot);
        t.setGenerateDatetime(new Date(generated));
        t.setmDatetime(new Date(generated));
        bean(PublicTraceService.class).create(t);
        return t.getId();
    }

    private static String privateTrace(int folder, int store, long generated) {
        PrivateTrace t = new PrivateTrace();
        t.setId(UUID.randomUUID().toString());
        t.setFolderNo(folder);
        t.setStoreNo(store);
        t.setDeptNo(1);
        t.setTraceNo("100");
        // A lot number taken from the time gives each private row its own lot, so only the store,
        // department and trace number group rows.
        t.setLotNo("L" + generated);
        t.setIsNationalCode(OnOffEnum.OFF.value());
        t.setGenerateDatetime(new Date(generated));
        t.setmDatetime(new Date(generated));
        bean(PrivateTraceService.class).create(t);
        return t.getId();
    }

    private static String cleanup(int index, int folder, boolean isPrivate, boolean dedupe,
            int groupSize, int sortRule) {
        TaskTraceCleanup c = new TaskTraceCleanup();
        c.setId(UUID.randomUUID().toString());
        c.setFolderNo(folder);
        // Chooses whether this cleanup works on the private or the public trace table.
        c.setIsPrivateTrace(flag(isPrivate));
        c.setIsRemoveDuplicated(flag(dedupe));
        // Resorting is on, so survivors are renumbered; that is why short codes are checked.
        c.setIsResort(OnOffEnum.ON.value());
        c.setGroupSize(groupSize);
        c.setSortRule(sortRule);
        // National code sync, trace chain sync and the expiry check are all off, so only
        // deduplication and numbering change the rows.
        c.setIsSynNationalCode(OnOffEnum.OFF.value());
        c.setIsSynTraceChain(OnOffEnum.OFF.value());
        c.setIsExpiredDateCheck(OnOffEnum.OFF.value());
        bean(TaskTraceCleanupService.class).create(c);
        return "{\"subTaskIndex\":" + index + ",\"taskType\":\"TRACE_CLEANUP\",\"id\":\"" + c.getId()
                + "\"}";
    }

    private static Short flag(boolean on) {
        return on ? OnOffEnum.ON.value() : OnOffEnum.OFF.value();
    }
}
