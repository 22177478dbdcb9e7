package com.mt.mtstar.task.batchwriter;

import com.mt.mtstar.domain.entity.PskKeyboard;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.PresetKey;
import com.mt.mtstar.service.ScaleDataService;
import com.mt.mtstar.service.basicdata.PskKeyboardService;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

/** Writes preset keyboards (PRESETKEY) through the keyboard service. */
public class PresetKeyBatchWriter extends AbstractGenericBatchWriter<PskKeyboard, PresetKey> {
    @Resource
    private PskKeyboardService pskKeyboardService;

    @Override
    protected ScaleDataService<PskKeyboard, String, PresetKey> getDataService() {
        return pskKeyboardService;
    }

    @Override
    public int convertFromProxy(Data data, Date version, int folderNo, int isolatedFolderNo,
            List<Object> retrieveArgs) {
        setEntityWrapperList(pskKeyboardService.convertFromProxy(data, version, folderNo,
                isolatedFolderNo, retrieveArgs));
        return getEntityWrapperList().size();
    }
}
