/*
 * Reads every store's code and the scales of the default folder, sorted by store number and then
 * scale number. It writes two sheets: one row per scale with its localized online status, and one
 * row per store that has scales with its online and offline counts. Column captions and status
 * texts come from the message source in the configured locale. ExportFiles.write writes the
 * workbook itself.
 */
package com.mt.mtstar.scaleonlinereport;

import com.mt.mtstar.common.constant.ScaleOnlineStatusEnum;
import com.mt.mtstar.common.util.CheckUtils;
import com.mt.mtstar.domain.business.OrderByDto;
import com.mt.mtstar.domain.business.SystemConfigSettings;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.entity.Store;
import com.mt.mtstar.domain.filter.ScaleFilter;
import com.mt.mtstar.exportor.ExportFiles;
import com.mt.mtstar.service.device.ScaleService;
import com.mt.mtstar.service.org.StoreService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.MessageSource;
import org.springframework.stereotype.Component;

/**
 * The scale report: a workbook with the scales of the default folder and their online status
 * (sheet "Scales", by store and scale number) and the online count of each store (sheet "Stores").
 */
@Component
public class ScaleContentExport {

    @Resource
    private ScaleService scaleService;
    @Resource
    private StoreService storeService;
    @Resource
    private MessageSource messageSource;

    /** Writes the report at the path, .xlsx as XSSF and anything else as .xls; returns the path. */
    public String getExcelContent(String filePath) throws Exception {
        Locale locale = SystemConfigSettings.getInstance().getLocale();
        // Maps store number to store code; a store number listed twice keeps the last code, and a
        // scale whose store is missing gets a null code cell.
        Map<Integer, String> storeCodes = new HashMap<>();
        for (Store store : storeService.list(null, null)) {
            storeCodes.put(store.getStoreNo(), store.getStoreCode());
        }
        List<Scale> scales = scaleService.list(ScaleFilter.buildMonitorFromDefaultFolder(),
                Arrays.asList(new OrderByDto("storeNo"), new OrderByDto("scaleNo")));
        List<List<Object>> scaleRows = new ArrayList<>();
        scaleRows.add(captions(locale, "store_no", "store_code", "scale_no", "scale_name", "scale_ip",
                "scale_type", "scale_online_status", "scale_check_datetime"));
        // Insertion order follows the scale order, so the Stores sheet comes out sorted by store
        // number.
        Map<Integer, int[]> counts = new LinkedHashMap<>();
        for (Scale s : scales) {
            scaleRows.add(Arrays.<Object>asList(s.getStoreNo(), storeCodes.get(s.getStoreNo()),
                    s.getScaleNo(), s.getScaleName(), s.getScaleIp(),
                    s.getScaleType() == null ? null : s.getScaleType().getTypeName(),
                    messageSource.getMessage(
                            CheckUtils.checkString(ScaleOnlineStatusEnum.getResouceName(s.getOnlineStatus())),
                            null, locale), s.getCheckDatetime()));
            // Slot 0 counts online scales and slot 1 every other status, null included; e.g. a
            // store with one online, one offline and one unset scale ends as [1, 2].
            int[] count = counts.computeIfAbsent(s.getStoreNo(), k -> new int[2]);
            count[ScaleOnlineStatusEnum.ONLINE.value().equals(s.getOnlineStatus()) ? 0 : 1]++;
        }
        List<List<Object>> storeRows = new ArrayList<>();
        storeRows.add(captions(locale, "store_no", "store_code", "scale_online_count",
                "scale_offline_count"));
        // A store with no default-folder scale gets no row here.
        counts.forEach((storeNo, c) -> storeRows.add(
                Arrays.<Object>asList(storeNo, storeCodes.get(storeNo), c[0], c[1])));
        Map<String, List<List<Object>>> sheets = new LinkedHashMap<>();
        sheets.put("Scales", scaleRows);
        sheets.put("Stores", storeRows);
        // A path that is not already an Excel name gets ".xls" appended, so callers must use the
        // returned path rather than the one they passed in.
        File file = new File(ExportFiles.isExcel(filePath) ? filePath : filePath + ".xls");
        ExportFiles.write(file, sheets);
        return file.getPath();
    }

    private List<Object> captions(Locale locale, String... fields) {
        List<Object> row = new ArrayList<>();
        for (String field : fields) {
            // Captions are looked up as "ui_fields_" plus the field name, e.g.
            // "ui_fields_scale_no".
            row.add(messageSource.getMessage("ui_fields_" + field, null, locale));
        }
        return row;
    }
}
