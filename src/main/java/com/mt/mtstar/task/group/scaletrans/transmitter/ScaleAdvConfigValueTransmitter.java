/*
 * Sends stored advanced config values to scales. getDataToSend lists them through the data service
 * with the task filter, convert turns each into a proxy ConfigValue, and createData wraps a batch
 * in one Data element. A renamed entry is sent twice, under its current and its previous name.
 * matchScaleType gives an entry only to scales whose scale type, regionInfo, lpsTps and
 * openmarketChainstore all equal the entry's values.
 */
package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.mt.mtstar.domain.business.ContentInfoDto;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.entity.ScaleAdvConfigValue;
import com.mt.mtstar.domain.entity.TaskTransmission;
import com.mt.mtstar.domain.filter.DataFilter;
import com.mt.mtstar.domain.scaleproxy.ConfigValue;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.converter.DataWrapperBean;
import com.mt.mtstar.domain.scaleproxy.converter.ScaleAdvConfigConverter;
import com.mt.mtstar.service.Service;
import com.mt.mtstar.service.device.ScaleAdvConfigValueService;
import com.mt.mtstar.task.group.scaletrans.bean.DataDeleteWrapperBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class ScaleAdvConfigValueTransmitter extends AbstractGenericTransmitter<ScaleAdvConfigValue, ConfigValue> implements Transmitter{
	
	private final static Logger logger = LoggerFactory.getLogger(ScaleAdvConfigValueTransmitter.class);
	
	@Resource
	private ScaleAdvConfigValueService scaleAdvConfigValueService;
	
	@Override
	protected Service<ScaleAdvConfigValue, String> getDataService() {
		return scaleAdvConfigValueService;
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}

	@Override
	protected List<ScaleAdvConfigValue> getDataToSend(TaskTransmission trans, DataFilter filter, ContentInfoDto currentContent) {
		List<ScaleAdvConfigValue> list = scaleAdvConfigValueService.list(filter, null);
		List<ScaleAdvConfigValue> sendList = new ArrayList<ScaleAdvConfigValue>();
		// An entry with an empty current name but an old name yields only the old-name copy; an
		// entry with neither name is dropped.
		for(ScaleAdvConfigValue s : list){
			if (!StringUtils.isEmpty(s.getConfigName())) {
				sendList.add(s);
			}
			// a renamed config is also sent under its previous name
			if(!StringUtils.isEmpty(s.getConfigNameOld())){
				// The old name is set on the clone, not on s, so the entry added above keeps its
				// current name.
				ScaleAdvConfigValue oldConfig = s.clone();
				oldConfig.setConfigName(s.getConfigNameOld());
				sendList.add(oldConfig);
			}
		}
		return sendList;
	}

	@Override
	protected DataWrapperBean<ConfigValue> convert(ScaleAdvConfigValue data, Set<String> fields) {
		ScaleAdvConfigConverter converter = new ScaleAdvConfigConverter();
		return converter.convertToProxy(data, fields);
	}

	@Override
	protected Data createData(List<ConfigValue> xmlDataList) {
		ObjectFactory xmlObjFactory = new ObjectFactory();
		Data d = xmlObjFactory.createData();
		d.getConfigValue().addAll(xmlDataList);
		return d;
	}

	/**
	 * No deletion is built for config values; the returned map is always empty.
	 */
	@Override
	protected Map<Integer, DataDeleteWrapperBean> getDataToDelete(Integer dataSelectionType, String contentData) {
		return new HashMap<Integer, DataDeleteWrapperBean>();
	}	
	
	@Override
	protected ConfigValue matchScaleType(Scale s, DataWrapperBean<ConfigValue> wrapper) {
		String scaleType = s.getScaleType().getId();
		String regionInfo = s.getRegionInfo();
		String lpsTps = s.getLpsTps();
		String openmarketChainstore = s.getOpenmarketChainstore();
		// All four values must match. A scale of the right type whose regionInfo differs from the
		// entry's still gets null for this entry.
		if (wrapper.getScaleType().equals(scaleType) && wrapper.getRegionInfo().equals(regionInfo)
				&& wrapper.getLpsTps().equals(lpsTps) && wrapper.getOpenmarketChainstore().equals(openmarketChainstore)) {
			return wrapper.getData();
		} else {
			return null;
		}
	}

	@Override
	protected boolean shouldMatchScaleType() {
		return true;
	}
}
