/*
 * Supplies the AbstractGenericTransmitter overrides for labels. Label entities are read through
 * the injected LabelService, converted to scale-proxy LabelFormat objects by LabelConverter, and
 * gathered into one Data container. Most of the logic is in getDataToDelete, which turns a
 * selection type and its content string into a map from store number to a DataDeleteWrapperBean
 * holding the LabelFormat entries to delete. A range becomes a single wrapper under key 0 holding
 * the from and to labels. A list of store and label pairs is grouped into one wrapper per store.
 */
package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.mt.mtstar.common.constant.DataSelectTypeEnum;
import com.mt.mtstar.domain.entity.Label;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.LabelFormat;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.converter.DataWrapperBean;
import com.mt.mtstar.domain.scaleproxy.converter.LabelConverter;
import com.mt.mtstar.service.Service;
import com.mt.mtstar.service.basicdata.LabelService;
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
 * Label specific data transmitter.
 * 
 *
 */
public class LabelTransmitter extends AbstractGenericTransmitter<Label, LabelFormat> implements Transmitter{

	private static final Logger logger = LoggerFactory.getLogger(LabelTransmitter.class);
	
	@Resource
	private LabelService labelService;
	
	@Override
	protected Service<Label, String> getDataService() {
		return (Service) labelService;
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}

	@Override
	protected DataWrapperBean<LabelFormat> convert(Label data, Set<String> fields) {
		LabelConverter converter = new LabelConverter();
		return converter.convertToProxy(data, fields);
	}

	@Override
	protected Data createData(List<LabelFormat> xmlDataList) {
		ObjectFactory xmlObjFactory=new ObjectFactory();
		Data data=xmlObjFactory.createData();
		data.getLabelFormat().addAll(xmlDataList);
		return data;
	}

	@Override
	protected Map<Integer, DataDeleteWrapperBean> getDataToDelete(
			Integer dataSelectionType, String contentData) {
		// Every exit returns this map, and it stays empty for ALL, for a null or unknown selection
		// type, for empty content and for input that cannot be parsed.
		Map<Integer, DataDeleteWrapperBean> result = new HashMap<Integer, DataDeleteWrapperBean>();
		ObjectFactory xmlObjFactory=new ObjectFactory();
		if(DataSelectTypeEnum.ALL.value().equals(dataSelectionType)){
			//Everything to be deleted - nothing to do, an empty map is returned
			//TODO: Check if it shall be handled explicitly here
			return result;
		}
		
		// When contentData is empty this block is skipped; the natural-id check below also needs
		// content, so the method ends with the empty map.
		if(DataSelectTypeEnum.BY_RANGE.value().equals(dataSelectionType)){
			//Range specified
			if(!StringUtils.isEmpty(contentData)){
				// The split must give exactly two parts: "5-10" gives from 5 and to 10, while "5"
				// and "1-2-3" delete nothing, and a negative bound such as "-3-10" splits into
				// three parts and is rejected too.
				String[] labelRange = StringUtils.delimitedListToStringArray(contentData, "-");
				if(labelRange!=null && labelRange.length==2){
					int from=0, to=0;
					try{
						// A value that fails to parse is logged, so "abc-5" deletes nothing.
						from = Integer.parseInt(labelRange[0]);
					}catch(Exception e){
						logger.error("Exception while parsing from during range deletion", e);
						return result;
					}
					
					try{
						to = Integer.parseInt(labelRange[1]);
					}catch(Exception e){
						logger.error("Exception while parsing to during range deletion", e);
						return result;
					}
					
					// The range is carried as two LabelFormat entries that hold only label
					// numbers, from first and to second, in the order they were written.
					Data data=xmlObjFactory.createData();
					LabelFormat f = xmlObjFactory.createLabelFormat();
					f.setLabelNo(from);
					data.getLabelFormat().add(f);
					LabelFormat t = xmlObjFactory.createLabelFormat();
					t.setLabelNo(to);
					data.getLabelFormat().add(t);
					DataDeleteWrapperBean wrapper = new DataDeleteWrapperBean();
					wrapper.setData(data);
					result.put(0, wrapper); //Scale number is n/a as range has to be same
					return result;
				}else{
					//No valid range, nothing to delete
					return result;
				}
			}
		}

		if(DataSelectTypeEnum.BY_NATURAL_ID.value().equals(dataSelectionType) && !StringUtils.isEmpty(contentData)){
			//Data with store number and label numbers specified. create container
			if(contentData.endsWith(";")){
				contentData = contentData.substring(0, contentData.length()-1);
			}
			String[] labelArray = StringUtils.delimitedListToStringArray(contentData, ";");
			if(labelArray==null || labelArray.length==0){
				//No valid labels, nothing to delete
				return result;
			}else{
				for(String label : labelArray){
					// Each entry must be exactly "store,label". Spring does not trim the parts, so
					// "1, 5" fails to parse and is skipped, as is any entry with one or three
					// parts.
					String[] tempArray = StringUtils.commaDelimitedListToStringArray(label);
					if(tempArray!=null && tempArray.length==2){
						int storeNo=0, labelNo=0;
						try{
							// An entry with an unparsable number is logged and skipped.
							storeNo = Integer.parseInt(tempArray[0]);
						}catch(Exception e){
							logger.error("Exception while parsing storeNo during selected deletion", e);
							continue;
						}
						try{
							labelNo = Integer.parseInt(tempArray[1]);
						}catch(Exception e){
							logger.error("Exception while parsing labelNo during selected deletion", e);
							continue;
						}
						LabelFormat labelFormat = xmlObjFactory.createLabelFormat();
						labelFormat.setLabelNo(labelNo);
						
						//Add element to data persisted in the wrapper, create a new wrapper if required
						DataDeleteWrapperBean wrapper = null;
						// Entries are grouped by store: for "1,5;1,7;2,3" store 1 gets labels 5
						// and 7 in one wrapper, and store 2 gets label 3 in its own wrapper.
						if(result.containsKey(storeNo)){
							wrapper = result.get(storeNo);
						}else{
							wrapper = new DataDeleteWrapperBean();
							wrapper.setData(xmlObjFactory.createData());
							result.put(storeNo, wrapper);
						}
						wrapper.getData().getLabelFormat().add(labelFormat);
						// The delete count goes up by one for each LabelFormat added, so store 1
						// above is raised twice and store 2 once.
						wrapper.setDelCount(wrapper.getDelCount()+1);
					}
				}
				return result;
			}
		}
		return result;
	}
	
}
