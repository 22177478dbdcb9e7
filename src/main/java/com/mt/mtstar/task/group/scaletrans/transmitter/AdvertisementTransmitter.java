/*
 * Sends advertisements from the advertisement service to scales, packing the converted proxies
 * into one Data block. shouldMatchScaleType returns true, and matchScaleType keeps an
 * advertisement for a scale only when the wrapper's type list includes that scale's type. Deletion
 * builds nothing.
 */
package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.mt.mtstar.domain.entity.Advertisement;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.converter.AdvertisementConverter;
import com.mt.mtstar.domain.scaleproxy.converter.DataWrapperBean;
import com.mt.mtstar.service.Service;
import com.mt.mtstar.service.device.AdvertisementService;
import com.mt.mtstar.task.group.scaletrans.bean.DataDeleteWrapperBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdvertisementTransmitter
		extends
		AbstractGenericTransmitter<Advertisement, com.mt.mtstar.domain.scaleproxy.Advertisement>
		implements Transmitter {

	private static final Logger logger = LoggerFactory
			.getLogger(AdvertisementTransmitter.class);

	@Resource
	private AdvertisementService advertisementService;

	/**
	 * The raw cast bridges the service's own generic type to the one the base class expects.
	 */
	@Override
	protected Service<Advertisement, String> getDataService() {
		return (Service) advertisementService;
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}

	@Override
	protected DataWrapperBean<com.mt.mtstar.domain.scaleproxy.Advertisement> convert(
			Advertisement data, Set<String> fields) {
		AdvertisementConverter converter = new AdvertisementConverter();
		return converter.convertToProxy(data, fields);
	}

	@Override
	protected Data createData(List<com.mt.mtstar.domain.scaleproxy.Advertisement> xmlDataList) {
		ObjectFactory xmlObjFactory = new ObjectFactory();
		Data d = xmlObjFactory.createData();
		d.getAdvertisement().addAll(xmlDataList);
		return d;
	}
	
	/**
	 * Deletion is not supported: an empty map is returned for every selection.
	 */
	@Override
	protected Map<Integer, DataDeleteWrapperBean> getDataToDelete(
			Integer dataSelectionType, String contentData) {
		return new HashMap<Integer, DataDeleteWrapperBean>();
	}

	@Override
	protected boolean shouldMatchScaleType() {
		return true;
	}

	@Override
	protected com.mt.mtstar.domain.scaleproxy.Advertisement matchScaleType(
			Scale s,
			DataWrapperBean<com.mt.mtstar.domain.scaleproxy.Advertisement> wrapper) {
		// The sub type is the default match key. For the four scale types checked below, the main
		// type id replaces it, so a bPlus scale matches on "bPlus" whatever its sub type.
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
		// Null means this advertisement has no match for this scale.
		if (wrapper.getScaleType().contains(scaleType)) {
			return wrapper.getData();
		}
		return null;
	}

}
