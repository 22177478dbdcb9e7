/*
 * Runs scale transmissions as group tasks with one subtask, started by a run-now message. It then
 * checks the task's logs, the per-scale log details, the scale records and the XML files written
 * under user.dir/xmldump/<log id>/Input. trans builds an unsaved transmission whose content has
 * index 0. run wraps that content and any further contents into a JSON array, saves the
 * transmission linked to a new group task, and runs it as runBy. single, details and dump then
 * read one log, its details by scale id, and one written file.
 */
package com.mt.mtstar.task.group.scaletrans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mt.mtstar.common.constant.DataSelectTypeEnum;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.PskKeyTypeEnum;
import com.mt.mtstar.common.constant.ScaleOnlineStatusEnum;
import com.mt.mtstar.common.constant.ScaleSelectTypeEnum;
import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.constant.TaskResultEnum;
import com.mt.mtstar.common.constant.TransTypeEnum;
import com.mt.mtstar.domain.business.OrderByDto;
import com.mt.mtstar.domain.entity.PlayList;
import com.mt.mtstar.domain.entity.PlayListItem;
import com.mt.mtstar.domain.entity.Plu;
import com.mt.mtstar.domain.entity.PskKey;
import com.mt.mtstar.domain.entity.PskKeyboard;
import com.mt.mtstar.domain.entity.PskPage;
import com.mt.mtstar.domain.entity.RunningMessage;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.entity.ScaleAdvConfigValue;
import com.mt.mtstar.domain.entity.StoreInfo;
import com.mt.mtstar.domain.entity.Tare;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.entity.TaskExec;
import com.mt.mtstar.domain.entity.TaskTransLog;
import com.mt.mtstar.domain.entity.TaskTransLogDetail;
import com.mt.mtstar.domain.entity.TaskTransmission;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.service.basicdata.PlayListItemService;
import com.mt.mtstar.service.basicdata.PlayListService;
import com.mt.mtstar.service.basicdata.PluService;
import com.mt.mtstar.service.basicdata.PskKeyboardService;
import com.mt.mtstar.service.basicdata.PskKeyboardTypeService;
import com.mt.mtstar.service.basicdata.TareService;
import com.mt.mtstar.service.device.RunningMessageService;
import com.mt.mtstar.service.device.ScaleAdvConfigValueService;
import com.mt.mtstar.service.device.ScaleService;
import com.mt.mtstar.service.device.ScaleTypeService;
import com.mt.mtstar.service.device.StoreInfoService;
import com.mt.mtstar.service.task.TaskService;
import com.mt.mtstar.service.task.TaskTransLogDetailService;
import com.mt.mtstar.service.task.TaskTransLogService;
import com.mt.mtstar.service.task.TaskTransmissionService;
import com.mt.mtstar.task.TaskServerTestBase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.apache.ftpserver.impl.DefaultFtpServer;
import org.junit.jupiter.api.Test;

/** Scale transmissions run as group tasks (run-now over JMS) through the ScaleKey stand-in. */
class ScaleTransmissionTest extends TaskServerTestBase {
    /**
     * The enum values are kept as ints so they can be compared with the Integer results after
     * casting.
     */
    private static final int ON = OnOffEnum.ON.value();
    private static final int OK = TaskResultEnum.SUCCESSFUL.value();
    private static final int FAILED = TaskResultEnum.FAILED.value();
    /** The user (id) that run orders the run-now as. */
    private static String runBy = "test";

