/*
 * Carries the settings for one import write: the requested contents keyed by type, whether
 * existing data is deleted first, whether only differences are imported, the task identifiers and
 * execution bean, and the connection settings for an import adaptor database. It holds only fields
 * with getters and setters and contains no logic.
 */
package com.mt.mtstar.task.group.importer;

import com.mt.mtstar.domain.business.ImportExportContentInfoDto;
import com.mt.mtstar.domain.business.ImportInfoDto;
import com.mt.mtstar.domain.jms.TaskExecBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImportWriteParam {
	/**
	 * Starts empty and is replaced as a whole by the setter; the getter returns this same map, so
	 * callers can add entries in place.
	 */
	private Map<String, ImportExportContentInfoDto> importTypeFolderMap = new HashMap<>();

	/** 导入时是否删除原有数据 */
	private boolean isDeleteAllBeforeSave;

	/** 导入内容信息 */
	private List<ImportInfoDto> importInfoList = new ArrayList<>();

	private String taskId;

	private TaskExecBean taskExecBean;
	
	/**
	 * Like isDeleteAllBeforeSave, defaults to false when never set.
	 */
	private boolean isImportDiff;
	
	private String taskImportId;

    /**
     * Module name plus the driver, URL, user and password for the adaptor's database connection,
     * all null until set; nothing here checks that they are set together.
     */
    private String importAdaptorModule;
    private String adaptorDatabaseDriver;
    private String adaptorDatabaseUrl;
    private String adaptorDatabaseUser;
    private String adaptorDatabasePassword;

	/**
	 * @return the importTypeFolderMap
	 */
	public Map<String, ImportExportContentInfoDto> getImportTypeFolderMap() {
		return importTypeFolderMap;
	}

	/**
	 * @param importTypeFolderMap
	 *            the importTypeFolderMap to set
	 */
	public void setImportTypeFolderMap(Map<String, ImportExportContentInfoDto> importTypeFolderMap) {
		this.importTypeFolderMap = importTypeFolderMap;
	}

	public boolean isDeleteAllBeforeSave() {
		return isDeleteAllBeforeSave;
	}

	public void setDeleteAllBeforeSave(boolean isDeleteAllBeforeSave) {
		this.isDeleteAllBeforeSave = isDeleteAllBeforeSave;
	}

	/**
	 * Starts as an empty list, so this returns null only if null was passed to the setter.
	 */
	public List<ImportInfoDto> getImportInfoList() {
		return importInfoList;
	}

	public void setImportInfoList(List<ImportInfoDto> importInfoList) {
		this.importInfoList = importInfoList;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public TaskExecBean getTaskExecBean() {
		return taskExecBean;
	}

	public void setTaskExecBean(TaskExecBean taskExecBean) {
		this.taskExecBean = taskExecBean;
	}

	public boolean isImportDiff() {
		return isImportDiff;
	}

	public void setImportDiff(boolean isImportDiff) {
		this.isImportDiff = isImportDiff;
	}

	public String getTaskImportId() {
		return taskImportId;
	}

	public void setTaskImportId(String taskImportId) {
		this.taskImportId = taskImportId;
	}

    public String getImportAdaptorModule() {
        return importAdaptorModule;
    }

    public void setImportAdaptorModule(String importAdaptorModule) {
        this.importAdaptorModule = importAdaptorModule;
    }

    public String getAdaptorDatabaseDriver() {
        return adaptorDatabaseDriver;
    }

    public void setAdaptorDatabaseDriver(String adaptorDatabaseDriver) {
        this.adaptorDatabaseDriver = adaptorDatabaseDriver;
    }

    public String getAdaptorDatabaseUrl() {
        return adaptorDatabaseUrl;
    }

    public void setAdaptorDatabaseUrl(String adaptorDatabaseUrl) {
        this.adaptorDatabaseUrl = adaptorDatabaseUrl;
    }

    public String getAdaptorDatabaseUser() {
        return adaptorDatabaseUser;
    }

    public void setAdaptorDatabaseUser(String adaptorDatabaseUser) {
        this.adaptorDatabaseUser = adaptorDatabaseUser;
    }

    public String getAdaptorDatabasePassword() {
        return adaptorDatabasePassword;
    }

    public void setAdaptorDatabasePassword(String adaptorDatabasePassword) {
        this.adaptorDatabasePassword = adaptorDatabasePassword;
    }
}
