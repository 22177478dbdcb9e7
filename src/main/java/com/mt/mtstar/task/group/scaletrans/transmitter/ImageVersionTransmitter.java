/*
 * Sends one fixed scale configuration value: the config name Platform.ImageVersion with the value
 * bPlusImageVersion. getDataToSend builds that single ScaleAdvConfigValue directly and ignores the
 * transmission, filter and content. convert maps it to a proxy ConfigValue through
 * ScaleAdvConfigConverter, and createData adds it to the Data config value list. The injected
 * ScaleAdvConfigValueService is exposed as the data service. Deletion produces nothing.
 */
package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.mt.mtstar.domain.business.ContentInfoDto;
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

public class ImageVersionTransmitter extends AbstractGenericTransmitter<ScaleAdvConfigValue, ConfigValue> implements Transmitter {

	private static final Logger logger = LoggerFactory.getLogger(ImageVersionTransmitter.class);

	@Resource
	private ScaleAdvConfigValueService scaleAdvConfigValueService;

	/**
	 * The raw cast adapts the injected service to the generic Service type without a compile-time
	 * type check.
	 */
	@Override
	protected Service<ScaleAdvConfigValue, String> getDataService() {
		return (Service) scaleAdvConfigValueService;
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}

	/**
	 * A fresh converter per call; the requested field set is passed through.
	 */
	@Override
	protected DataWrapperBean<ConfigValue> convert(ScaleAdvConfigValue data, Set<String> fields) {
		ScaleAdvConfigConverter converter = new ScaleAdvConfigConverter();
		return converter.convertToProxy(data, fields);
	}

	/**
	 * Adds all config proxies in order to the Data config value list.
	 */
	@Override
	protected Data createData(List<ConfigValue> xmlDataList) {
		ObjectFactory xmlObjFactory = new ObjectFactory();
		Data d = xmlObjFactory.createData();
		d.getConfigValue().addAll(xmlDataList);
		return d;
	}

	/**
	 * Returns an empty map, so no config values are deleted.
	 */
	@Override
	protected Map<Integer, DataDeleteWrapperBean> getDataToDelete(Integer dataSelectionType,
			String contentData) {
		return new HashMap<Integer, DataDeleteWrapperBean>();
	}

	@Override
	protected List<ScaleAdvConfigValue> getDataToSend(TaskTransmission trans, DataFilter filter,
			ContentInfoDto currentContent) {
		// The result is a new one-item list on every call, unaffected by the arguments, so each
		// transmission sends the same name and value.
		List<ScaleAdvConfigValue> scaleConfigs = new ArrayList<ScaleAdvConfigValue>();
		ScaleAdvConfigValue scaleConfig = new ScaleAdvConfigValue();
		scaleConfig.setConfigName("Platform.ImageVersion");
		scaleConfig.setConfigValue("bPlusImageVersion");
		scaleConfigs.add(scaleConfig);
		return scaleConfigs;
	}

}
