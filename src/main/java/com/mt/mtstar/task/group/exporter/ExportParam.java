/*
 * Gathers what an export run needs from a TaskExport record and its execution bean, computing
 * everything once in the constructor. The constructor derives the ArchOne flag, a fresh UUID-named
 * destination file in the export directory and the fixed config file path. By parsing the JSON
 * content list, it also builds comma-joined data type strings and a map from import type to
 * content entry. ExportFileGeneratorImpl later reads the destination path, ArchOne flag and scale
 * key types to build the MTImport config; the setters replace single fields and never recompute
 * derived values.
 */
package com.mt.mtstar.task.group.exporter;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.mt.mtstar.common.constant.DataTypeEnum;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.util.CheckUtils;
import com.mt.mtstar.domain.business.ImportExportContentInfoDto;
import com.mt.mtstar.domain.business.SubTaskResultDto;
import com.mt.mtstar.domain.entity.TaskExport;
import com.mt.mtstar.domain.jms.TaskExecBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;
import org.springframework.util.StringUtils;

/**
 * This class is a wrapper to encapsulating some necessary parameters, which will be used for data export.
 */
public class ExportParam {

    /**
     * True only when the task's isToArchone value equals the ON value.
     */
    private boolean isToArchOne;

    private String templateFilePath;

    private String scaleType;

    /**
     * A generated path, not the one stored on the task; only the task path's extension is carried
     * over.
     */
    private String destDatafilePath;

    private String configFilePath;

    /**
     * Keyed by import type; when two entries share a type, the later one replaces the earlier
     * here, while both still appear in the joined strings.
     */
    private Map<String, ImportExportContentInfoDto> dataTypeFolderMap = new HashMap<String, ImportExportContentInfoDto>();

    private String exportDataType;

    /**
     * Every scale key type in content order, comma-joined with no trailing comma.
     */
    private String scaleKeyDataType;

    /**
     * Scale key types other than device config and preset key.
     */
    private String scaleKeyDataTypeWithoutConfigValue;

    /**
     * Only the device config and preset key scale key types.
     */
    private String scaleKeyDataTypeConfigValue;

    /**
     * Set once any entry is device config or preset key; stays false for an empty content list.
     */
    private boolean isExportConfigValue;

    private String taskId;

    private TaskExport taskExport;

    private TaskExecBean taskExecBean;

    private SubTaskResultDto subTaskResult;

    private String exportResultDetail;

    /**
     * Throws if contentInfo is not a parsable JSON list; taskExport and its task must be non-null,
     * while taskExecBean may be null.
     */
    public ExportParam(TaskExport taskExport, TaskExecBean taskExecBean)
            throws Exception {
        this.taskExport = taskExport;
        this.taskExecBean = taskExecBean;

        isToArchOne = OnOffEnum.ON.value().equals(taskExport.getIsToArchone());
        templateFilePath = CheckUtils.checkString(taskExport
                .getTemplateFilePath());
        scaleType = taskExport.getScaleType();
        String extension = FilenameUtils.getExtension(taskExport
                .getDestDatafilePath());

        // For example, a task path of out/items.csv yields .csv, and one without an extension
        // yields a bare UUID file name.
        String extensionSuffix = "";
        if (!StringUtils.isEmpty(extension)) {
            extensionSuffix = "." + extension;
        }

        // A new random UUID per instance gives each export its own data file name.
        destDatafilePath = ExporterSubTask.EXPORT_DIR_PATH + File.separator
                + UUID.randomUUID().toString() + extensionSuffix;
        // Every export uses the same config file name in the export directory.
        configFilePath = ExporterSubTask.EXPORT_DIR_PATH + "MTExportConfig.xml";

        ObjectMapper jsonMapper = new ObjectMapper();
        // JSON property names match regardless of case, and unknown properties are skipped, so
        // extra fields in contentInfo do not fail the parse.
        jsonMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES,
                true);
        jsonMapper.configure(
                DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        TypeFactory typeFactory = jsonMapper.getTypeFactory();
        List<ImportExportContentInfoDto> contentList;
        contentList = jsonMapper.readValue(taskExport.getContentInfo(),
                typeFactory.constructCollectionType(
                        ArrayList.class,
                        ImportExportContentInfoDto.class));


        StringBuilder scaleKeyDataTypeBuilder = new StringBuilder();
        StringBuilder scaleKeyDataTypeWithoutConfigValueBuilder = new StringBuilder();
        StringBuilder scaleKeyDataTypeConfigValueBuilder = new StringBuilder();
        StringBuilder exportDataTypeBuilder = new StringBuilder();

        // Example: entries (import type a, key x) and (import type b, key y), where y is
        // DEVICE_CONFIG's key type, give scaleKeyDataType x,y, without-config x, config y,
        // exportDataType a,b and isExportConfigValue true.
        for (ImportExportContentInfoDto importContentInfoDto : contentList) {
            scaleKeyDataTypeBuilder.append(importContentInfoDto.getImportScaleKeyType()).append(
                    ",");
            exportDataTypeBuilder.append(importContentInfoDto.getImportType()).append(
                    ",");
            dataTypeFolderMap.put(importContentInfoDto.getImportType(),
                    importContentInfoDto);

            /*
			 * device config and preset key data are collected as config values
			 */
            if (DataTypeEnum.DEVICE_CONFIG.scaleKeyType().equals(
                    importContentInfoDto.getImportScaleKeyType()) || DataTypeEnum.PRESETKEY.scaleKeyType().equals(
                    importContentInfoDto.getImportScaleKeyType())) {
                isExportConfigValue = true;
                scaleKeyDataTypeConfigValueBuilder.append(importContentInfoDto.getImportScaleKeyType()).append(
                        ",");
            } else {
                scaleKeyDataTypeWithoutConfigValueBuilder.append(importContentInfoDto.getImportScaleKeyType()).append(
                        ",");
            }
        }

        // Each builder has a comma after every entry, so dropping the last character leaves a
        // clean list; an empty content list leaves all four strings empty.
        if (scaleKeyDataTypeBuilder.length() > 0) {
            scaleKeyDataTypeBuilder.deleteCharAt(scaleKeyDataTypeBuilder
                    .length() - 1);
        }
        this.scaleKeyDataType = scaleKeyDataTypeBuilder.toString();

        if (scaleKeyDataTypeWithoutConfigValueBuilder.length() > 0) {
            scaleKeyDataTypeWithoutConfigValueBuilder.deleteCharAt(scaleKeyDataTypeWithoutConfigValueBuilder
                    .length() - 1);
        }
        this.scaleKeyDataTypeWithoutConfigValue = scaleKeyDataTypeWithoutConfigValueBuilder.toString();

        if (scaleKeyDataTypeConfigValueBuilder.length() > 0) {
            scaleKeyDataTypeConfigValueBuilder.deleteCharAt(scaleKeyDataTypeConfigValueBuilder
                    .length() - 1);
        }
        this.scaleKeyDataTypeConfigValue = scaleKeyDataTypeConfigValueBuilder.toString();

        if (exportDataTypeBuilder.length() > 0) {
            exportDataTypeBuilder.deleteCharAt(exportDataTypeBuilder
                    .length() - 1);
        }
        this.exportDataType = exportDataTypeBuilder.toString();

        // A null task here makes the constructor throw NullPointerException.
        this.taskId = taskExport.getTask().getId();

        // The execution bean's subtask detail records the joined import types.
        if (taskExecBean != null) {
            taskExecBean.setSubTaskDetail(exportDataType);
        }
    }