    @Test
    void plusAreSentToTwoScalesDeletedByIdAndByRangeAndRetrievedAgain() throws Exception {
        Scale a = scale(true, true, "0019", "127.0.0.1");
        Scale b = scale(true, true, "0019", "127.0.0.1");
        int pluNo = plu();
        // next and other are pluNo + 1 and pluNo + 1000, so a range from pluNo to next covers the
        // first two but not other. Example: pluNo 123456 gives next 123457 and other 124456, and
        // "123456-123457" leaves 124456 out.
        int next = plu(pluNo + 1);
        int other = plu(pluNo + 1000);

        TaskTransLog sent = single(run(trans(TransTypeEnum.SEND, "PLU", 0, null, null, a, b)));
        assertEquals(Set.of(a.getId(), b.getId()), details(sent, OK).keySet());
        // A send writes one store-wide file, UPDATE_Item_store0.xml, whereas the deletes below
        // write a file per scale id.
        assertTrue(dump(sent, "UPDATE_Item_store0.xml").contains("<name>Apple " + pluNo + "</name>"));

        TaskTransmission delete = trans(TransTypeEnum.DELETE, "PLU", 0, null, null, a);
        delete.setDataSelectType(DataSelectTypeEnum.BY_NATURAL_ID.value());
        // The BY_NATURAL_ID content holds one entry, ended by ';', whose last value is other's
        // number, so exactly one item is deleted from scale a.
        delete.setContentData("0,1," + other + ";");
        TaskTransLog deleted = single(run(delete));
        assertEquals(1, (int) details(deleted, OK).get(a.getId()).getTotalCount());
        assertTrue(dump(deleted, "DELETE_Item_" + a.getId() + ".xml").contains("<plu>" + other));
        TaskTransmission range = trans(TransTypeEnum.DELETE, "PLU", 0, null, null, b);
        range.setDataSelectType(DataSelectTypeEnum.BY_RANGE.value());
        // The range form is "<from>-<to>". Scale b keeps only other.
        range.setContentData(pluNo + "-" + next);
        single(run(range));

        // The retrieves confirm both deletes: scale a lost only other, and scale b lost pluNo and
        // next.
        assertEquals(List.of(pluNo, next), retrieve(a, pluNo, next, other));
        assertEquals(List.of(other), retrieve(b, pluNo, next, other));
    }

    @Test
    void unreachableScalesFailAndTheLastRetryDisablesThem() throws Exception {
        Scale ok = scale(true, true, "0019", "127.0.0.1");
        // offline has an OFFLINE status; paused is online but not transmittable. Each fails with
        // its own result detail.
        Scale offline = scale(false, true, "0019", "127.0.0.1");
        Scale paused = scale(true, false, "0019", "127.0.0.1");
        plu();
        TaskTransmission t = trans(TransTypeEnum.SEND, "PLU", 0, null, null, ok, offline, paused);
        // Retry is on, with no wait between attempts and at most one retry. Disabling failed
        // scales is on too, so the last retry disables them.
        t.setCanRetry(OnOffEnum.ON.value());
        t.setIsDisableFailed(OnOffEnum.ON.value());
        t.setRetryInterval(0);
        t.setRetryCountLimit(1);
        t.setRetryDurationLimit(10);

        // run expects FAILED whenever retry is on, so this group task's overall result must be
        // FAILED.
        List<TaskTransLog> logs = run(t);

        // Two logs are expected: the first attempt and the single retry the count limit allows.
        assertEquals(2, logs.size());
        // Results in the first log differ by scale, so details() is called with null and only the
        // chosen fields are checked.
        Map<String, TaskTransLogDetail> first = details(logs.get(0), null);
        assertEquals(OK, (int) first.get(ok.getId()).getResult());
        assertEquals(TaskResultDetailEnum.SCALE_OFFLINE_ERROR.value(),
                first.get(offline.getId()).getResultDetail());
        assertEquals(TaskResultDetailEnum.SCALE_NOT_TRANSMITABLE_ERROR.value(),
                first.get(paused.getId()).getResultDetail());
        // The retry sends only to the two scales that failed, and both fail again.
        assertEquals(Set.of(offline.getId(), paused.getId()), details(logs.get(1), FAILED).keySet());
        assertEquals(1, (int) logs.get(1).getRetryCount());
        ScaleService scales = bean(ScaleService.class);
        assertEquals(ON, (int) scales.find(ok.getId()).getIsEnabled());
        assertEquals(OnOffEnum.OFF.value(), scales.find(offline.getId()).getIsEnabled());
        assertEquals(OnOffEnum.OFF.value(), scales.find(paused.getId()).getIsEnabled());
    }

