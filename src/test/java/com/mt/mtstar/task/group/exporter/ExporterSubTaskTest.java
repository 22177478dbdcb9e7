/*
 * Exercises EXPORT subtasks of group tasks. Each test saves source data (PLUs, extra texts, preset
 * keyboards) in folder 0 and builds TaskExport records naming a content JSON, a CSV template file
 * and a destination. The helpers go in a fixed order: template marshals the template XML, export
 * builds an unsaved record, and exportTask creates the group task first so every export can be
 * linked to it before it is saved. Written files are found by a name pattern, because the exporter
 * inserts a 17-digit part in parentheses before the extension.
 */
package com.mt.mtstar.task.group.exporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mt.mtstar.common.constant.FtpTransModeEnum;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.domain.business.ExportCancelTaskSet;
import com.mt.mtstar.domain.entity.Et;
import com.mt.mtstar.domain.entity.Plu;
import com.mt.mtstar.domain.entity.PskKey;
import com.mt.mtstar.domain.entity.PskKeyboard;
import com.mt.mtstar.domain.entity.PskKeyboardType;
import com.mt.mtstar.domain.entity.PskPage;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.entity.TaskExec;
import com.mt.mtstar.domain.entity.TaskExport;
import com.mt.mtstar.domain.importproxy.Configuration;
import com.mt.mtstar.domain.importproxy.MTFieldItem;
import com.mt.mtstar.domain.importproxy.MTFileSetting;
import com.mt.mtstar.service.basicdata.EtService;
import com.mt.mtstar.service.basicdata.PluService;
import com.mt.mtstar.service.basicdata.PskKeyboardService;
import com.mt.mtstar.service.basicdata.PskKeyboardTypeService;
import com.mt.mtstar.service.task.TaskExportService;
import com.mt.mtstar.service.task.TaskService;
import com.mt.mtstar.task.TaskServerTestBase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadLocalRandom;

import javax.xml.transform.stream.StreamResult;

import org.apache.ftpserver.impl.DefaultFtpServer;
import org.junit.jupiter.api.Test;
import org.springframework.oxm.Marshaller;

/** Export subtasks of group tasks: data of folder 0 written through the export engine. */
class ExporterSubTaskTest extends TaskServerTestBase {

    @Test
    void pluExportWritesTheCsvLocallyAndToFtp() throws Exception {
        // The PLU number is random in 100000 to 899999, and the assertions search for that number,
        // so rows left by other tests do not match.
        int pluNo = plu(null);
        Path dir = Files.createTempDirectory("export");
        Path ftpHome = Files.createTempDirectory("ftp");
        // The REMOTE export writes into /out/ on the FTP server, so this folder must exist before
        // the run.
        Files.createDirectory(ftpHome.resolve("out"));
        DefaultFtpServer ftp = ftpServer(ftpHome, "test");
        try {
            String template = template("PLU", "Name", "UnitPrice");
            String plu = "[" + content("PLU", "Item") + "]";
            // Both exports use the same content and template: one goes to a local path, the other
            // to an FTP URL on the port the server was given. The group task's result is
            // SUCCESSFUL only if both subtasks succeed.
            Task task = exportTask(export(plu, template, null, "LOCAL_SERVER", dir + "/plu.csv"),
                    export(plu, template, null, "REMOTE",
                            "ftp://127.0.0.1:" + port(ftp) + "/out/plu.csv"));

            runNow(task.getId());

            assertEquals(TaskResultEnum.SUCCESSFUL.value(), awaitFinished(task.getId(), 90).getResult());
            for (Path folder : List.of(dir, ftpHome.resolve("out"))) {
                // only() matches the whole file name, so "plu.csv" must have become "plu(" + 17
                // digits + ").csv". It also asserts that the folder holds exactly one such file.
                List<String> lines = Files.readAllLines(only(folder, "plu\\(\\d{17}\\)\\.csv"));
                assertEquals("PLU,Name,UnitPrice", lines.get(0));
                // The row follows the template's column order: the number, the name "Export
                // <number>" and the price 12.5 that plu() stored.
                assertTrue(lines.contains(pluNo + ",Export " + pluNo + ",12.5"), lines.toString());
            }
        } finally {
            // Stopping in finally releases the FTP port even when an assertion above fails.
            ftp.stop();
        }
    }

