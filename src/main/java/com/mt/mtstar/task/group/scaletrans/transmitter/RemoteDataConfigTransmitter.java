/*
 * Builds config entries that push each scale's identity and the remote data server settings,
 * converts them to proxy ConfigValue elements and wraps a batch in one Data element. getDataToSend
 * creates a Platform.DeviceNo and Platform.DeviceName pair for every selected enabled scale,
 * tagged with that scale's id as its scale type. It then appends five shared Data.* and Recall.*
 * entries, read from the task's content JSON and the stored TCP port key config. matchScaleType
 * lets the shared entries through for any scale, but the device pair passes only for the scale
 * whose id it carries. postSend then switches isNameSync on for the scales that were sent to.
 */
package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.ScaleSelectTypeEnum;
import com.mt.mtstar.common.util.CheckUtils;
import com.mt.mtstar.domain.business.ContentInfoDto;
import com.mt.mtstar.domain.business.RemoteDataConfigDto;
import com.mt.mtstar.domain.business.UpdateFieldInfoDto;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.entity.ScaleAdvConfigValue;
import com.mt.mtstar.domain.entity.ScaleKeyConfig;
import com.mt.mtstar.domain.entity.ScaleType;
import com.mt.mtstar.domain.entity.TaskTransmission;
import com.mt.mtstar.domain.filter.DataFilter;
import com.mt.mtstar.domain.filter.ScaleFilter;
import com.mt.mtstar.domain.scaleproxy.ConfigValue;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.converter.DataWrapperBean;
import com.mt.mtstar.domain.scaleproxy.converter.ScaleAdvConfigConverter;
import com.mt.mtstar.service.Service;
import com.mt.mtstar.service.device.ScaleAdvConfigValueService;
import com.mt.mtstar.service.scalekey.ScaleKeyConfigService;
import com.mt.mtstar.task.group.scaletrans.NormalContentIterator;
import com.mt.mtstar.task.group.scaletrans.bean.DataDeleteWrapperBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Marshaller;
import org.springframework.oxm.Unmarshaller;
import org.springframework.util.StringUtils;

public class RemoteDataConfigTransmitter extends AbstractGenericTransmitter<ScaleAdvConfigValue, ConfigValue> implements Transmitter {

	private final static Logger logger = LoggerFactory.getLogger(RemoteDataConfigTransmitter.class);

	@Resource(name = "jaxb2Marshaller")
	private Marshaller marshaller;

	@Resource(name = "jaxb2Marshaller")
	private Unmarshaller unmarshaller;

	@Resource
	private ScaleAdvConfigValueService scaleAdvConfigValueService;

	@Resource
	private ScaleKeyConfigService scaleKeyConfigService;

	/**
	 * No data service is supplied here; getDataToSend builds every entry itself.
	 */
	@Override
	protected Service<ScaleAdvConfigValue, String> getDataService() {
		return null;
	}