    @Test
    void playlistMediaIsUploadedToTheScalesFtpService() throws Exception {
        Path home = Files.createTempDirectory("scale-ftp");
        // The media upload goes into the UC3DisplayEngine folder, which must exist on the FTP home
        // before the run.
        Files.createDirectories(home.resolve("UC3DisplayEngine"));
        DefaultFtpServer ftp = ftpServer(home, "anonymous");
        try {
            int port = port(ftp);
            // The scale's address carries the FTP server's port, so the transmission uploads to
            // this test server.
            Scale scale = scale(true, true, "0027", "127.0.0.1:" + port);
            PlayList playList = new PlayList();
            playList.setId(UUID.randomUUID().toString());
            playList.setFolderNo(0);
            // The playlist ends one day (86,400,000 ms) after now.
            playList.setEndTime(new Date(System.currentTimeMillis() + 86400_000L));
            bean(PlayListService.class).create(playList);
            PlayListItem item = new PlayListItem();
            item.setId(UUID.randomUUID().toString());
            item.setPlayList(playList);
            item.setMediaName("intro.png");
            item.setMediaOrder(1);
            item.setTimeOut(5);
            // Three bytes of media, so the uploaded file must be exactly 3 bytes long.
            item.setImageBytes(new byte[] {1, 2, 3});
            bean(PlayListItemService.class).create(item);

            // For PLAY_LIST, extraInfo carries the playlist id and the content data carries the
            // item id.
            TaskTransLog log = single(run(trans(TransTypeEnum.SEND, "PLAY_LIST", 0, playList.getId(),
                    item.getId(), scale)));

            // The uploaded file is named after the item id with the media name's extension, not
            // after the media name.
            assertEquals(3, Files.size(home.resolve("UC3DisplayEngine/" + item.getId() + ".png")));
            assertTrue(dump(log, "UPDATE_DisplayEnginePlayLists_store0.xml").contains(item.getId()));
            assertTrue(dump(log, "UPDATE_DisplayEngineMedia_store0.xml")
                    .contains("<destination>" + item.getId() + ".png</destination>"));
        } finally {
            ftp.stop();
        }
    }

