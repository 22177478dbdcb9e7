/*
 * Sends special prices to scales as proxy SpecialPrice elements inside one Data element, and turns
 * a task's deletion selection into Data elements of special price IDs keyed by store number.
 * getDataToDelete reads the selection type together with its content string. ALL yields an empty
 * map. BY_RANGE yields one entry under key 0 holding the from and to IDs. BY_NATURAL_ID groups the
 * listed data numbers by store number, each group with a running delete count. Unparsable numbers
 * are logged and skipped.
 */
package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.mt.mtstar.common.constant.DataSelectTypeEnum;
import com.mt.mtstar.domain.entity.SpecialPrice;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.converter.DataWrapperBean;
import com.mt.mtstar.domain.scaleproxy.converter.SpecialPriceConverter;
import com.mt.mtstar.service.Service;
import com.mt.mtstar.service.basicdata.SpecialPriceService;
import com.mt.mtstar.task.group.scaletrans.bean.DataDeleteWrapperBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class SpecialPriceTransmitter extends AbstractGenericTransmitter<SpecialPrice, com.mt.mtstar.domain.scaleproxy.SpecialPrice> implements Transmitter {
	
	private final static Logger logger = LoggerFactory.getLogger(SpecialPriceTransmitter.class);
	
	@Resource
	private SpecialPriceService specialPriceService;
	

	@Override
	protected Service<SpecialPrice, String> getDataService() {
		return specialPriceService;
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}

	@Override
	protected DataWrapperBean<com.mt.mtstar.domain.scaleproxy.SpecialPrice> convert(SpecialPrice data, Set<String> fields) {
		SpecialPriceConverter converter = new SpecialPriceConverter();
		return converter.convertToProxy(data, fields);
	}

	@Override
	protected Data createData(List<com.mt.mtstar.domain.scaleproxy.SpecialPrice> xmlDataList) {
		ObjectFactory xmlObjFactory = new ObjectFactory();
		Data d = xmlObjFactory.createData();
		d.getSpecialPrice().addAll(xmlDataList);
		return d;
	}

	@Override
	protected Map<Integer, DataDeleteWrapperBean> getDataToDelete(Integer dataSelectionType, String contentData) {
		Map<Integer, DataDeleteWrapperBean> result = new HashMap<Integer, DataDeleteWrapperBean>();
		ObjectFactory xmlObjFactory = new ObjectFactory();
		// ALL returns an empty map, and any selection type not handled below also ends at the
		// empty map at the bottom.
		if (DataSelectTypeEnum.ALL.value().equals(dataSelectionType)) {
			return result;
		}else if(DataSelectTypeEnum.BY_RANGE.value().equals(dataSelectionType)){
			// range given as "from-to"
			if(!StringUtils.isEmpty(contentData)){
				// "10-20" gives ["10","20"]. "10" or "10-20-30" has the wrong count, and nothing
				// is deleted. A negative bound such as "-5-10" splits into three parts and is
				// rejected too.
				String[] dataRange = StringUtils.delimitedListToStringArray(contentData, "-");
				if(dataRange == null || dataRange.length != 2){
					return result;
				}else{
					int from = 0;
					int to = 0;
					try {
						// An unparsable bound is logged and nothing is deleted.
						from = Integer.parseInt(dataRange[0]);
					} catch (Exception e) {
						logger.error("Exception while parsing from during range deletion", e);
						return result;
					}
					
					try {
						to = Integer.parseInt(dataRange[1]);
					} catch (Exception e) {
						logger.error("Exception while parsing to during range deletion", e);
						return result;
					}
					
					// The range is sent as two SpecialPrice elements, first the from ID and then
					// the to ID. They are stored under key 0 with no delete count set.
					Data data = xmlObjFactory.createData();
					com.mt.mtstar.domain.scaleproxy.SpecialPrice f = xmlObjFactory.createSpecialPrice();
					f.setID(from);
					data.getSpecialPrice().add(f);
					
					com.mt.mtstar.domain.scaleproxy.SpecialPrice t = xmlObjFactory.createSpecialPrice();
					t.setID(to);
					data.getSpecialPrice().add(t);
					
					DataDeleteWrapperBean wrapper = new DataDeleteWrapperBean();
					wrapper.setData(data);
					result.put(0, wrapper);
					
					return result;
				}
			}
		}else if(DataSelectTypeEnum.BY_NATURAL_ID.value().equals(dataSelectionType)){
			// entries given as "storeNo,dataNo;storeNo,dataNo;..."
			if(!StringUtils.isEmpty(contentData)){
				// A single trailing semicolon is dropped before the entries are split.
				if(contentData.endsWith(";")){
					contentData = contentData.substring(0, contentData.length() - 1);
				}
				String[] dataArray = StringUtils.delimitedListToStringArray(contentData, ";");
				if(dataArray == null || dataArray.length == 0){
					return result;
				}
				
				for(String dataNoString : dataArray){
					// Each entry must be exactly storeNo,dataNo; any other shape is skipped
					// without logging.
					String[] tempArray = StringUtils.commaDelimitedListToStringArray(dataNoString);
					
					if(tempArray == null || tempArray.length != 2){
						continue;
					}
					
					int storeNo = 0;
					int dataNo = 0;
					try {
						// An entry with an unparsable store or data number is logged and
						// skipped.
						storeNo = Integer.parseInt(tempArray[0]);
					} catch (Exception e) {
						logger.error("Exception while parsing storeNo during selected deletion", e);
						continue;
					}
					
					try {
						dataNo = Integer.parseInt(tempArray[1]);
					} catch (Exception e) {
						logger.error("Exception while parsing dataNo during selected deletion", e);
						continue;
					}
					
					// Trace for "1,5;1,6;2,7": key 1 gets IDs 5 and 6, with its delCount
					// incremented twice, and key 2 gets ID 7, incremented once.
					com.mt.mtstar.domain.scaleproxy.SpecialPrice selected = xmlObjFactory.createSpecialPrice();
					selected.setID(dataNo);
					DataDeleteWrapperBean wrapper = null;
					// Entries for the same store share one wrapper and one Data element.
					if (result.containsKey(storeNo)) {
						wrapper = result.get(storeNo);
					} else {
						wrapper = new DataDeleteWrapperBean();
						wrapper.setData(xmlObjFactory.createData());
						result.put(storeNo, wrapper);
					}
					
					wrapper.getData().getSpecialPrice().add(selected);
					wrapper.setDelCount(wrapper.getDelCount() + 1);
				}
			}else{
				return result;
			}
		}
		return result;
	}
}
