package com.mt.mtstar.task.group.importer;

import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.jms.ImportStatusBean;
import com.mt.mtstar.domain.jms.TaskExecBean;

import java.io.File;

import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.monitor.FileAlterationListenerAdaptor;

/**
 * Reports the parse progress while the engine writes its data files: the share of the expected
 * number of files that exist, as the import status of a manual run or within the first 40 % of a
 * scheduled run's progress.
 */
public class XmlListener extends FileAlterationListenerAdaptor {
    private final String taskId;
    private final int xmlCount;
    private final JmsSender jmsSender;
    private final File destDir;
    private final IOFileFilter filter;
    private final TaskExecBean taskExecBean;

    public XmlListener(String taskId, int xmlCount, JmsSender jmsSender, File destDir,
            IOFileFilter filter, TaskExecBean taskExecBean) {
        this.taskId = taskId;
        this.xmlCount = xmlCount;
        this.jmsSender = jmsSender;
        this.destDir = destDir;
        this.filter = filter;
        this.taskExecBean = taskExecBean;
    }

    @Override
    public void onFileCreate(File file) {
        // The IOFileFilter cast picks the FileFilter overload of listFiles. All matching files are
        // counted on every event, so a missed create event does not leave the count behind.
        // listFiles gives null when destDir cannot be read, which counts as 0.
        File[] files = destDir.listFiles((java.io.FileFilter) filter);
        // Multiplying before dividing keeps integer precision: 3 of 8 files gives 300 / 8 = 37.
        // The cap of 99 keeps a full count from reporting the parse as done. Math.max guards an
        // xmlCount of 0.
        int progress = Math.min(99, (files == null ? 0 : files.length) * 100 / Math.max(1, xmlCount));
        if (taskExecBean == null) {
            ImportStatusBean statusBean = new ImportStatusBean();
            statusBean.setId(taskId);
            statusBean.setParseProgress(progress);
            jmsSender.sendImportUpdated(statusBean);
        } else {
            // The parse percentage is scaled to its share of the whole run. If PARSE_PERCENT is
            // 40, a parse progress of 50 becomes 20.
            taskExecBean.setProgress(progress * ImporterSubTask.PARSE_PERCENT / 100);
            jmsSender.sendTaskExecUpdated(taskExecBean);
        }
    }
}
