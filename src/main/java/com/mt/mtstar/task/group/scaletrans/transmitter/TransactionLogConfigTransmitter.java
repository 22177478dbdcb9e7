/*
 * Builds the configuration values that are pushed to scales and packs them as ConfigValue elements
 * in one Data object. getDataToSend produces a device number and device name entry for each target
 * scale, followed by six transaction-log settings shared by every scale. convert maps each entry
 * to a ConfigValue wrapper, and matchScaleType keeps the device entries only for the scale they
 * were built for. postSend flags the scales that received the values as name-synchronised.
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
import com.mt.mtstar.domain.business.TlogConfigDto;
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

/**
 * Deletion is not offered here: getDataToDelete always returns an empty map, so only sends carry
 * data.
 */
public class TransactionLogConfigTransmitter extends AbstractGenericTransmitter<ScaleAdvConfigValue, ConfigValue> implements Transmitter{
	private static final Logger logger = LoggerFactory.getLogger(TransactionLogConfigTransmitter.class);

	@Resource(name = "jaxb2Marshaller")
	private Marshaller marshaller;
	@Resource(name = "jaxb2Marshaller")
	private Unmarshaller unmarshaller;
	
	@Resource 
	private ScaleAdvConfigValueService scaleAdvConfigValueService;
	@Resource
	private ScaleKeyConfigService scaleKeyConfigService;
	
	@Override
	protected Service<ScaleAdvConfigValue, String> getDataService() {
		return null;
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}

