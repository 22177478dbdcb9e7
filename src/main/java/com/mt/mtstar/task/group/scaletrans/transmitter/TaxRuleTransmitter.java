/*
 * Transmits tax rules to scales and turns a task's deletion selection into delete requests. Tax
 * rules from the tax rule service become proxy TaxRule objects, and createData collects them into
 * the tax rule list of one Data document. getDataToDelete maps store numbers to
 * DataDeleteWrapperBean objects whose Data holds the tax rule ids to remove. What it builds
 * depends on whether the selection is everything, a range, or individual store and id pairs.
 */
package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.mt.mtstar.common.constant.DataSelectTypeEnum;
import com.mt.mtstar.domain.entity.TaxRule;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.converter.DataWrapperBean;
import com.mt.mtstar.domain.scaleproxy.converter.TaxRuleConverter;
import com.mt.mtstar.service.Service;
import com.mt.mtstar.service.basicdata.TaxRuleService;
import com.mt.mtstar.task.group.scaletrans.bean.DataDeleteWrapperBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class TaxRuleTransmitter extends AbstractGenericTransmitter<TaxRule, com.mt.mtstar.domain.scaleproxy.TaxRule> implements Transmitter {

	private final static Logger logger = LoggerFactory.getLogger(TaxRuleTransmitter.class);
	
	@Resource
	private TaxRuleService taxRuleService;
	
	@Override
	protected Service<TaxRule, String> getDataService() {
		// The raw cast lets TaxRuleService stand in for Service<TaxRule, String> at the cost of an
		// unchecked conversion. The service must really handle TaxRule entities keyed by String.
		return (Service) taxRuleService;
	}
	

	@Override
	protected Logger getLogger() {
		return logger;
	}
	
	@Override
	protected DataWrapperBean<com.mt.mtstar.domain.scaleproxy.TaxRule> convert(TaxRule data, Set<String> fields) {
		TaxRuleConverter converter = new TaxRuleConverter();
		return converter.convertToProxy(data, fields);
	}

	@Override
	protected Data createData(List<com.mt.mtstar.domain.scaleproxy.TaxRule> xmlDataList) {
		ObjectFactory xmlObjFactory = new ObjectFactory();
        Data d = xmlObjFactory.createData();
        d.getTaxRule().addAll(xmlDataList);
        return d;
	}
	
	/**
	 * A null selection type matches none of the branches and, like ALL, returns an empty map, so
	 * no delete request is built.
	 */
	@Override
	protected Map<Integer, DataDeleteWrapperBean> getDataToDelete(Integer dataSelectionType, String contentData) {
		Map<Integer, DataDeleteWrapperBean> result = new HashMap<Integer, DataDeleteWrapperBean>();
		ObjectFactory xmlObjFactory = new ObjectFactory();
		if(DataSelectTypeEnum.ALL.value().equals(dataSelectionType)) {
			return result;
		}else if(DataSelectTypeEnum.BY_RANGE.value().equals(dataSelectionType)) {
			if(StringUtils.isEmpty(contentData)) {
				return result;
			}
			
            // The content is split on "-" into exactly two bounds. For example, "3-8" qualifies,
            // while "3", "3-8-9" or a negative bound such as "-3-8" produce an empty map.
            String[] dataRange = StringUtils.delimitedListToStringArray(contentData, "-");
			if (dataRange != null && dataRange.length == 2) {
	        	int from = 0;
	        	int to = 0;
	        	
	        	// A bound that fails to parse is logged and nothing is deleted.
	        	try{
	        		from = Integer.parseInt(dataRange[0]);
	        	}catch(Exception e){
	        		logger.error("Exception while parsing from during range deletion", e);
	        		return result;
	        	}
	        	
	        	try{
	        		to = Integer.parseInt(dataRange[1]);
	        	}catch(Exception e){
	        		logger.error("Exception while parsing to during range deletion", e);
	        		return result;
	        	}
	        	// The two bounds travel as two TaxRule records in one Data document, in
	        	// from-then-to order. So "3-8" sends ids 3 and 8 and leaves the lookup of the ids
	        	// in between to the receiver.
	        	Data data = xmlObjFactory.createData();
	        	
	        	com.mt.mtstar.domain.scaleproxy.TaxRule f = xmlObjFactory.createTaxRule();
	        	f.setID(from);
	        	data.getTaxRule().add(f);
	        	com.mt.mtstar.domain.scaleproxy.TaxRule t = xmlObjFactory.createTaxRule();
	        	t.setID(to);
	        	data.getTaxRule().add(t);

                DataDeleteWrapperBean wrapper = new DataDeleteWrapperBean();
	        	wrapper.setData(data);
	        	
	        	// Key 0 holds the range rather than a real store number, and delCount keeps its
	        	// default.
	        	result.put(0, wrapper);
			}
			return result;
		}else if(DataSelectTypeEnum.BY_NATURAL_ID.value().equals(dataSelectionType)) {
			if(StringUtils.isEmpty(contentData)) {
				return result;
			}
			// Only one trailing ";" is removed, so "4,2;" is read as the single pair "4,2".
			if(contentData.endsWith(";")) {
				contentData = contentData.substring(0, contentData.length()-1);
			}
			String[] dataArray =  StringUtils.delimitedListToStringArray(contentData, ";");
			if(dataArray == null || dataArray.length == 0) {
				return result;
			}
			for(String dataNoString : dataArray) {
	            // The parts are not trimmed, so "4, 2" fails to parse its id and is dropped.
	            String[] tempArray = StringUtils.commaDelimitedListToStringArray(dataNoString);
	            // Pairs without exactly two comma-separated parts are skipped without logging.
	            // A pair whose store or id fails to parse is logged and skipped.
	            if (tempArray != null && tempArray.length == 2) {
	            	int storeNo = 0;
	            	int dataNo = 0;
	            	
	            	try{
	            		storeNo = Integer.parseInt(tempArray[0]);
	            	}catch(Exception e){
	            		logger.error("Exception while parsing storeNo during selected deletion", e);
	            		continue;
	            	}
	            	
	            	try{
	            		dataNo = Integer.parseInt(tempArray[1]);
	            	}catch(Exception e){
	            		logger.error("Exception while parsing dataNo during selected deletion", e);
	            		continue;
	            	}
	            	
	            	com.mt.mtstar.domain.scaleproxy.TaxRule selected = xmlObjFactory.createTaxRule();
	            	selected.setID(dataNo);
	            	
					// Pairs sharing a store number share one wrapper. For example, "4,2;4,9;6,1"
					// yields store 4 with ids 2 and 9 and delCount 2, and store 6 with id 1 and
					// delCount 1. Duplicates are not merged.
					DataDeleteWrapperBean wrapper = null;
					if (result.containsKey(storeNo)) {
						wrapper = result.get(storeNo);
					} else {
						wrapper = new DataDeleteWrapperBean();
						wrapper.setData(xmlObjFactory.createData());
						result.put(storeNo, wrapper);
					}
	            	wrapper.getData().getTaxRule().add(selected);
	            	wrapper.setDelCount(wrapper.getDelCount()+1);
	            }
			}
			return result;
		}
		return result;
	}
}
