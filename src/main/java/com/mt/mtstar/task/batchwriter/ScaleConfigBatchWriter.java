/*
 * Applies imported advanced scale configuration values as updates to existing values instead of
 * inserting rows. prepareRetrieveArgs supplies the scale attributes that convertFromProxy passes
 * on to the configuration service. batchCreate hands all converted values to the update call. The
 * folder maintenance operations do nothing.
 */
package com.mt.mtstar.task.batchwriter;

import com.mt.mtstar.domain.business.ContentInfoDto;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.entity.ScaleAdvConfigValue;
import com.mt.mtstar.domain.entity.TaskTransLogDetail;
import com.mt.mtstar.domain.scaleproxy.ConfigValue;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.converter.EntityWrapperBean;
import com.mt.mtstar.service.ScaleDataService;
import com.mt.mtstar.service.device.ScaleAdvConfigValueService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

public class ScaleConfigBatchWriter extends AbstractGenericBatchWriter<ScaleAdvConfigValue, ConfigValue>
		implements BatchWriter {

	@Resource
	private ScaleAdvConfigValueService scaleAdvConfigValueService;

	@Override
	protected ScaleDataService<ScaleAdvConfigValue, String, ConfigValue> getDataService() {
		return (ScaleDataService) scaleAdvConfigValueService;
	}

	@Override
	public List<Object> prepareRetrieveArgs(TaskTransLogDetail logDetail, ContentInfoDto currentContent) {
		// The four values are positional: scale type id, region info, lpsTps and open-market chain
		// store, in that order. The log detail must carry a scale that has a scale type.
		List<Object> retrieveArgs = new ArrayList<>();
		Scale scale = logDetail.getScale();
		retrieveArgs.add(scale.getScaleType().getId());
		retrieveArgs.add(scale.getRegionInfo());
		retrieveArgs.add(scale.getLpsTps());
		retrieveArgs.add(scale.getOpenmarketChainstore());
		return retrieveArgs;
	}

	@Override
	public int convertFromProxy(Data data, Date version, int folderNo, int delFolderNo, List<Object> retrieveArgs) {
		setEntityWrapperList(scaleAdvConfigValueService.convertFromProxy(data, version, folderNo, delFolderNo, retrieveArgs));
		return getEntityWrapperList().size();
	}

	/**
	 * Configuration values are not removed by folder, and this call does nothing.
	 */
	@Override
	public void deleteByFolder(int folderNo, List<Object> args) {

	}

	@Override
	public int batchCreate() {
		if (getEntityWrapperList() == null || getEntityWrapperList().isEmpty()) {
			return 0;
		}
		int count = 0;
		List<ScaleAdvConfigValue> entities = new ArrayList<>();
		for (EntityWrapperBean<ScaleAdvConfigValue> wrapper : getEntityWrapperList()) {
			entities.add(wrapper.getEntity());
			if (wrapper.isDeleted() == false) {
				count++;
			}
		}
		// Wrappers flagged deleted are sent to updateValue too, but only the others are counted.
		scaleAdvConfigValueService.updateValue(entities);
		return count;
	}

	@Override
	public void deleteIntersectedByFolder(int sourceFolderNo, int destFolderNo) {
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
		// Negative counts are clamped to 0: -1 gives 0, and 7 stays 7.
		return originUpdateCount >= 0 ? originUpdateCount : 0;
	}

}