	@Override
	protected DataWrapperBean<ConfigValue> convert(ScaleAdvConfigValue data,
			Set<String> fields) {
		// A new converter is built on every call, so conversions share no converter state.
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

	@Override
	protected Map<Integer, DataDeleteWrapperBean> getDataToDelete(
			Integer dataSelectionType, String contentData) {
		//	Deleting is not supported for TransactionLogConfigTransmitter
		return new HashMap<Integer, DataDeleteWrapperBean>();
	}

	@Override
	protected ConfigValue matchScaleType(Scale s, DataWrapperBean<ConfigValue> wrapper) {
		ConfigValue configValue = wrapper.getData();
		
		// Only the two per-scale device entries are filtered; every Tlog entry falls through to
		// the else branch and is sent to each scale unchanged.
		if (configValue.getName().equals("Platform.DeviceNo") || configValue.getName().equals("Platform.DeviceName")) {
    		String scaleId = s.getId();
    		
    		// getDataToSend stores the scale's own id in the entry's ScaleType, and this compares
    		// that recorded value with the current scale. A device entry built for scale A
    		// therefore yields null, and is left out, when matched against scale B.
    		if (wrapper.getScaleType().equals(scaleId)) {
    			return configValue;
    		} else {
    			return null;
    		}
		} else {
			return configValue;
		}
	}
	
	@Override
	protected boolean shouldMatchScaleType() {
		return true;
	}

	@Override
	protected List<ScaleAdvConfigValue> getDataToSend(TaskTransmission trans, DataFilter filter, ContentInfoDto currentContent) {
		List<ScaleAdvConfigValue> scaleConfigs = new ArrayList<ScaleAdvConfigValue>();
		
		// Starts from the enabled scales in the default folder. Only a by-id selection with a
		// non-empty scale list narrows this, e.g. "3,7" keeps ids 3 and 7; any other selection
		// sends to all enabled scales.
		ScaleFilter sFilter = ScaleFilter.buildEnabledFromDefaultFolder();
		if (ScaleSelectTypeEnum.BY_ID.value().equals(trans.getScaleSelectType()) && !StringUtils.isEmpty(trans.getScales())){
			String[] idArray = StringUtils.commaDelimitedListToStringArray(trans.getScales());
			sFilter.addWithin("id", idArray);
		}
		List<Scale> targetScaleList = scaleService.list(sFilter, null);
		for (Scale scale : targetScaleList) {
			ScaleAdvConfigValue syncScaleNoBean = new ScaleAdvConfigValue();
			ScaleAdvConfigValue syncScaleNameBean = new ScaleAdvConfigValue();
			// One ScaleType carrying only the scale id is shared by both beans of this scale;
			// matchScaleType relies on that id.
			ScaleType scaleType = new ScaleType();
			scaleType.setId(scale.getId());
			syncScaleNoBean.setScaleType(scaleType);
			syncScaleNameBean.setScaleType(scaleType);
			
			//Set Scale No
			syncScaleNoBean.setConfigName("Platform.DeviceNo");
			syncScaleNoBean.setConfigValue(String.valueOf(scale.getScaleNo()));
			
			//Set Scale Name
			syncScaleNameBean.setConfigName("Platform.DeviceName");
			syncScaleNameBean.setConfigValue(CheckUtils.checkString(scale.getScaleName()));
			scaleConfigs.add(syncScaleNoBean);
			scaleConfigs.add(syncScaleNameBean);
			
		}
		ObjectMapper objectMapper = new ObjectMapper();
	    objectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
	    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	    objectMapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
	    TypeFactory typeFactory = objectMapper.getTypeFactory();
		// An empty DTO is the default, so with no content info or empty extra info the six Tlog
		// entries are still sent, with values that come from checkString of unset fields.
		TlogConfigDto config = new TlogConfigDto();
		try {
			if(!StringUtils.isEmpty(trans.getContentInfo())){
			
			// Content info is a JSON array, but only the first entry returned by the iterator
			// supplies the settings.
			List<ContentInfoDto> contentList = objectMapper.readValue(trans.getContentInfo(), typeFactory.constructCollectionType(ArrayList.class, ContentInfoDto.class));
			 
			ContentInfoDto currentInfoDto = new NormalContentIterator(contentList).first();
			if(currentInfoDto != null){
				String extraInfo = currentInfoDto.getExtraInfo();
				if (StringUtils.isEmpty(extraInfo)) {
		   		    
			    }else{
			    config = objectMapper.readValue(extraInfo, TlogConfigDto.class);
			    }
			}
			}
		 	// The port comes from the server's key configuration rather than the content info, and
		 	// becomes "" when that key is absent.
		 	ScaleKeyConfig skconfig = scaleKeyConfigService.find("ReceiveTrade.GeneralSettings.TCPPort");
		 	
		 	String port = skconfig == null ? "" : skconfig.getConfigValue();
		 	// These beans get no ScaleType, which marks them as shared settings rather than
		 	// per-scale entries.
		 	ScaleAdvConfigValue syncScalePortBean = new ScaleAdvConfigValue();
		 	ScaleAdvConfigValue syncScaleDNBean = new ScaleAdvConfigValue();
		 	ScaleAdvConfigValue syncScaleForwordBean = new ScaleAdvConfigValue();
		 	ScaleAdvConfigValue syncScaleServiceTypeBean = new ScaleAdvConfigValue();
		 	ScaleAdvConfigValue syncScaleOverFlowActionBean = new ScaleAdvConfigValue();
		 	ScaleAdvConfigValue syncScaleServerIpBean = new ScaleAdvConfigValue();
		 	
		 	syncScalePortBean.setConfigName("Tlog.ServerPort");
		 	syncScalePortBean.setConfigValue(String.valueOf(CheckUtils.checkString(port)));
		 	
		 	syncScaleDNBean.setConfigName("Tlog.ServerDN");
		 	syncScaleDNBean.setConfigValue(CheckUtils.checkString(config.getServerDN()));
		 
		 	
		 	syncScaleForwordBean.setConfigName("Tlog.Forwarding");
		 	syncScaleForwordBean.setConfigValue(CheckUtils.checkString(config.getForwarding()));
		 	
		 	syncScaleServiceTypeBean.setConfigName("Tlog.ServiceType");
		 	syncScaleServiceTypeBean.setConfigValue(CheckUtils.checkString(config.getServiceType()));
		 	
		 	syncScaleOverFlowActionBean.setConfigName("Tlog.OverflowAction");
		 	syncScaleOverFlowActionBean.setConfigValue(CheckUtils.checkString(config.getOverflowAction()));
		 	
		 	syncScaleServerIpBean.setConfigName("Tlog.ServerIP");
		 	syncScaleServerIpBean.setConfigValue(CheckUtils.checkString(config.getServerIp()));
		 	
		 	// Resulting order: a number and name pair for each scale, then port, DN, forwarding,
		 	// service type, overflow action and server IP.
		 	scaleConfigs.add(syncScalePortBean);
		 	scaleConfigs.add(syncScaleDNBean);
		 	scaleConfigs.add(syncScaleForwordBean);
		 	scaleConfigs.add(syncScaleServiceTypeBean);
		 	scaleConfigs.add(syncScaleOverFlowActionBean);
		 	scaleConfigs.add(syncScaleServerIpBean);
	    	}catch (Exception e) {
	    		logger.error("Exception while getting the transaction log config.", e);
	    		throw new IllegalStateException(e);
			}
		
		return scaleConfigs;
	}
	
	@Override
	public void postSend(List<Scale> successfulScaleList) {
		// Each successfully sent scale gets its isNameSync field set to on in a single update
		// call. An empty list still reaches the update, with no ids.
		List<UpdateFieldInfoDto> updateFieldInfoDtos = new ArrayList<UpdateFieldInfoDto>();
		updateFieldInfoDtos.add(new UpdateFieldInfoDto("isNameSync", OnOffEnum.ON.value(), 0));
		List<String> scaleIds = new ArrayList<String>();
		for(Scale scale : successfulScaleList){
			scaleIds.add(scale.getId());
		}
		
		
		scaleService.update(updateFieldInfoDtos, scaleIds);
	}
	

}