    @Test
    void pluEtExportJoinsTheTextsAndArchOneExportWritesItemData() throws Exception {
        // The extra text number uses the same random range as PLU numbers, and the saved PLU is
        // linked to it through plu(etNo).
        int etNo = ThreadLocalRandom.current().nextInt(100_000, 900_000);
        Et et = new Et();
        et.setFolderNo(0);
        et.setEtNo(etNo);
        et.setDeptNo(1);
        et.setTextA("Ingredients " + etNo);
        bean(EtService.class).create(et);
        int pluNo = plu(etNo);
        Path dir = Files.createTempDirectory("export");
        // The content array names both a PLU and an ET entry, so the ExtraTextID and Text1
        // template fields can be filled from the PLU's linked extra text.
        String both = "[" + content("PLU", "Item") + "," + content("ET", "ExtraText") + "]";
        // The second export has an empty template path and the archive flag ON. Its "usb"
        // destination becomes an entry named "usb(<17 digits>)." with a trailing dot, and
        // ITEMDATA.XML is read from inside it.
        Task task = exportTask(export(both, template("PLU", "ExtraTextID", "Text1"), null,
                "LOCAL_SERVER", dir + "/pluet.csv"), export("[" + content("PLU", "Item") + "]", "",
                OnOffEnum.ON.value(), "LOCAL_SERVER", dir + "/usb"));

        runNow(task.getId());

        assertEquals(TaskResultEnum.SUCCESSFUL.value(), awaitFinished(task.getId(), 90).getResult());
        assertTrue(Files.readAllLines(only(dir, "pluet\\(\\d{17}\\)\\.csv"))
                .contains(pluNo + "," + etNo + ",Ingredients " + etNo));
        String itemData = new String(Files.readAllBytes(only(dir, "usb\\(\\d{17}\\)\\.")
                .resolve("ITEMDATA.XML")), StandardCharsets.UTF_8);
        // The ITEMDATA.XML content is passed as the assertion message, so a failure shows what the
        // file held.
        assertTrue(itemData.contains("<plu>" + pluNo + "</plu>"), itemData);
    }

    @Test
    void cancelMessageStopsTheExport() throws Exception {
        Path dir = Files.createTempDirectory("export");
        Task task = exportTask(export("[" + content("PLU", "Item") + "]", template("PLU"), null,
                "LOCAL_SERVER", dir + "/plu.csv"));

        // The cancel message is sent, and the test waits until the task id shows as cancelled,
        // before the run starts. This fixes the order, so the export finds itself cancelled from
        // the start.
        send("ExportCancelled", task.getId());
        await(() -> ExportCancelTaskSet.isCancelled(task.getId()), 10);
        runNow(task.getId());

        TaskExec exec = awaitFinished(task.getId(), 60);
        assertEquals(TaskResultEnum.FAILED.value(), exec.getResult());
        // Besides a FAILED result, the detail must be EXPORT_CANCEL, which tells a cancel apart
        // from other failures.
        assertEquals(TaskResultDetailEnum.EXPORT_CANCEL.value(), exec.getResultDetail());
        // The destination folder must still be empty: no CSV, not even a partial one, may be
        // written.
        assertEquals(0, dir.toFile().list().length);
    }

