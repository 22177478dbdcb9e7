/*
 * Transmits tare records to scales and builds the matching delete requests. Tares from the tare
 * service are converted into proxy Tare objects and gathered into the tare list of one Data
 * document. getDataToDelete reads the task's content string and, depending on the selection type,
 * returns a map from store number to a DataDeleteWrapperBean holding the tare ids to remove.
 */
package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.mt.mtstar.common.constant.DataSelectTypeEnum;
import com.mt.mtstar.domain.entity.Tare;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.converter.DataWrapperBean;
import com.mt.mtstar.domain.scaleproxy.converter.TareConverter;
import com.mt.mtstar.service.Service;
import com.mt.mtstar.service.basicdata.TareService;
import com.mt.mtstar.task.group.scaletrans.bean.DataDeleteWrapperBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class TareTransmitter extends AbstractGenericTransmitter<Tare, com.mt.mtstar.domain.scaleproxy.Tare> implements Transmitter {

	private final static Logger logger = LoggerFactory.getLogger(TareTransmitter.class);
	
	@Resource
	private TareService TareService;
	
	@Override
	protected Service<Tare, String> getDataService() {
		return (Service) TareService;
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}
	
	@Override
	protected DataWrapperBean<com.mt.mtstar.domain.scaleproxy.Tare> convert(Tare data, Set<String> fields) {
		TareConverter converter = new TareConverter();
		return converter.convertToProxy(data, fields);
	}

	@Override
	protected Data createData(List<com.mt.mtstar.domain.scaleproxy.Tare> xmlDataList) {
		ObjectFactory xmlObjFactory = new ObjectFactory();
        Data d = xmlObjFactory.createData();
        d.getTare().addAll(xmlDataList);
        return d;
	}
	
	/**
	 * Selection type ALL, and any null or unrecognised type, gives an empty map. Only range
	 * selections and per-store id selections produce delete requests.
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
			
            // Range text is "from-to", for example "10-20". Anything that splits into other than
            // two parts, such as "5", "1-2-3" or "-5-10", yields nothing, so a negative bound
            // cannot be written.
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
	        	// The range is sent as one Data document whose tare list holds two records, first
	        	// the from id and then the to id. So "10-20" becomes ids 10 and 20.
	        	Data data = xmlObjFactory.createData();
	        	
	        	com.mt.mtstar.domain.scaleproxy.Tare f = xmlObjFactory.createTare();
	        	f.setID(from);
	        	data.getTare().add(f);
	        	com.mt.mtstar.domain.scaleproxy.Tare t = xmlObjFactory.createTare();
	        	t.setID(to);
	        	data.getTare().add(t);

                DataDeleteWrapperBean wrapper = new DataDeleteWrapperBean();
	        	wrapper.setData(data);
	        	
	        	// The range is stored under key 0 instead of a store number, and its delCount is
	        	// not set here.
	        	result.put(0, wrapper);
			}
			return result;
		}else if(DataSelectTypeEnum.BY_NATURAL_ID.value().equals(dataSelectionType)) {
			if(StringUtils.isEmpty(contentData)) {
				return result;
			}
			// Dropping one trailing semicolon keeps input such as "1,5;" from producing an empty
			// last entry.
			if(contentData.endsWith(";")) {
				contentData = contentData.substring(0, contentData.length()-1);
			}
			String[] dataArray =  StringUtils.delimitedListToStringArray(contentData, ";");
			if(dataArray == null || dataArray.length == 0) {
				return result;
			}
			for(String dataNoString : dataArray) {
	            // Each entry has the form "store,id" and is not trimmed, so " 1,5" fails to parse
	            // and is skipped.
	            String[] tempArray = StringUtils.commaDelimitedListToStringArray(dataNoString);
	            // Entries without exactly one comma are skipped silently. Unparseable numbers are
	            // logged and their entry is skipped.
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
	            	
	            	com.mt.mtstar.domain.scaleproxy.Tare selected = xmlObjFactory.createTare();
	            	selected.setID(dataNo);
	            	
					// Entries are grouped per store number. For example, "1,5;1,7;2,3" gives store
					// 1 ids 5 and 7 with delCount 2, and store 2 id 3 with delCount 1. A repeated
					// pair is added and counted twice.
					DataDeleteWrapperBean wrapper = null;
					if (result.containsKey(storeNo)) {
						wrapper = result.get(storeNo);
					} else {
						wrapper = new DataDeleteWrapperBean();
						wrapper.setData(xmlObjFactory.createData());
						result.put(storeNo, wrapper);
					}
	            	wrapper.getData().getTare().add(selected);
	            	wrapper.setDelCount(wrapper.getDelCount()+1);
	            }
			}
			return result;
		}
		return result;
	}
}
