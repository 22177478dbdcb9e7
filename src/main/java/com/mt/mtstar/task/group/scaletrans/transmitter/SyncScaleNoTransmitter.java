/*
 * Pushes each target scale's own number and name to it as two advanced configuration values, then
 * flags the scales that received them as name-synced. getDataToSend builds the values directly
 * from the scale list rather than loading entities. convert and createData turn them into a
 * ConfigValue list inside one Data document. matchScaleType gives each scale only the values
 * tagged with its own id, and postSend records which scales succeeded. No delete requests are ever
 * produced.
 */
package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.ScaleSelectTypeEnum;
import com.mt.mtstar.common.util.CheckUtils;
import com.mt.mtstar.domain.business.ContentInfoDto;
import com.mt.mtstar.domain.business.UpdateFieldInfoDto;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.entity.ScaleAdvConfigValue;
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
import com.mt.mtstar.task.group.scaletrans.bean.DataDeleteWrapperBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class SyncScaleNoTransmitter extends AbstractGenericTransmitter<ScaleAdvConfigValue, ConfigValue> implements Transmitter {

	private final static Logger logger = LoggerFactory.getLogger(SyncScaleNoTransmitter.class);
	
	@Override
	protected Logger getLogger() {
		return logger;
	}

	@Override
	protected Service<ScaleAdvConfigValue, String> getDataService() {
		// No service is supplied here; the values sent by this transmitter are assembled in
		// getDataToSend from the scale service.
		return null;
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

	@Override
	protected Map<Integer, DataDeleteWrapperBean> getDataToDelete(Integer dataSelectionType, String contentData) {
		return new HashMap<>();
	}

	@Override
	protected ConfigValue matchScaleType(Scale s, DataWrapperBean<ConfigValue> wrapper) {
		// Values are tagged with a scale id rather than a scale model. So a scale with id s1 takes
		// only the two values built for s1 in getDataToSend.
		String scaleId = s.getId();
		if (wrapper.getScaleType().equals(scaleId)) {
			return wrapper.getData();
		} else {
			return null;
		}
	}
	
	@Override
	protected boolean shouldMatchScaleType() {
		return true;
	}

	@Override
	protected List<ScaleAdvConfigValue> getDataToSend(TaskTransmission trans, DataFilter filter,
			ContentInfoDto currentContent) {
		List<ScaleAdvConfigValue> syncScaleNoBeans = new ArrayList<>();
		// Starts from every enabled scale in the default folder. The set is narrowed only when
		// scales are chosen by id and the id list is non-empty. For example, "s1,s2" limits it to
		// those two ids, while an empty list under BY_ID still targets all enabled scales.
		ScaleFilter sFilter = ScaleFilter.buildEnabledFromDefaultFolder();
        
        if(ScaleSelectTypeEnum.BY_ID.value().equals(trans.getScaleSelectType()) && !StringUtils.isEmpty(trans.getScales())) {
            String[] idArray= StringUtils.commaDelimitedListToStringArray(trans.getScales());
            sFilter.addWithin("id", idArray);
        }
        List<Scale> targetScaleList = scaleService.list(sFilter, null);
        for(Scale scale : targetScaleList) {
        	ScaleAdvConfigValue syncScaleNoBean = new ScaleAdvConfigValue();
        	ScaleAdvConfigValue syncScaleNameBean = new ScaleAdvConfigValue();
        	// One ScaleType per scale, shared by both values, carries the scale id in place of a
        	// model id so that matchScaleType can route the values. The resulting list holds two
        	// entries per scale, the number first and then the name.
        	ScaleType scaleType = new ScaleType();
        	scaleType.setId(scale.getId());
        	syncScaleNoBean.setScaleType(scaleType);
        	syncScaleNameBean.setScaleType(scaleType);
        	syncScaleNoBean.setConfigName("Platform.DeviceNo");
        	syncScaleNoBean.setConfigValue(String.valueOf(scale.getScaleNo()));
        	syncScaleNameBean.setConfigName("Platform.DeviceName");
        	syncScaleNameBean.setConfigValue(CheckUtils.checkString(scale.getScaleName()));
        	syncScaleNoBeans.add(syncScaleNoBean);
        	syncScaleNoBeans.add(syncScaleNameBean);
        }
		return syncScaleNoBeans;
	}

	@Override
	public void postSend(List<Scale> successfulScaleList) {
		List<UpdateFieldInfoDto> updateFieldInfoDtos = new ArrayList<>();
        // Every scale in the successful list gets isNameSync switched on in a single update call.
        // Scales whose send failed are not in the id list, so this call leaves them out.
        updateFieldInfoDtos.add(new UpdateFieldInfoDto("isNameSync", OnOffEnum.ON.value(), 0));
        List<String> scaleIds = new ArrayList<>();
        for(Scale scale : successfulScaleList) {
        	scaleIds.add(scale.getId());
        }
        scaleService.update(updateFieldInfoDtos, scaleIds);
	}
}