	@Override
	protected Logger getLogger() {
		return logger;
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
	 * No deletion is built for these config entries: an empty map is returned whatever the
	 * selection type or content.
	 */
	@Override
	protected Map<Integer, DataDeleteWrapperBean> getDataToDelete(Integer dataSelectionType, String contentData) {
		return new HashMap<Integer, DataDeleteWrapperBean>();
	}

	@Override
	protected ConfigValue matchScaleType(Scale s, DataWrapperBean<ConfigValue> wrapper) {
		ConfigValue configValue = wrapper.getData();
		// Every entry except the device number and name goes to each scale unchanged.
		if (!configValue.getName().equals("Platform.DeviceNo") && !configValue.getName().equals("Platform.DeviceName")) {
			return configValue;
		} else {
			// device number/name entries carry the scale id as their scale type and only go to that scale
			String scaleId = s.getId();
			if (wrapper.getScaleType().equals(scaleId)) {
				return configValue;
			} else {
				return null;
			}
		}
	}

	@Override
	protected boolean shouldMatchScaleType() {
		return true;
	}

	@Override
	protected List<ScaleAdvConfigValue> getDataToSend(TaskTransmission trans, DataFilter filter, ContentInfoDto currentContent) {

		List<ScaleAdvConfigValue> scaleConfigs = new ArrayList<ScaleAdvConfigValue>();

		// Starts from enabled scales in the default folder. Only with BY_ID selection and a
		// non-empty scales string do the comma-separated ids narrow it, so "s1,s2" keeps just
		// those two scales; other selection types use the unnarrowed filter.
		ScaleFilter sFilter = ScaleFilter.buildEnabledFromDefaultFolder();
		if (ScaleSelectTypeEnum.BY_ID.value().equals(trans.getScaleSelectType()) && !StringUtils.isEmpty(trans.getScales())) {
			String[] idArray = StringUtils.commaDelimitedListToStringArray(trans.getScales());
			sFilter.addWithin("id", idArray);
		}
		List<Scale> targetScaleList = scaleService.list(sFilter, null);

		for(Scale scale : targetScaleList){
			ScaleAdvConfigValue syncScaleNoBean=new ScaleAdvConfigValue();
			ScaleAdvConfigValue syncScaleNameBean=new ScaleAdvConfigValue();
			// the scale id is used as scale type so the entries can be matched per scale
			ScaleType scaleType = new ScaleType();
			scaleType.setId(scale.getId());
			syncScaleNoBean.setScaleType(scaleType);
			syncScaleNameBean.setScaleType(scaleType);
			syncScaleNoBean.setConfigName("Platform.DeviceNo");
			syncScaleNoBean.setConfigValue(String.valueOf(scale.getScaleNo()));
			syncScaleNameBean.setConfigName("Platform.DeviceName");
			syncScaleNameBean.setConfigValue(CheckUtils.checkString(scale.getScaleName()));

			scaleConfigs.add(syncScaleNoBean);
			scaleConfigs.add(syncScaleNameBean);
		}


		// The mapper accepts property names in any case, ignores unknown properties and allows
		// single-quoted strings, so loosely written content JSON still maps onto ContentInfoDto
		// and RemoteDataConfigDto.
		ObjectMapper objectMapper = new ObjectMapper();

		objectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		objectMapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
		TypeFactory typeFactory = objectMapper.getTypeFactory();
		// Starts as an empty config, so when there is no content info, no first item or no
		// extraInfo, the four server entries are still sent, built from unset fields.
		RemoteDataConfigDto config = new RemoteDataConfigDto();
		try {
			if (!StringUtils.isEmpty(trans.getContentInfo())) {
				// contentInfo is read as a JSON array of ContentInfoDto and only the first item
				// from NormalContentIterator is used; its extraInfo is itself a JSON object parsed
				// into RemoteDataConfigDto.
				List<ContentInfoDto> contentList = objectMapper.readValue(trans.getContentInfo(), typeFactory.constructCollectionType(ArrayList.class, ContentInfoDto.class));
				ContentInfoDto currentInfoDto = new NormalContentIterator(contentList).first();
				if (currentInfoDto != null) {
					String extraInfo = currentInfoDto.getExtraInfo();
					if (!StringUtils.isEmpty(extraInfo)) {
						config = objectMapper.readValue(extraInfo, RemoteDataConfigDto.class);
					}

				}
			}
			// When this key config is absent the port falls back to an empty string.
			ScaleKeyConfig skconfig = scaleKeyConfigService.find("RetrieveData.GeneralSettings.TCPPort");
			String port = skconfig==null?"":skconfig.getConfigValue();
			// These five entries carry no scale type; matchScaleType passes them to every scale.
			ScaleAdvConfigValue syncScalePortBean=new ScaleAdvConfigValue();	
			ScaleAdvConfigValue syncScaleDNBean=new ScaleAdvConfigValue();
			ScaleAdvConfigValue syncScaleServiceTypeBean=new ScaleAdvConfigValue();
			ScaleAdvConfigValue syncScaleServerIpBean=new ScaleAdvConfigValue();
			ScaleAdvConfigValue syncDataSourceForRecalBean=new ScaleAdvConfigValue();
		    syncScalePortBean.setConfigName("Data.ServerPort");
			syncScalePortBean.setConfigValue(String.valueOf(CheckUtils.checkString(port)));
			syncScaleDNBean.setConfigName("Data.ServerDN");
			syncScaleDNBean.setConfigValue(CheckUtils.checkString(config.getServerDN()));
			syncScaleServiceTypeBean.setConfigName("Data.ServiceType");
			syncScaleServiceTypeBean.setConfigValue(CheckUtils.checkString(config.getServiceType() ));
			syncScaleServerIpBean.setConfigName("Data.ServerIP");
			syncScaleServerIpBean.setConfigValue(CheckUtils.checkString(config.getServerIp()));
			syncDataSourceForRecalBean.setConfigName("Recall.DataSourceForRecal");
			syncDataSourceForRecalBean.setConfigValue(CheckUtils.checkString(config.getDataSourceForRecal()));

			// The port entry is added last although it is built first, and none of the five is
			// added if parsing failed above.
			scaleConfigs.add(syncScaleDNBean);
			scaleConfigs.add(syncScaleServiceTypeBean);
			scaleConfigs.add(syncScaleServerIpBean);
			scaleConfigs.add(syncDataSourceForRecalBean);
			scaleConfigs.add(syncScalePortBean);
		} catch (Exception e) {
			logger.error("Exception while getting the remote data config.", e);
		}

		return scaleConfigs;
	}

	/**
	 * Marks every scale in the successful list with isNameSync ON, in one update over all their
	 * ids.
	 */
	@Override
	public void postSend(List<Scale> successfulScaleList) {

		List<UpdateFieldInfoDto> updateFieldInfoDtos = new ArrayList<UpdateFieldInfoDto>();
		updateFieldInfoDtos.add(new UpdateFieldInfoDto("isNameSync", OnOffEnum.ON.value(), 0));
		List<String> scaleIds = new ArrayList<String>();
		for (Scale scale : successfulScaleList) {

			scaleIds.add(scale.getId());
		}

		scaleService.update(updateFieldInfoDtos, scaleIds);
	}
}
