/*
 * Sends general label formats to scales, keeping only those meant for each target scale's type.
 * Entities come through the injected GeneralLabelFormatService. convert turns each one into a
 * proxy through GeneralLabelFormatConverter, and createData gathers the proxies into the Data
 * general label format list. shouldMatchScaleType turns on the per-scale check in matchScaleType,
 * which compares a type name taken from the scale with the scale types in the wrapper. Deletion
 * produces nothing.
 */
package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.mt.mtstar.domain.entity.GeneralLabelFormat;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.converter.DataWrapperBean;
import com.mt.mtstar.domain.scaleproxy.converter.GeneralLabelFormatConverter;
import com.mt.mtstar.service.Service;
import com.mt.mtstar.service.device.GeneralLabelFormatService;
import com.mt.mtstar.task.group.scaletrans.bean.DataDeleteWrapperBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The implementation of the transmitter for the {@link GeneralLabelFormat} and the following data format classes:
 * {@link com.mt.mtstar.domain.scaleproxy.GeneralLabelFormat}.
 */
public class GeneralLabelFormatTransmitter
		extends AbstractGenericTransmitter<GeneralLabelFormat, com.mt.mtstar.domain.scaleproxy.GeneralLabelFormat>
		implements Transmitter {

	private static final Logger logger = LoggerFactory.getLogger(GeneralLabelFormatTransmitter.class);

	/**
	 * The services required for the message handling.
	 */
	@Resource
	private GeneralLabelFormatService generalLabelFormatService;

	/**
	 * The raw cast lets the injected service stand in for the generic Service type without a
	 * compile-time type check.
	 */
	@Override
	protected Service<GeneralLabelFormat, String> getDataService() {
		// Return the service used for passing the data from the standard format to the scale-readable format.
		return (Service) generalLabelFormatService;
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}

	/**
	 * A fresh converter per call; the field set is passed through unchanged.
	 */
	@Override
	protected DataWrapperBean<com.mt.mtstar.domain.scaleproxy.GeneralLabelFormat> convert(GeneralLabelFormat data, Set<String> fields) {
		GeneralLabelFormatConverter converter = new GeneralLabelFormatConverter();
		return converter.convertToProxy(data, fields);
	}

	/**
	 * Adds all proxies in order to the Data general label format list.
	 */
	@Override
	protected Data createData(List<com.mt.mtstar.domain.scaleproxy.GeneralLabelFormat> xmlDataList) {
		ObjectFactory xmlObjFactory = new ObjectFactory();
		Data d = xmlObjFactory.createData();
		d.getGeneralLabelFormat().addAll(xmlDataList);
		return d;
	}

	/**
	 * Always an empty map, whatever the selection type or content, so no label formats are ever
	 * deleted.
	 */
	@Override
	protected Map<Integer, DataDeleteWrapperBean> getDataToDelete(Integer dataSelectionType,
			String contentData) {
		return new HashMap<Integer, DataDeleteWrapperBean>();
	}

	/**
	 * Only check for the matched scale model names in the target scale type
	 */
	@Override
	protected com.mt.mtstar.domain.scaleproxy.GeneralLabelFormat matchScaleType(Scale s,
			DataWrapperBean<com.mt.mtstar.domain.scaleproxy.GeneralLabelFormat> wrapper) {
		// Starts from the scale's sub type id. If the scale type id is bPro, bPlus, bComS or
		// Rider5000, that name replaces it. For example, scale type "bPlus" with sub type "A"
		// gives "bPlus"; scale type "Other" with sub type "B" gives "B".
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
		// The item is kept only if the wrapper's scale types contain the derived name. Otherwise
		// null marks that there is no match for this scale.
		if (wrapper.getScaleType().contains(scaleType)) {
			return wrapper.getData();
		}
		return null;
	}

	/**
	 * Returning true signals that items for this transmitter must pass matchScaleType before
	 * sending.
	 */
	@Override
	protected boolean shouldMatchScaleType() {
		return true;
	}

}
