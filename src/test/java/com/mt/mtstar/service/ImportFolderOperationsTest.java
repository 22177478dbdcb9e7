/*
 * Runs one ET import against the database. Three ETs (1, 2 and 4) are created in a clock-based
 * folder, the proxy data carries ETs 1 and 3, and a staged record asks for ET 2 to be deleted. The
 * writer's steps are called one after another, each count is asserted, and the test then checks
 * that the folder holds 1, 3 and 4, with ET 1 changed in its existing row. The folder is emptied
 * in finally, even when an assertion fails.
 */
package com.mt.mtstar.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mt.mtstar.common.constant.DataTypeEnum;
import com.mt.mtstar.domain.entity.Et;
import com.mt.mtstar.domain.entity.ImportTransType;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.ETText;
import com.mt.mtstar.domain.scaleproxy.ExtraText;
import com.mt.mtstar.domain.scaleproxy.converter.EntityWrapperBean;
import com.mt.mtstar.service.basicdata.EtService;
import com.mt.mtstar.service.system.ImportTransTypeService;
import com.mt.mtstar.task.TaskServerTestBase;
import com.mt.mtstar.task.batchwriter.EtBatchWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.util.StringUtils;

/**
 * The data-folder operations of an import write, called in ImportWriteManagerImpl's order through
 * the ET batch writer: staging in -999 (records) and -998 (deletions), then into the folder.
 */
class ImportFolderOperationsTest extends TaskServerTestBase {

    private final EtService etService = bean(EtService.class);

    @Test
    void importReplacesDeletesAndMergesByKey() {
        ImportTransType type = bean(ImportTransTypeService.class).find(DataTypeEnum.ET.value());
        String table = type.getTableName();
        List<String> keys = Arrays.asList(StringUtils.commaDelimitedListToStringArray(type.getPkFields()));
        // A folder number taken from the clock: a nanoTime ending in 04217 gives 104217, so each
        // run most likely works in a folder of its own.
        int folder = 100000 + (int) (System.nanoTime() % 100000);
        // createBean gives a new writer with its dependencies injected, so no state is shared with
        // other writers in the context.
        EtBatchWriter writer = context.getAutowireCapableBeanFactory().createBean(EtBatchWriter.class);
        try {
            String keptId = create(et(folder, 1, "old 1")).getId();
            create(et(folder, 2, "old 2"));
            create(et(folder, 4, "old 4"));
            Data data = new Data();
            data.getExtraText().add(extraText(1, "new 1"));
            data.getExtraText().add(extraText(3, "new 3"));
            Date now = new Date();
            // Converting the two ExtraText entries must report 2.
            assertEquals(2, writer.convertFromProxy(data, now, -999, -998, new ArrayList<>()));
            // A record asking for the deletion of ET 2, as a converter stages it.
            EntityWrapperBean<Et> deletion = new EntityWrapperBean<>();
            // Built in staging folder -998 with no text; the wrapper's id is also used as the
            // entity's id.
            deletion.setEntity(et(-998, 2, null));
            deletion.setId(UUID.randomUUID().toString());
            deletion.getEntity().setId(deletion.getId());
            deletion.setDeleted(true);
            writer.getEntityWrapperList().add(deletion);

            // Both staging folders are cleared before batchCreate, so staged rows from earlier
            // runs do not join this batch.
            writer.deleteByFolder(-999, null);
            writer.deleteByFolder(-998, null);
            assertEquals(2, writer.batchCreate());
            assertEquals("1,2", writer.deleteIntersectedByFolder(table, keys, -998, folder));
            writer.changeIsolatedFolderNo(-999, folder);
            writer.mergeFieldsByFolder(table, keys, -999, folder);
            assertEquals(2, writer.getRealUpdateCount(folder, table, now, 0));

            List<Et> ets = etService.list(new CommonFilter().addExact("folderNo", folder), null);
            // Sorted by ET number, so the checks below do not depend on the order the service
            // returns.
            ets.sort(Comparator.comparing(Et::getEtNo));
            assertEquals(Arrays.asList(1, 3, 4), Arrays.asList(ets.get(0).getEtNo(),
                    ets.get(1).getEtNo(), ets.get(2).getEtNo()));
            // ET 1 keeps its row and the columns the record did not carry; the record's text wins.
            assertEquals(keptId, ets.get(0).getId());
            assertEquals("new 1", ets.get(0).getTextA());
            assertEquals(7, ets.get(0).getFontSizeA());
            assertEquals("new 3", ets.get(1).getTextA());
            // ET 4 was neither in the data nor marked for deletion, so its old text remains.
            assertEquals("old 4", ets.get(2).getTextA());
        } finally {
            etService.deleteByFolder(folder);
        }
    }

    private Et create(Et et) {
        etService.create(et);
        return et;
    }

    /**
     * Every ET built here has store 1 and font size 7; the folder, ET number and text are the only
     * values that vary.
     */
    private static Et et(int folderNo, int etNo, String text) {
        Et et = new Et();
        et.setFolderNo(folderNo);
        et.setStoreNo(1);
        et.setEtNo(etNo);
        et.setTextA(text);
        et.setFontSizeA(7);
        return et;
    }

    /**
     * Matches et(): store "1" as a string and one text line at index 0 holding the text.
     */
    private static ExtraText extraText(int etNo, String text) {
        ExtraText extraText = new ExtraText();
        extraText.setID(etNo);
        extraText.setLocalStoreID("1");
        extraText.setETTexts(new ExtraText.ETTexts());
        ETText line = new ETText();
        line.setIndex(0);
        line.setValue(text);
        extraText.getETTexts().getETText().add(line);
        return extraText;
    }
}
