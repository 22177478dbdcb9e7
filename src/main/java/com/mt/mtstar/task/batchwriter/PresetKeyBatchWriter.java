package com.mt.mtstar.task.batchwriter;

import com.mt.mtstar.domain.entity.PskKeyboard;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.PresetKey;
import com.mt.mtstar.domain.scaleproxy.converter.EntityWrapperBean;
import com.mt.mtstar.service.ScaleDataService;
import com.mt.mtstar.service.basicdata.PskKeyboardService;
import com.mt.mtstar.service.basicdata.PskKeyboardTypeService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

/**
 * Writes preset keyboards (PRESETKEY) through the keyboard service. A keyboard has no folder, so
 * the folder steps do nothing, as for config values and tickets.
 */
public class PresetKeyBatchWriter extends AbstractGenericBatchWriter<PskKeyboard, PresetKey> {
    @Resource
    private PskKeyboardService pskKeyboardService;

    @Resource
    private PskKeyboardTypeService pskKeyboardTypeService;

    @Override
    protected ScaleDataService<PskKeyboard, String, PresetKey> getDataService() {
        return pskKeyboardService;
    }

    /**
     * An import hands [keyboard type id (when one matched), keyboard name]: the pages of all
     * records go into one keyboard whose id is the name and whose type is the type id, else the
     * record's.
     */
    @Override
    public int convertFromProxy(Data data, Date version, int folderNo, int isolatedFolderNo,
            List<Object> retrieveArgs) {
        List<EntityWrapperBean<PskKeyboard>> wrappers = pskKeyboardService.convertFromProxy(data, version,
                folderNo, isolatedFolderNo, retrieveArgs);
        // With no retrieve args, or with nothing converted, the wrappers stay as the service
        // converted them.
        if (!retrieveArgs.isEmpty() && !wrappers.isEmpty()) {
            PskKeyboard keyboard = wrappers.get(0).getEntity();
            // The pages of every record are gathered into the first keyboard. The other wrappers
            // are dropped below.
            for (EntityWrapperBean<PskKeyboard> wrapper : wrappers.subList(1, wrappers.size())) {
                keyboard.getPskPages().addAll(wrapper.getEntity().getPskPages());
            }
            // The last arg is the keyboard name and becomes the id. For example, [T7, Deli] gives
            // id Deli and type T7, and [Deli] gives id Deli with the record's type.
            keyboard.setId(String.valueOf(retrieveArgs.get(retrieveArgs.size() - 1)));
            // The wrapper id must follow the keyboard id.
            wrappers.get(0).setId(keyboard.getId());
            // The first arg is cast to String, so it must be one when two or more args are given.
            if (retrieveArgs.size() > 1) {
                keyboard.setKeyboardType(pskKeyboardTypeService.find((String) retrieveArgs.get(0)));
            }
            // This is a view of the converted list that holds only the merged keyboard.
            wrappers = wrappers.subList(0, 1);
        }
        setEntityWrapperList(wrappers);
        return getEntityWrapperList().size();
    }

    /** Merges the keyboards: an earlier keyboard of the same id is replaced with its pages and keys. */
    @Override
    public int batchCreate() {
        List<PskKeyboard> keyboards = new ArrayList<>();
        for (EntityWrapperBean<PskKeyboard> wrapper : getEntityWrapperList()) {
            keyboards.add(wrapper.getEntity());
        }
        // All keyboards go in one update call. The count returned is the number handed over, not
        // the number of rows written.
        pskKeyboardService.update(keyboards);
        return keyboards.size();
    }

    @Override
    public void deleteByFolder(int folderNo, List<Object> args) {
    }

    @Override
    public String deleteIntersectedByFolder(String table, Collection<String> uniqueFieldList, int sourceFolderNo,
            int destFolderNo) {
        return "";
    }

    @Override
    public void changeIsolatedFolderNo(int sourceFolderNo, int destFolderNo) {
    }

    @Override
    public void mergeFieldsByFolder(String table, Collection<String> uniqueFieldList, int sourceFolderNo,
            int destFolderNo) {
    }

    @Override
    public int getRealUpdateCount(int destFolderNo, String tableName, Date updateDatetime, int originUpdateCount) {
        // Keyboards have no folder rows to recount, so the given count stands.
        return originUpdateCount;
    }
}