    @Test
    void manualExportWithUnreadableContentFailsAndSaysSo() throws Exception {
        // The listener is registered before the run so that no ExportUpdated message for this task
        // can arrive before the queue exists.
        BlockingQueue<String> updates = listen("ExportUpdated");
        Task task = exportTask(export("not json", template("PLU"), null, "LOCAL_SERVER",
                Files.createTempDirectory("export") + "/plu.csv"));
        // The task is switched to not scheduled and saved before the run. The failure report of
        // "not json" content is then expected on the ExportUpdated topic.
        task.setIsScheduled(OnOffEnum.OFF.value());
        bean(TaskService.class).update(task);

        runNow(task.getId());

        assertEquals(TaskResultEnum.FAILED.value(), awaitFinished(task.getId(), 60).getResult());
        // await repeats the lookup until it returns non-null or the limit passes. The first queued
        // update naming this task's id is used, and updates for other tasks are ignored.
        String update = await(() -> updates.stream().filter(u -> u.contains(task.getId()))
                .findFirst().orElse(null), 10);
        // The update text is checked literally for "result":2, and the update is used as the
        // message when the check fails.
        assertTrue(update.contains("\"result\":2"), update);
    }

    @Test
    void presetKeyExportWritesOneRowPerKey() throws Exception {
        String id = UUID.randomUUID().toString();
        PskKeyboardType type = new PskKeyboardType();
        type.setId(id);
        type.setScaleTypeName("Keyboard " + id);
        bean(PskKeyboardTypeService.class).create(type);
        PskKeyboard keyboard = new PskKeyboard();
        keyboard.setId(id);
        keyboard.setKeyboardType(type);
        // Builds two pages, with page types 0 and 1, each holding one key of type 2 whose
        // destination and image name carry the page type. The export therefore yields two rows.
        for (int pageType = 0; pageType <= 1; pageType++) {
            PskKey key = new PskKey();
            key.setId(UUID.randomUUID().toString());
            key.setKeyType(2);
            key.setKeyDest("dest" + pageType);
            key.setImageName("key" + pageType + ".png");
            PskPage page = new PskPage();
            page.setId(UUID.randomUUID().toString());
            page.setPageType(pageType);
            page.getPskKeys().add(key);
            keyboard.getPskPages().add(page);
        }
        bean(PskKeyboardService.class).create(keyboard);
        Path dir = Files.createTempDirectory("export");
        // The PRESETKEY content picks the keyboard by name. The replace puts
        // ,"pskKeyboardName":"<id>" before the closing brace, which works because content() emits
        // exactly one "}".
        String psk = content("PRESETKEY", "PresetKey").replace("}", ",\"pskKeyboardName\":\"" + id
                + "\"}");
        Task task = exportTask(export("[" + psk + "]", template("PageType", "ImageName", "KeyType",
                "KeyDest", "KeyboardTypeName"), null, "LOCAL_SERVER", dir + "/psk.csv"));

        runNow(task.getId());

        assertEquals(TaskResultEnum.SUCCESSFUL.value(), awaitFinished(task.getId(), 90).getResult());
        List<String> lines = Files.readAllLines(only(dir, "psk\\(\\d{17}\\)\\.csv"));
        // Each row follows the template order: page type, image name, key type, key destination
        // and the keyboard type's name, "Keyboard <id>".
        assertTrue(lines.contains("0,key0.png,2,dest0,Keyboard " + id), lines.toString());
        assertTrue(lines.contains("1,key1.png,2,dest1,Keyboard " + id), lines.toString());
    }

    /**
     * Saves a PLU in folder 0 and department 1, named "Export <number>" and priced 12.5, and
     * returns its random number. A null etNo saves the PLU without an extra text link.
     */
    private static int plu(Integer etNo) {
        int pluNo = ThreadLocalRandom.current().nextInt(100_000, 900_000);
        Plu plu = new Plu();
        plu.setFolderNo(0);
        plu.setDeptNo(1);
        plu.setPluNo(pluNo);
        plu.setNameTextA("Export " + pluNo);
        plu.setUnitPriceA(12.5);
        plu.setEtNo(etNo);
        bean(PluService.class).create(plu);
        return pluNo;
    }

