/*
 * Builds the scale report for the export task a request names and sends it to that task's
 * destination. The destination path gets "/Scale.xls" appended unless it already names an Excel
 * file. ScaleContentExport writes the workbook at the staging path ExportFiles.stage returns for
 * that destination, and progress is reported at 50. ExportFiles.deliver then sends the file using
 * the task's URL type, login and transfer mode. The local file is removed every time, and
 * ExportFiles.finish reports the outcome.
 */
package com.mt.mtstar.exportor;

import com.mt.mtstar.common.constant.TaskResultDetailEnum;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.business.ExportorParamBean;
import com.mt.mtstar.domain.entity.TaskScaleReportExport;
import com.mt.mtstar.scaleonlinereport.ScaleContentExport;
import com.mt.mtstar.service.task.TaskScaleReportExportService;

import java.io.File;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * The scale list a console requests: the scale report workbook (ScaleContentExport) delivered to
 * the destination of the TaskScaleReportExport the request names (a folder gets Scale.xls).
 */
@Component
public class ScaleExportor {
    private static final Logger logger = LoggerFactory.getLogger(ScaleExportor.class);

    @Resource
    private TaskScaleReportExportService taskScaleReportExportService;
    @Resource
    private ScaleContentExport scaleContentExport;
    @Resource
    private JmsSender jmsSender;

    /** Writes and delivers the scale list; false when it could not be. */
    public boolean export(ExportorParamBean param) {
        boolean ok = false;
        // Any failure before delivery is reported with this detail, including a task id that finds
        // nothing: find returns null, so reading the path throws.
        Integer detail = TaskResultDetailEnum.UNKNOWN_ERROR_TYPE.value();
        File file = null;
        try {
            TaskScaleReportExport task =
                    taskScaleReportExportService.find(param.getId());
            String dest = task.getDestDatafilePath();
            if (!ExportFiles.isExcel(dest)) {
                dest = dest + "/Scale.xls";
            }
            file = new File(scaleContentExport.getExcelContent(ExportFiles.stage(dest, "xls").getPath()));
            ExportFiles.progress(jmsSender, param, 50);
            // Set only once the workbook exists, so a failed delivery is reported as a write
            // error.
            detail = TaskResultDetailEnum.EXPORT_FTP_WRITE_ERROR.value();
            ok = ExportFiles.deliver(file, task.getDestDatafileUrlType(), dest,
                    task.getRemoteLoginName(), task.getRemoteLoginPwd(), task.getRemoteTransMode());
        } catch (Exception e) {
            logger.error("Exception while exporting the scales for " + param.getId(), e);
        } finally {
            // deleteQuietly accepts null, which covers a failure before the file was created.
            FileUtils.deleteQuietly(file);
        }
        return ExportFiles.finish(jmsSender, param, ok, detail);
    }
}
