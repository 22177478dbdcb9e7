/*
 * Sends store info records to scales. Each record is converted to a proxy StoreInfo and a batch is
 * wrapped in one Data element, and no deletions are built. matchScaleType hands a record only to
 * scales whose type key equals the record's scale type.
 */
package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.entity.StoreInfo;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.converter.DataWrapperBean;
import com.mt.mtstar.domain.scaleproxy.converter.StoreInfoConverter;
import com.mt.mtstar.service.Service;
import com.mt.mtstar.service.device.StoreInfoService;
import com.mt.mtstar.task.group.scaletrans.bean.DataDeleteWrapperBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StoreInfoTransmitter extends AbstractGenericTransmitter<StoreInfo, com.mt.mtstar.domain.scaleproxy.StoreInfo> implements Transmitter {
	
	private final static Logger logger = LoggerFactory.getLogger(StoreInfoTransmitter.class);
	
	@Resource 
	private StoreInfoService storeInfoService;
	

	@Override
	protected Service<StoreInfo, String> getDataService() {
		return storeInfoService;
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}

	@Override
	protected DataWrapperBean<com.mt.mtstar.domain.scaleproxy.StoreInfo> convert(StoreInfo data, Set<String> fields) {
        StoreInfoConverter converter = new StoreInfoConverter();
        return converter.convertToProxy(data, fields);
	}

	@Override
	protected Data createData(List<com.mt.mtstar.domain.scaleproxy.StoreInfo> xmlDataList) {
		ObjectFactory xmlObjFactory = new ObjectFactory();
		Data d = xmlObjFactory.createData();
		d.getStoreInfo().addAll(xmlDataList);
		return d;
	}

	/**
	 * Store info is never deleted through this transmitter; the map is always empty.
	 */
	@Override
	protected Map<Integer, DataDeleteWrapperBean> getDataToDelete(Integer dataSelectionType, String contentData) {
		return new HashMap<Integer, DataDeleteWrapperBean>();
	}
	
	/**
	 * The key is normally the scale's sub type id. For example, a bPlus scale matches records
	 * typed bPlus whatever its sub type, while a scale of any other main type is compared by its
	 * sub type id.
	 */
	@Override
	protected com.mt.mtstar.domain.scaleproxy.StoreInfo matchScaleType(Scale s, DataWrapperBean<com.mt.mtstar.domain.scaleproxy.StoreInfo> wrapper) {
		// these scale types are matched by their main type instead of the sub type
		String scaleType = s.getSubType().getId();
		if (s.getScaleType().getId().equals("bPro")) {
			scaleType = "bPro";
		}
		if (s.getScaleType().getId().equals("bPlus")) {
			scaleType = "bPlus";
		}
		if (s.getScaleType().getId().equals("bComS")) {
			scaleType = "bComS";
		}
		if (s.getScaleType().getId().equals("Rider5000")) {
			scaleType = "Rider5000";
		}
		// On a mismatch this record yields null for this scale.
		if (wrapper.getScaleType().equals(scaleType)) {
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
