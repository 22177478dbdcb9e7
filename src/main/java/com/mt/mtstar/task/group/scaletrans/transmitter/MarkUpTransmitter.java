/*
 * Supplies the AbstractGenericTransmitter overrides for mark-ups. MarkUp entities come from the
 * injected MarkUpService, MarkUpConverter maps them to scale-proxy MarkUp objects, and createData
 * places those objects in one Data container. getDataToDelete reads the selection type and its
 * content string and builds a map from store number to a DataDeleteWrapperBean whose Data lists
 * the mark-up IDs to delete. A range is stored under key 0 as a from and a to entry, while
 * "store,id" pairs are grouped into one wrapper per store.
 */
package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.mt.mtstar.common.constant.DataSelectTypeEnum;
import com.mt.mtstar.domain.entity.MarkUp;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.converter.DataWrapperBean;
import com.mt.mtstar.domain.scaleproxy.converter.MarkUpConverter;
import com.mt.mtstar.service.Service;
import com.mt.mtstar.service.basicdata.MarkUpService;
import com.mt.mtstar.task.group.scaletrans.bean.DataDeleteWrapperBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * Mark up specific data transmitter.
 * 
 *
 */
public class MarkUpTransmitter extends AbstractGenericTransmitter<MarkUp, com.mt.mtstar.domain.scaleproxy.MarkUp> implements Transmitter{
	
	private static final Logger logger = LoggerFactory.getLogger(MarkUpTransmitter.class);
	
	/**
	 * Injected by the container and returned by getDataService through a raw Service cast.
	 */
	@Resource
	private MarkUpService markUpService;

	@Override
	protected Service<MarkUp, String> getDataService() {
		return (Service) markUpService;
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}

	@Override
	protected DataWrapperBean<com.mt.mtstar.domain.scaleproxy.MarkUp> convert(MarkUp data, Set<String> fields) {
		MarkUpConverter markUpConverter = new MarkUpConverter();
		return markUpConverter.convertToProxy(data, fields);
	}

	@Override
	protected Data createData(List<com.mt.mtstar.domain.scaleproxy.MarkUp> xmlDataList) {
		ObjectFactory objectFactory=new ObjectFactory();
		Data data=objectFactory.createData();
		data.getMarkUp().addAll(xmlDataList);
		return data;
	}

	@Override
	protected Map<Integer, DataDeleteWrapperBean> getDataToDelete(Integer dataSelectionType, String contentData) {
		// The single result map returned on every path; ALL, a null or unrecognised type, empty
		// content and unparsable input all leave it empty.
		Map<Integer, DataDeleteWrapperBean> result = new HashMap<Integer, DataDeleteWrapperBean>();
		ObjectFactory xmlObjFactory=new ObjectFactory();
		if(DataSelectTypeEnum.ALL.value().equals(dataSelectionType)){
			//Everything to be deleted - nothing to do, an empty map is returned
			return result;
		}
		
		// If contentData is empty, control falls past this block and the natural-id branch, which
		// also requires content, so the empty map is returned.
		if(DataSelectTypeEnum.BY_RANGE.value().equals(dataSelectionType)){
			//Range specified
			if(!StringUtils.isEmpty(contentData)){
				// Exactly two parts are needed after splitting on '-': "3-8" yields from 3 and to
				// 8, but "3" or "3-8-9" yields no deletion, and a negative start like "-2-8"
				// splits into three parts and is ignored as well.
				String[] dataRange = StringUtils.delimitedListToStringArray(contentData, "-");
				if(dataRange!=null && dataRange.length==2){
					int from=0, to=0;
					try{
						// A failed parse is logged and nothing is deleted.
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
					
					// Two MarkUp entries carry the bounds in their ID field only, from first then
					// to, without any reordering.
					Data data=xmlObjFactory.createData();
					com.mt.mtstar.domain.scaleproxy.MarkUp f = xmlObjFactory.createMarkUp();
					f.setID(from);
					data.getMarkUp().add(f);
					com.mt.mtstar.domain.scaleproxy.MarkUp t = xmlObjFactory.createMarkUp();
					t.setID(to);
					data.getMarkUp().add(t);
					DataDeleteWrapperBean wrapper = new DataDeleteWrapperBean();
					wrapper.setData(data);
					result.put(0, wrapper); //Scale number is 0 (not used for range case)
					return result;
				}else{
					//No valid range, nothing to delete
					return result;
				}
			}
		}

		//Data with store numbers and data numbers specified. create container
		if(DataSelectTypeEnum.BY_NATURAL_ID.value().equals(dataSelectionType) && !StringUtils.isEmpty(contentData)){
			// Stripping a single trailing ';' keeps the split from producing an empty last
			// element; "4,11;4,12;" becomes two entries.
			if(contentData.endsWith(";")){
				contentData = contentData.substring(0, contentData.length()-1);
			}
			String[] dataArray = StringUtils.delimitedListToStringArray(contentData, ";");
			if(dataArray==null || dataArray.length==0){
				//No valid data, nothing to delete
				return result;
			}else{
				for(String dataNoString : dataArray){
					// An entry must split on commas into exactly two parts. The parts are not
					// trimmed, so "4, 11" makes the ID parse fail and the entry is skipped, and an
					// entry with one or three parts is passed over silently.
					String[] tempArray = StringUtils.commaDelimitedListToStringArray(dataNoString);
					if(tempArray!=null && tempArray.length==2){
						int storeNo=0, dataNo=0;
						try{
							// An entry with an unparsable number is logged and skipped.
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
						com.mt.mtstar.domain.scaleproxy.MarkUp selected = xmlObjFactory.createMarkUp();
						selected.setID(dataNo);
						
						//Add element to data persisted in the wrapper, create a new wrapper if required
						DataDeleteWrapperBean wrapper = null;
						// One wrapper per store: for "4,11;4,12;6,2" store 4 collects IDs 11 and
						// 12 in a single wrapper and store 6 collects ID 2 in another.
						if(result.containsKey(storeNo)){
							wrapper = result.get(storeNo);
						}else{
							wrapper = new DataDeleteWrapperBean();
							wrapper.setData(xmlObjFactory.createData());
							result.put(storeNo, wrapper);
						}
						wrapper.getData().getMarkUp().add(selected);
						// Raised by one for each MarkUp appended, so store 4 in the example above
						// is counted twice and store 6 once.
						wrapper.setDelCount(wrapper.getDelCount()+1);
					}
				}
				return result;
			}
		}
		return result;
	}
	
}
