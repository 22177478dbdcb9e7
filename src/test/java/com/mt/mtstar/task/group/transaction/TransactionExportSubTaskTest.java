/*
 * Checks the transaction export subtask end to end. It stores a national code for one PLU and
 * three pending sales logs: two on one scale and one on the next scale number. It then stores an
 * export record that points at a temporary file and wraps it as subtask 0 of a group task. It runs
 * the task and compares the GBK text of that file line by line. Last, it checks that only the
 * chosen scale's logs had their process flag raised.
 */
package com.mt.mtstar.task.group.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.domain.entity.NationalCodePlu;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.entity.TaskTransactionExport;
import com.mt.mtstar.domain.entity.TransactionLog;
import com.mt.mtstar.service.basicdata.NationalCodePluService;
import com.mt.mtstar.service.report.TransactionLogService;
import com.mt.mtstar.service.task.TaskTransactionExportService;
import com.mt.mtstar.task.TaskServerTestBase;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;

/** The transaction export subtask: pending sales rows of one scale to a GBK text file. */
class TransactionExportSubTaskTest extends TaskServerTestBase {

    @Test
    void exportWritesThePendingSalesOfTheScaleAndMarksThemDelivered() throws Exception {
        // Random numbers in [100000, 900000) keep these rows apart from rows left by earlier runs,
        // and leave room for the +1 neighbours used below.
        int scaleNo = ThreadLocalRandom.current().nextInt(100_000, 900_000);
        int pluNo = ThreadLocalRandom.current().nextInt(100_000, 900_000);
        NationalCodePlu code = new NationalCodePlu();
        code.setFolderNo(0);
        code.setPluNo(pluNo);
        code.setNationalCode("NC" + pluNo);
        bean(NationalCodePluService.class).create(code);
        // The first log is a sale with a national code, the second a sale with a name only, and
        // the third the same sale on another scale, which the export must skip.
        String coded = log(scaleNo, pluNo, "苹果", 0, 2.5, 1.5, 1_700_000_000_000L);
        String named = log(scaleNo, pluNo + 1, "香蕉", 1, 3.0, 2.0, 1_700_000_060_000L);
        String other = log(scaleNo + 1, pluNo, "苹果", 0, 2.5, 1.5, 1_700_000_000_000L);
        File dest = File.createTempFile("transactions", ".txt");
        TaskTransactionExport t = new TaskTransactionExport();
        t.setId(UUID.randomUUID().toString());
        t.setScaleNo(String.valueOf(scaleNo));
        t.setDestDatafileUrlType("LOCAL_SERVER");
        t.setDestDatafilePath(dest.getPath());
        bean(TaskTransactionExportService.class).create(t);
        // The subtask entry ties the group task to the export record by its id.
        Task task = groupTask("[{\"subTaskIndex\":0,\"taskType\":\"TRANSACTION_EXPORT\",\"id\":\""
                + t.getId() + "\"}]");

        runNow(task.getId());

        // Waits for the group task to end, with 60 as the limit, and requires a successful result.
        assertEquals(TaskResultEnum.SUCCESSFUL.value(), awaitFinished(task.getId(), 60).getResult());
        // The later sale comes first. Columns are tab-separated and each row ends in CRLF. The
        // price has 2 decimals, the weight 3 and the total 2, so 2.5 × 1.5 gives 3.75 and 3.0 ×
        // 2.0 gives 6.00. The coded PLU shows its national code, while the other shows its name.
        assertEquals(time(1_700_000_060_000L) + "\tL1\t香蕉\tB1\t3.00\t2.000\t6.00\r\n"
                        + time(1_700_000_000_000L) + "\tL1\tNC" + pluNo + "\tB1\t2.50\t1.500\t3.75\r\n",
                new String(Files.readAllBytes(dest.toPath()), Charset.forName("GBK")));
        TransactionLogService logs = bean(TransactionLogService.class);
        // A flag of 1 marks a log as delivered. The log of the other scale keeps 0.
        assertEquals((short) 1, (short) logs.find(coded).getProcessFlag());
        assertEquals((short) 1, (short) logs.find(named).getProcessFlag());
        assertEquals((short) 0, (short) logs.find(other).getProcessFlag());
    }

    /**
     * Stores one pending sale (process flag 0) and returns its generated id. Weight and quantity
     * both get the amount, and the total is price times amount.
     */
    private static String log(int scaleNo, int pluNo, String name, int pluType, double price,
            double amount, long time) {
        TransactionLog l = new TransactionLog();
        l.setScaleNo(scaleNo);
        l.setLogType(1);
        l.setSalesType(0);
        l.setProcessFlag((short) 0);
        l.setTradeTime(new Date(time));
        l.setDetailsLotNumber("L1");
        l.setDetailsPluNo(pluNo);
        l.setDetailsPluName(name);
        l.setDetailsPluType(pluType);
        l.setDetailsBoothNumber("B1");
        l.setDetailsUnitPrice(price);
        l.setDetailsWeight(amount);
        l.setDetailsQuantity(amount);
        l.setDetailsTotalPrice(price * amount);
        bean(TransactionLogService.class).create(l);
        return l.getId();
    }
}