    public boolean isToArchOne() {
        return isToArchOne;
    }

    public void setToArchOne(boolean isToArchOne) {
        this.isToArchOne = isToArchOne;
    }

    public String getConfigFilePath() {
        return configFilePath;
    }

    public void setConfigFilePath(String configFilePath) {
        this.configFilePath = configFilePath;
    }

    public String getTemplateFilePath() {
        return templateFilePath;
    }

    public void setTemplateFilePath(String templateFilePath) {
        this.templateFilePath = templateFilePath;
    }

    public String getScaleType() {
        return scaleType;
    }

    public void setScaleType(String scaleType) {
        this.scaleType = scaleType;
    }

    public Map<String, ImportExportContentInfoDto> getDataTypeFolderMap() {
        return dataTypeFolderMap;
    }

    public void setDataTypeFolderMap(
            Map<String, ImportExportContentInfoDto> dataTypeFolderMap) {
        this.dataTypeFolderMap = dataTypeFolderMap;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public TaskExport getTaskExport() {
        return taskExport;
    }

    public void setTaskExport(TaskExport taskExport) {
        this.taskExport = taskExport;
    }

    public TaskExecBean getTaskExecBean() {
        return taskExecBean;
    }

    public void setTaskExecBean(TaskExecBean taskExecBean) {
        this.taskExecBean = taskExecBean;
    }

    public String getExportDataType() {
        return exportDataType;
    }

    /**
     * Changes only this field; the value already given to taskExecBean and the keys of the folder
     * map are not updated.
     */
    public void setExportDataType(String exportDataType) {
        this.exportDataType = exportDataType;
    }

    public String getScaleKeyDataType() {
        return scaleKeyDataType;
    }

    public void setScaleKeyDataType(String scaleKeyDataType) {
        this.scaleKeyDataType = scaleKeyDataType;
    }

    public String getDestDatafilePath() {
        return destDatafilePath;
    }

    /**
     * ExportFileGeneratorImpl splits this into folder and name, or for ArchOne uses it whole as
     * the output folder.
     */
    public void setDestDatafilePath(String destDatafilePath) {
        this.destDatafilePath = destDatafilePath;
    }

    public SubTaskResultDto getSubTaskResult() {
        return subTaskResult;
    }

    public void setSubTaskResult(SubTaskResultDto subTaskResult) {
        this.subTaskResult = subTaskResult;
    }

    public String getExportResultDetail() {
        return exportResultDetail;
    }

    public void setExportResultDetail(String exportResultDetail) {
        this.exportResultDetail = exportResultDetail;
    }

    public String getScaleKeyDataTypeWithoutConfigValue() {
        return scaleKeyDataTypeWithoutConfigValue;
    }

    public void setScaleKeyDataTypeWithoutConfigValue(
            String scaleKeyDataTypeWithoutConfigValue) {
        this.scaleKeyDataTypeWithoutConfigValue = scaleKeyDataTypeWithoutConfigValue;
    }

    public String getScaleKeyDataTypeConfigValue() {
        return scaleKeyDataTypeConfigValue;
    }

    public void setScaleKeyDataTypeConfigValue(String scaleKeyDataTypeConfigValue) {
        this.scaleKeyDataTypeConfigValue = scaleKeyDataTypeConfigValue;
    }

    public boolean isExportConfigValue() {
        return isExportConfigValue;
    }

    /**
     * Leaves the joined scale key strings as the constructor computed them.
     */
    public void setExportConfigValue(boolean isExportConfigValue) {
        this.isExportConfigValue = isExportConfigValue;
    }
}