    /**
     * Example: content("PLU", "Item") gives
     * {"importType":"PLU","importScaleKeyType":"Item","folderNo":0}.
     */
    private static String content(String type, String scaleKeyType) {
        return "{\"importType\":\"" + type + "\",\"importScaleKeyType\":\"" + scaleKeyType
                + "\",\"folderNo\":0}";
    }

    /** A CSV template with a title line and these fields in columns 1, 2, ... */
    private static String template(String... fields) throws Exception {
        // The CSV uses UTF-8 text. Fields are numbered from 1 in argument order, so
        // template("PLU", "Name", "UnitPrice") maps PLU to column 1, Name to column 2 and
        // UnitPrice to column 3.
        MTFileSetting fs = new MTFileSetting();
        fs.setDataSourceFormat("CSV");
        fs.setTitleLine(1);
        fs.setCSVDataStart(2);
        fs.setTextFormat("UTF-8");
        Configuration.MTTemplateConfiguration tc = new Configuration.MTTemplateConfiguration();
        tc.setMTFileSetting(fs);
        tc.setMTFieldList(new Configuration.MTTemplateConfiguration.MTFieldList());
        for (int i = 0; i < fields.length; i++) {
            MTFieldItem item = new MTFieldItem();
            item.setFieldName(fields[i]);
            item.setColumnIndex(i + 1);
            tc.getMTFieldList().getMTFieldItem().add(item);
        }
        Configuration c = new Configuration();
        c.setMTTemplateConfiguration(tc);
        // The configuration is marshalled by the application context's importJaxb2Marshaller into
        // a new temporary XML file. Its path is what the TaskExport stores as its template.
        File file = File.createTempFile("template", ".xml");
        ((Marshaller) context.getBean("importJaxb2Marshaller")).marshal(c, new StreamResult(file));
        return file.getPath();
    }

    /**
     * Returns an unsaved record with a fresh random id. A null archOne leaves the archive flag
     * unset. The remote login and passive FTP mode are set on every export, whatever the URL type.
     */
    private static TaskExport export(String contentInfo, String template, Short archOne,
            String urlType, String dest) {
        TaskExport e = new TaskExport();
        e.setId(UUID.randomUUID().toString());
        e.setContentInfo(contentInfo);
        e.setTemplateFilePath(template);
        e.setIsToArchone(archOne);
        e.setDestDatafileUrlType(urlType);
        e.setDestDatafilePath(dest);
        e.setRemoteLoginName("test");
        e.setRemoteLoginPwd("secret");
        e.setRemoteTransMode(FtpTransModeEnum.PASSIVE.value());
        return e;
    }

    /** A group task of one EXPORT subtask per export, each linked to the task. */
    private static Task exportTask(TaskExport... exports) {
        StringBuilder subTasks = new StringBuilder();
        for (int i = 0; i < exports.length; i++) {
            // The subtask JSON lists the exports in argument order with indexes 0, 1 and so on.
            // For two exports it gives
            // [{"subTaskIndex":0,"taskType":"EXPORT","id":"<first>"},{"subTaskIndex":1,...}].
            subTasks.append(i == 0 ? "" : ",").append("{\"subTaskIndex\":").append(i)
                    .append(",\"taskType\":\"EXPORT\",\"id\":\"").append(exports[i].getId()).append("\"}");
        }
        Task task = groupTask("[" + subTasks + "]");
        // Each export is linked to the new group task and saved only after the task exists,
        // because the saved record needs that task reference.
        for (TaskExport e : exports) {
            e.setTask(task);
            bean(TaskExportService.class).create(e);
        }
        return task;
    }

    /** The one file of the folder whose name matches. */
    private static Path only(Path folder, String regex) {
        // listFiles returns null when the folder does not exist, which would make the length check
        // throw instead of failing the assertion. The folder path is the assertion message.
        File[] files = folder.toFile().listFiles((d, n) -> n.matches(regex));
        assertEquals(1, files.length, folder.toString());
        return files[0].toPath();
    }

}
