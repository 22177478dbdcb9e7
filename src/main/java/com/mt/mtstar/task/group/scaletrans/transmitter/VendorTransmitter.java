/*
 * Sends vendor records to scales as User elements and turns delete selections into User lists
 * grouped by store. convert maps each vendor through VendorConverter, and createData puts the
 * converted users into one Data object. getDataToDelete reads the selection string according to
 * its type: a range becomes one from/to pair, and store,number pairs become one wrapper per store.
 */
package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.mt.mtstar.common.constant.DataSelectTypeEnum;
import com.mt.mtstar.domain.entity.Vendor;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.User;
import com.mt.mtstar.domain.scaleproxy.converter.DataWrapperBean;
import com.mt.mtstar.domain.scaleproxy.converter.VendorConverter;
import com.mt.mtstar.service.Service;
import com.mt.mtstar.service.basicdata.VendorService;
import com.mt.mtstar.task.group.scaletrans.bean.DataDeleteWrapperBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class VendorTransmitter extends AbstractGenericTransmitter<Vendor, User> implements Transmitter {
	private static final Logger logger = LoggerFactory.getLogger(VendorTransmitter.class);

	@Resource
	private VendorService vendorService;

	@Override
	protected Service<Vendor, String> getDataService() {
		// The raw cast adapts the vendor service to the generic Service type that the base class
		// expects.
		return (Service) vendorService;
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}

	@Override
	protected DataWrapperBean<User> convert(Vendor data, Set<String> fields) {
		VendorConverter converter = new VendorConverter();
		return converter.convertToProxy(data, fields);
	}

	@Override
	protected Data createData(List<User> xmlDataList) {
		ObjectFactory xmlObjFactory = new ObjectFactory();
		Data d = xmlObjFactory.createData();
		d.getUser().addAll(xmlDataList);
		return d;
	}

	@Override
	protected Map<Integer, DataDeleteWrapperBean> getDataToDelete(Integer dataSelectionType, String contentData) {
		// Keys are store numbers for natural-id selections; a range uses the single key 0.
		// Unhandled selection types or empty content return this empty map.
		Map<Integer, DataDeleteWrapperBean> result = new HashMap<Integer, DataDeleteWrapperBean>();
		ObjectFactory xmlObjFactory = new ObjectFactory();
		
		//Build data object as required by DataDeleteWrapperBean
		if (DataSelectTypeEnum.ALL.value().equals(dataSelectionType)){
			//	DataSelectTypeEnum.ALL is not supported for delete
			return result;
		}else if (DataSelectTypeEnum.BY_RANGE.value().equals(dataSelectionType)){
			if (!StringUtils.isEmpty(contentData)){
				// "5-12" splits into "5" and "12". A negative bound such as "-5-3" splits into
				// three parts and is rejected by the length check.
				String[] dataRange = StringUtils.delimitedListToStringArray(contentData, "-");
				if (dataRange == null || dataRange.length != 2){
					return result;
				}else{
					// A part that fails to parse is logged, so "x-12" deletes nothing.
					int from = 0;
					int to = 0;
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
					
					// The bounds are told apart only by position: the first User holds from and
					// the second holds to.
					Data data = xmlObjFactory.createData();
					
					User f = xmlObjFactory.createUser();
					f.setID(from);
					data.getUser().add(f);
					
					User t = xmlObjFactory.createUser();
					t.setID(to);
					data.getUser().add(t);
					
					DataDeleteWrapperBean wrapper = new DataDeleteWrapperBean();
					wrapper.setData(data);
					result.put(0, wrapper);
					
					return result;
				}
			}
		}else if (DataSelectTypeEnum.BY_NATURAL_ID.value().equals(dataSelectionType)){
			if (!StringUtils.isEmpty(contentData)){
				// Only one trailing semicolon is removed, so "1,5;;" leaves an empty entry. That
				// entry fails the pair check below and is skipped.
				if (contentData.endsWith(";")){
					contentData = contentData.substring(0, contentData.length() -1);
				}
				
				String[] dataArray = StringUtils.delimitedListToStringArray(contentData, ";");
				if (dataArray == null || dataArray.length == 0){
					return result;
				}else{
					for (String dataNoString : dataArray){
						// Each entry is "store,number". For example "1,5;1,7;2,3" gives store 1
						// the IDs 5 and 7 and store 2 the ID 3.
						String[] tempArray = StringUtils.commaDelimitedListToStringArray(dataNoString);
						if (tempArray == null || tempArray.length != 2){
							continue;
						}else{
							// As with ranges, an unparsable store or data number is logged and its
							// entry skipped.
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
							
							User selected = xmlObjFactory.createUser();
							// The store number is not set on the User; it only selects which
							// wrapper the User joins.
							selected.setID(dataNo);
							
							DataDeleteWrapperBean wrapper = null;
							if (result.containsKey(storeNo)){
								wrapper = result.get(storeNo);
							}else{
								wrapper = new DataDeleteWrapperBean();
								wrapper.setData(xmlObjFactory.createData());
								result.put(storeNo, wrapper);
							}
							wrapper.getData().getUser().add(selected);
							// delCount rises by one for each User added, so it tracks how many
							// deletions the store's wrapper holds.
							wrapper.setDelCount(wrapper.getDelCount()+1);
						}
					}
				}
			}
		}
		
		return result;
	}

}