    @Test
    void runningMessageStoreInfoPasswordScaleSettingsAndTaresAreSent() throws Exception {
        Scale scale = scale(true, true, "0027", "127.0.0.1");
        String text = "Welcome " + UUID.randomUUID();
        RunningMessageService messages = bean(RunningMessageService.class);
        // A running message with id "0027" may already exist from earlier runs, so it is created
        // only when missing and then updated either way.
        RunningMessage message = messages.find("0027");
        if (message == null) {
            message = new RunningMessage();
            message.setId("0027");
            message.setFolderNo(0);
            messages.create(message);
        }
        message.setContent(text);
        message.setTickerSpeed(3);
        messages.update(message);
        // A random folder means the store info, config values and tare saved below are the only
        // ones in it for this run.
        int folder = ThreadLocalRandom.current().nextInt(1000, 1000000);
        // Any old "bPlus" store info is deleted first, because the loop saves a new record with
        // that id.
        jdbc.update("DELETE FROM t_store_info WHERE id = 'bPlus'");
        // Two store infos share the folder, one with id "bPlus" and one with a null id. The dump
        // must still hold exactly one storeInfo element.
        for (String scaleType : Arrays.asList("bPlus", null)) { // an id is the scale type
            StoreInfo storeInfo = new StoreInfo();
            storeInfo.setId(scaleType);
            storeInfo.setFolderNo(folder);
            storeInfo.setmDatetime(new Date());
            bean(StoreInfoService.class).create(storeInfo);
        }
        // The scale is set to region Europe, TPS and "0". Config values are saved for Europe and
        // Asia with the other keys the same, and only Europe's may be sent.
        scale.setRegionInfo("Europe");
        scale.setLpsTps("TPS");
        scale.setOpenmarketChainstore("0");
        bean(ScaleService.class).update(scale);
        for (String region : Arrays.asList("Europe", "Asia")) {
            ScaleAdvConfigValue config = new ScaleAdvConfigValue();
            config.setFolderNo(folder);
            config.setScaleType(scale.getScaleType());
            config.setRegionInfo(region);
            config.setLpsTps("TPS");
            config.setOpenmarketChainstore("0");
            config.setConfigName("Region." + region);
            config.setConfigValue("1");
            config.setmDatetime(new Date());
            bean(ScaleAdvConfigValueService.class).create(config);
        }

        Tare tare = new Tare();
        tare.setId(UUID.randomUUID().toString());
        tare.setFolderNo(folder);
        tare.setTareNo(ThreadLocalRandom.current().nextInt(1, 1000000));
        bean(TareService.class).create(tare);

        // Five contents with indexes 0 to 4 give five logs in content order, which the indexes
        // below rely on.
        List<TaskTransLog> logs = run(trans(TransTypeEnum.SEND, "RUNNING_MESSAGE", 0, null, null, scale),
                content(1, "STORE_INFO", folder, null), content(2, "PASSWORD", -666, null),
                content(3, "DEVICE_CONFIG", folder, null), content(4, "TARE", folder, null));

        assertEquals(5, logs.size());
        assertTrue(dump(logs.get(4), "UPDATE_Tare_store0.xml").contains("<id>" + tare.getTareNo() + "</id>"));
        String config = dump(logs.get(3), "UPDATE_ConfigValue_" + scale.getId() + ".xml");
        assertTrue(config.contains("Region.Europe") && !config.contains("Region.Asia"));
        assertTrue(dump(logs.get(0), "UPDATE_DisplayEngineTickers_store0.xml").contains(text));
        assertTrue(dump(logs.get(0), "UPDATE_DisplayEngineSettings_store0.xml").contains("TickerSpeed"));
        // split(...).length - 1 counts the occurrences. For example, "x<storeInfo y" splits into
        // two parts, which gives one.
        assertEquals(1, dump(logs.get(1), "UPDATE_StoreInfo_" + scale.getId() + ".xml")
                .split("<storeInfo").length - 1);
        // The password file must contain a six-digit password; (?s) lets .* cross line breaks.
        assertTrue(dump(logs.get(2), "UPDATE_Password_" + scale.getId() + ".xml")
                .matches("(?s).*<passwordContent>\\d{6}</passwordContent>.*"));
        // Deleting the running message writes a Commands file per scale instead of an UPDATE file.
        TaskTransLog cleared = single(run(trans(TransTypeEnum.DELETE, "RUNNING_MESSAGE", 0, null,
                null, scale)));
        assertTrue(dump(cleared, "Commands_" + scale.getId() + ".xml").contains("DisplayEngineSettings"));
    }

    @Test
    void aRangeOrSelectedDeleteWithANonNumberDeletesNoRecordItDoesNotName() throws Exception {
        Scale scale = scale(true, true, "0019", "127.0.0.1");
        // Each BY_RANGE delete starts with the non-number "x". Retry is on, so run expects FAILED;
        // the first log must report NO_DATA.
        for (String dataType : Arrays.asList("HEADING_FOOT", "TENDER", "SPECIAL_PRICE")) {
            TaskTransmission range = trans(TransTypeEnum.DELETE, dataType, 0, null, "x-9", scale);
            range.setDataSelectType(DataSelectTypeEnum.BY_RANGE.value());
            range.setCanRetry(OnOffEnum.ON.value());
            assertEquals(TaskResultDetailEnum.NO_DATA.value(), run(range).get(0).getResultDetail());
        }
        // Three entries separated by ';': only "0,7" is all numbers, so exactly one tender is
        // deleted and the entries with "x" are skipped.
        TaskTransmission selected = trans(TransTypeEnum.DELETE, "TENDER", 0, null, "0,7;0,x;x,8", scale);
        selected.setDataSelectType(DataSelectTypeEnum.BY_NATURAL_ID.value());
        // A SPECIAL_PRICE content is added to the same transmission, and its dump must also name
        // exactly one record.
        List<TaskTransLog> logs = run(selected, content(1, "SPECIAL_PRICE", 0, null));
        assertEquals(1, dump(logs.get(0), "DELETE_Tender_" + scale.getId() + ".xml")
                .split("<tender>").length - 1);
        assertEquals(1, dump(logs.get(1), "DELETE_SpecialPrice_" + scale.getId() + ".xml")
                .split("<specialPrice>").length - 1);
    }

