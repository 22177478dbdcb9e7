/*
 * Supplies the AbstractGenericTransmitter overrides for nutrition information. Entities are
 * fetched through the injected NutritionInformationService, mapped to scale-proxy
 * NutritionInformation objects by NutritionInformationConverter, and collected into one Data
 * container by createData. getDataToDelete parses the selection type and its content string into a
 * map keyed by store number. Each value is a DataDeleteWrapperBean whose Data lists the
 * nutrition-information IDs to delete. A range is stored under key 0 as two bounding entries, and
 * a list of "store,id" pairs produces one wrapper per store.
 */
package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.mt.mtstar.common.constant.DataSelectTypeEnum;
import com.mt.mtstar.domain.entity.NutritionInformation;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.converter.DataWrapperBean;
import com.mt.mtstar.domain.scaleproxy.converter.NutritionInformationConverter;
import com.mt.mtstar.service.Service;
import com.mt.mtstar.service.basicdata.NutritionInformationService;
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
 * Nutrition Information specific data transmitter.
 * 
 *
 */
public class NutritionInformationTransmitter extends AbstractGenericTransmitter<NutritionInformation, com.mt.mtstar.domain.scaleproxy.NutritionInformation> implements Transmitter{
	
	private static final Logger logger = LoggerFactory.getLogger(NutritionInformationTransmitter.class);
	
	@Resource
	private NutritionInformationService nutritionInformationService;

	@Override
	protected Service<NutritionInformation, String> getDataService() {
		return (Service) nutritionInformationService;
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}

	@Override
	protected DataWrapperBean<com.mt.mtstar.domain.scaleproxy.NutritionInformation> convert(NutritionInformation data, Set<String> fields) {
		NutritionInformationConverter converter = new NutritionInformationConverter();
		return converter.convertToProxy(data, fields);
	}

	@Override
	protected Data createData(List<com.mt.mtstar.domain.scaleproxy.NutritionInformation> xmlDataList) {
		ObjectFactory objectFactory=new ObjectFactory();
		Data data=objectFactory.createData();
		// The converted objects are added to the container's nutrition-information list in input
		// order.
		data.getNutritionInformation().addAll(xmlDataList);
		return data;
	}

	@Override
	protected Map<Integer, DataDeleteWrapperBean> getDataToDelete(Integer dataSelectionType, String contentData) {
		// This one map is what every path returns; it remains empty for ALL, for a null or
		// unmatched selection type, for empty content and whenever the numbers cannot be parsed.
		Map<Integer, DataDeleteWrapperBean> result = new HashMap<Integer, DataDeleteWrapperBean>();
		ObjectFactory xmlObjFactory=new ObjectFactory();
		if(DataSelectTypeEnum.ALL.value().equals(dataSelectionType)){
			//Everything to be deleted - nothing to do, an empty map is returned
			return result;
		}
		
		// An empty contentData bypasses this block, and the natural-id branch also demands
		// content, so the method falls through to the final empty return.
		if(DataSelectTypeEnum.BY_RANGE.value().equals(dataSelectionType)){
			//Range specified
			if(!StringUtils.isEmpty(contentData)){
				// Only a two-part result counts as a range: "20-40" gives from 20 and to 40. "20"
				// or "20-40-60" deletes nothing, and a leading minus as in "-1-40" creates three
				// parts and is rejected.
				String[] dataRange = StringUtils.delimitedListToStringArray(contentData, "-");
				if(dataRange!=null && dataRange.length==2){
					int from=0, to=0;
					try{
						// A parse failure is logged and nothing is deleted.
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
					
					// The bounds travel as two NutritionInformation entries with only their ID
					// set, from before to, kept as written.
					Data data=xmlObjFactory.createData();
					com.mt.mtstar.domain.scaleproxy.NutritionInformation f = xmlObjFactory.createNutritionInformation();
					f.setID(from);
					data.getNutritionInformation().add(f);
					com.mt.mtstar.domain.scaleproxy.NutritionInformation t = xmlObjFactory.createNutritionInformation();
					t.setID(to);
					data.getNutritionInformation().add(t);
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
			// Removing one trailing ';' prevents an empty trailing element, so "2,9;2,10;" splits
			// into two entries.
			if(contentData.endsWith(";")){
				contentData = contentData.substring(0, contentData.length()-1);
			}
			String[] dataArray = StringUtils.delimitedListToStringArray(contentData, ";");
			if(dataArray==null || dataArray.length==0){
				//No valid data, nothing to delete
				return result;
			}else{
				for(String dataNoString : dataArray){
					// Each entry must be two comma-separated numbers. Because the parts are not
					// trimmed, "2, 9" fails on the ID and is skipped, and entries with one or
					// three parts are ignored without logging.
					String[] tempArray = StringUtils.commaDelimitedListToStringArray(dataNoString);
					if(tempArray!=null && tempArray.length==2){
						int storeNo=0, dataNo=0;
						try{
							// An entry with a bad number is logged and skipped.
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
						com.mt.mtstar.domain.scaleproxy.NutritionInformation selected = xmlObjFactory.createNutritionInformation();
						selected.setID(dataNo);
						
						//Add element to data persisted in the wrapper, create a new wrapper if required
						DataDeleteWrapperBean wrapper = null;
						// Grouping by store: for "2,9;2,10;5,1" store 2 ends with one wrapper
						// listing IDs 9 and 10, and store 5 with one wrapper listing ID 1.
						if(result.containsKey(storeNo)){
							wrapper = result.get(storeNo);
						}else{
							wrapper = new DataDeleteWrapperBean();
							wrapper.setData(xmlObjFactory.createData());
							result.put(storeNo, wrapper);
						}
						wrapper.getData().getNutritionInformation().add(selected);
						// The delete count rises once per NutritionInformation appended, so store
						// 2 above is incremented twice and store 5 once.
						wrapper.setDelCount(wrapper.getDelCount()+1);
					}
				}
				return result;
			}
		}
		return result;
	}
	
}
