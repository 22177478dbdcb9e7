/*
 * Sends store mark records to scales as branch text entries and never produces delete requests.
 * Each StoreMark from the store mark service is converted into a BranchText wrapped with a
 * scale-type tag. createData gathers a list of them into the branch text list of one Data
 * document. matchScaleType decides, scale by scale, which converted records a scale receives.
 */
package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.entity.StoreMark;
import com.mt.mtstar.domain.scaleproxy.BranchText;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.converter.DataWrapperBean;
import com.mt.mtstar.domain.scaleproxy.converter.StoreMarkConverter;
import com.mt.mtstar.service.Service;
import com.mt.mtstar.service.device.StoreMarkService;
import com.mt.mtstar.task.group.scaletrans.bean.DataDeleteWrapperBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StoreMarkTransmitter extends AbstractGenericTransmitter<StoreMark, BranchText> implements Transmitter {

	private final static Logger logger = LoggerFactory.getLogger(StoreMarkTransmitter.class);
	
	@Resource
	private StoreMarkService storeMarkService;
	
	@Override
	protected Service<StoreMark, String> getDataService() {
		// The raw cast bridges StoreMarkService to the generic Service<StoreMark, String> type. It
		// compiles with an unchecked warning and relies on that service handling StoreMark
		// entities keyed by String.
		return (Service) storeMarkService;
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}
	
	@Override
	protected DataWrapperBean<BranchText> convert(StoreMark data, Set<String> fields) {
		StoreMarkConverter converter = new StoreMarkConverter();
		return converter.convertToProxy(data, fields);
	}

	@Override
	protected Data createData(List<BranchText> xmlDataList) {
		ObjectFactory xmlObjFactory = new ObjectFactory();
        Data d = xmlObjFactory.createData();
        d.getBranchText().addAll(xmlDataList);
        return d;
	}
	
	@Override
	protected Map<Integer, DataDeleteWrapperBean> getDataToDelete(Integer dataSelectionType, String contentData) {
		// Branch text records are never deleted by range or by selection
		return new HashMap<Integer, DataDeleteWrapperBean>();
	}

	@Override
	protected BranchText matchScaleType(Scale s, DataWrapperBean<BranchText> wrapper) {
		// The subtype id is the default key and is read before the checks below, so the scale must
		// have a subtype even when its scale type replaces it. For the scale types bPro, bPlus,
		// bComS and Rider5000, the scale type id is used instead. For example, a bPlus scale with
		// any subtype only accepts wrappers tagged bPlus.
		String scaleType = s.getSubType().getId();
		if (s.getScaleType().getId().equals("bPro"))
		{
			scaleType = "bPro";
		}
		if (s.getScaleType().getId().equals("bPlus"))
		{
			scaleType = "bPlus";
		}
		if (s.getScaleType().getId().equals("bComS"))
		{
			scaleType = "bComS";
		}
		if (s.getScaleType().getId().equals("Rider5000"))
		{
			scaleType = "Rider5000";
		}

		// The wrapper's tag must be non-null. A null result signals that this record does not
		// apply to the scale.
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