    @Test
    void aRunNowOrderedByAnUnknownUserIsSentAndLoggedUnderItsId() throws Exception {
        Scale scale = scale(true, true, "0019", "127.0.0.1");
        plu();
        // The run-now is ordered by a user id that matches no user. The log operator must then
        // read "Scheduled(gone)".
        runBy = "gone";
        try {
            TaskTransLog log = single(run(trans(TransTypeEnum.SEND, "PLU", 0, null, null, scale)));
            assertEquals("Scheduled(gone)", log.getOperator());
        } finally {
            runBy = "test";
        }
    }

    @Test
    void labelFilesAndKeyboardImagesAreSentAsFiles() throws Exception {
        Path labels = Files.createTempDirectory("labels");
        // Only the .xml file of the label folder may be sent; b.txt is there to be left out.
        Files.write(labels.resolve("a.xml"), "<label/>".getBytes(StandardCharsets.UTF_8));
        Files.write(labels.resolve("b.txt"), "not a label".getBytes(StandardCharsets.UTF_8));
        PskKey key = new PskKey();
        key.setId(UUID.randomUUID().toString());
        // A PLU key with destination 4711 is sent as an image named 4711.png, while the page image
        // keeps its own name.
        key.setKeyType(PskKeyTypeEnum.PLU.value());
        key.setKeyDest("4711");
        key.setImageName("apple.png");
        key.setImageBytes(new byte[] {7});
        PskPage page = new PskPage();
        page.setId(UUID.randomUUID().toString());
        page.setImageName("page-" + page.getId() + ".bmp");
        page.setImageBytes(new byte[] {8});
        page.getPskKeys().add(key);
        PskKeyboard keyboard = new PskKeyboard();
        keyboard.setId(UUID.randomUUID().toString());
        keyboard.getPskPages().add(page);
        bean(PskKeyboardService.class).create(keyboard);
        Scale scale = scale(true, true, "0019", "127.0.0.1");

        // For LABEL_FILE, extraInfo is the label folder path. The IMAGE content's extraInfo is the
        // keyboard id.
        List<TaskTransLog> logs = run(trans(TransTypeEnum.SEND, "LABEL_FILE", 0, labels.toString(),
                null, scale), content(1, "IMAGE", 0, keyboard.getId()));

        String labelFiles = dump(logs.get(0), "UPDATE_File_store0.xml");
        assertTrue(labelFiles.contains(labels.resolve("a.xml").toString()));
        assertTrue(!labelFiles.contains("b.txt"));
        String images = dump(logs.get(1), "UPDATE_File_store0.xml");
        // The separator before 4711.png shows the image is sent as a file path ending in that
        // name.
        assertTrue(images.contains(File.separator + "4711.png</name>"));
        assertTrue(images.contains(page.getImageName() + "</name>"));
    }

    @Test
    void deviceNumbersAndServerSettingsGoToEachScaleWhichIsThenNameSynced() throws Exception {
        Scale a = scale(true, true, "0019", "127.0.0.1");
        Scale b = scale(true, true, "0019", "127.0.0.1");

        // The server settings travel as a JSON string in extraInfo. content() escapes its quotes
        // so they stay inside the outer JSON.
        List<TaskTransLog> logs = run(trans(TransTypeEnum.SEND, "REMOTE_DATA_CONFIG", 0,
                "{\"serverIp\":\"10.1.2.3\"}", null, a, b), content(1, "SYNC_SCALE_NO", 0, null));
        TaskTransLog tlog = single(run(trans(TransTypeEnum.SEND, "TRANSACTION_LOG_CONFIG", 0,
                "{\"serverIp\":\"10.4.5.6\"}", null, a, b)));

        assertEquals(2, logs.size());
        for (Scale s : Arrays.asList(a, b)) {
            String remote = dump(logs.get(0), "UPDATE_ConfigValue_" + s.getId() + ".xml");
            // Each scale's file carries its own scale number as well as the shared serverIp value.
            assertTrue(remote.contains("<value>" + s.getScaleNo() + "</value>"));
            assertTrue(remote.contains("<value>10.1.2.3</value>"));
            assertTrue(dump(logs.get(1), "UPDATE_ConfigValue_" + s.getId() + ".xml")
                    .contains("<value>" + s.getScaleName() + "</value>"));
            assertTrue(dump(tlog, "UPDATE_ConfigValue_" + s.getId() + ".xml")
                    .contains("<value>10.4.5.6</value>"));
            // The SYNC_SCALE_NO content sends each scale's name and leaves the scale's name sync
            // flag ON.
            assertEquals(ON, (int) bean(ScaleService.class).find(s.getId()).getIsNameSync());
        }
    }

    /**
     * The PLU numbers of those given that a retrieve from the scale writes, with their names, to a
     * new folder.
     */
    private static List<Integer> retrieve(Scale scale, Integer... pluNos) throws Exception {
        // Retrieving into a new random folder keeps PLUs already saved elsewhere out of the
        // result.
        int folder = ThreadLocalRandom.current().nextInt(1000, 1000000);
        single(run(trans(TransTypeEnum.RETRIEVE, "PLU", folder, null, null, scale)));
        // Keeps only PLUs named "Apple <number>" whose number is among those given, drops repeats
        // and sorts them, so the order of the scale's records does not matter.
        return bean(PluService.class).list(new CommonFilter().addExact("folderNo", folder), null)
                .stream().filter(p -> ("Apple " + p.getPluNo()).equals(p.getNameTextA()))
                .map(Plu::getPluNo).filter(Arrays.asList(pluNos)::contains).distinct().sorted()
                .collect(Collectors.toList());
    }

    /** A new PLU of folder 0, store 0 and department 1 named "Apple <number>"; its number. */
    private static int plu() {
        // nextInt excludes the upper bound, so numbers run from 100000 to 899998. Even plus 1000
        // they stay at six digits.
        return plu(ThreadLocalRandom.current().nextInt(100000, 899999));
    }

    private static int plu(int pluNo) {
        Plu plu = new Plu();
        plu.setFolderNo(0);
        plu.setStoreNo(0);
        plu.setDeptNo(1);
        plu.setPluNo(pluNo);
        plu.setNameTextA("Apple " + plu.getPluNo());
        plu.setIsEnabled(OnOffEnum.ON.value());
        plu.setmDatetime(new Date());
        bean(PluService.class).create(plu);
        return plu.getPluNo();
    }

    /** An enabled scale of folder 0 and store 0 whose status the monitor leaves alone. */
    private static Scale scale(boolean online, boolean transmit, String subType, String ip) {
        Scale s = new Scale();
        s.setId(UUID.randomUUID().toString());
        s.setFolderNo(0);
        s.setStoreNo(0);
        // The scale number is random in 1 to 999999, and the name "Scale <number>" is built from
        // it.
        s.setScaleNo(ThreadLocalRandom.current().nextInt(1, 1000000));
        s.setScaleName("Scale " + s.getScaleNo());
        s.setScaleIp(ip);
        // The scale type is looked up by id "bPlus"; the sub type is a preset keyboard type looked
        // up by the given code.
        s.setScaleType(bean(ScaleTypeService.class).find("bPlus"));
        s.setSubType(bean(PskKeyboardTypeService.class).find(subType));
        s.setIsEnabled(OnOffEnum.ON.value());
        s.setDeleteFlag(OnOffEnum.OFF.value());
        s.setIsTransmit(transmit ? OnOffEnum.ON.value() : OnOffEnum.OFF.value());
        s.setMonitorFlag(OnOffEnum.OFF.value());
        s.setOnlineStatus(online ? ScaleOnlineStatusEnum.ONLINE.value()
                : ScaleOnlineStatusEnum.OFFLINE.value());
        bean(ScaleService.class).create(s);
        return s;
    }

    /** A transmission of all the data of one content to the scales (by id). */
    private static TaskTransmission trans(TransTypeEnum type, String dataType, int folderNo,
            String extraInfo, String contentData, Scale... scales) {
        TaskTransmission t = new TaskTransmission();
        t.setId(UUID.randomUUID().toString());
        t.setTransType(type.value());
        // Every transmission starts with content index 0, selection ALL, scales chosen by
        // comma-joined ids, and clear, per-department, per-category, retry and disable flags all
        // off. Tests change what they need before run().
        t.setContentInfo(content(0, dataType, folderNo, extraInfo));
        t.setDataSelectType(DataSelectTypeEnum.ALL.value());
        t.setContentData(contentData);
        t.setScaleSelectType(ScaleSelectTypeEnum.BY_ID.value());
        t.setScales(Arrays.stream(scales).map(Scale::getId).collect(Collectors.joining(",")));
        t.setIsClear(OnOffEnum.OFF.value());
        t.setIsByDept(OnOffEnum.OFF.value());
        t.setIsByCategory(OnOffEnum.OFF.value());
        t.setCanRetry(OnOffEnum.OFF.value());
        t.setIsDisableFailed(OnOffEnum.OFF.value());
        return t;
    }

    private static String content(int index, String dataType, int folderNo, String extraInfo) {
        // Backslashes are escaped before quotes so the added escapes are not doubled. For example,
        // {"serverIp":"x"} becomes "{\"serverIp\":\"x\"}" inside the JSON.
        return "{\"index\":" + index + ",\"dataType\":\"" + dataType + "\",\"folderNo\":" + folderNo
                + ",\"extraInfo\":" + (extraInfo == null ? "null"
                        : "\"" + extraInfo.replace("\\", "\\\\").replace("\"", "\\\"") + "\"") + "}";
    }

    /**
     * Runs the transmission (with more contents after its first) as a group task until it
     * finishes; returns its logs in order.
     */
    private static List<TaskTransLog> run(TaskTransmission t, String... moreContents)
            throws Exception {
        // The group task takes the transmission's retry flag and is saved before the transmission
        // is linked to it.
        Task task = groupTask("[{\"subTaskIndex\":0,\"taskType\":\"SCALE_TRANSMISSION\",\"id\":\""
                + t.getId() + "\"}]");
        task.setCanRetry(t.getCanRetry());
        bean(TaskService.class).update(task);
        t.setTask(task);
        // The content must be wrapped into a JSON array before create(), because the saved record
        // is what the run reads.
        if (moreContents.length > 0) {
            t.setContentInfo("[" + t.getContentInfo() + "," + String.join(",", moreContents) + "]");
        } else {
            t.setContentInfo("[" + t.getContentInfo() + "]");
        }
        bean(TaskTransmissionService.class).create(t);
        // The run-now message names the group task type and the user in runBy.
        runNow(task.getId(), "GROUP_TASK", runBy);
        TaskExec exec = awaitFinished(task.getId(), 60);
        // Logs are read by task id and ordered by bDatetime, which gives the order in which
        // contents and retries ran.
        List<TaskTransLog> logs = bean(TaskTransLogService.class).list(
                new CommonFilter().addExact("task.id", task.getId()),
                Collections.singletonList(new OrderByDto("bDatetime", false)));
        // The expected result depends only on the retry flag: FAILED when it is on, SUCCESSFUL
        // otherwise. A test that turns retry on must therefore expect a failure.
        assertEquals(OnOffEnum.ON.value().equals(t.getCanRetry()) ? FAILED : OK, (int) exec.getResult());
        return logs;
    }

    /** The only log, which succeeded. */
    private static TaskTransLog single(List<TaskTransLog> logs) {
        assertEquals(1, logs.size());
        assertEquals(OK, (int) logs.get(0).getResult());
        return logs.get(0);
    }

    /** The log's details by scale id, all with the result unless it is null. */
    private static Map<String, TaskTransLogDetail> details(TaskTransLog log, Integer result) {
        // LinkedHashMap keeps the listing order. If a scale had two details, the later one would
        // replace the earlier.
        Map<String, TaskTransLogDetail> details = new LinkedHashMap<>();
        for (TaskTransLogDetail d : bean(TaskTransLogDetailService.class).list(
                new CommonFilter().addExact("taskTransLog.id", log.getId()), null)) {
            if (result != null) {
                assertEquals(result, d.getResult());
            }
            details.put(d.getScale().getId(), d);
        }
        return details;
    }

    /** A file the transmission wrote for the middleware. */
    private static String dump(TaskTransLog log, String file) throws Exception {
        return new String(Files.readAllBytes(Paths.get(System.getProperty("user.dir"), "xmldump",
                log.getId(), "Input", file)), StandardCharsets.UTF_8);
    }
}
