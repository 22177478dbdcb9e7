package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.mt.mtstar.common.constant.DataSelectTypeEnum;
import com.mt.mtstar.domain.entity.Plu;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.Item;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.converter.DataWrapperBean;
import com.mt.mtstar.domain.scaleproxy.converter.PluConverter;
import com.mt.mtstar.service.Service;
import com.mt.mtstar.service.basicdata.PluService;
import com.mt.mtstar.service.basicdata.PluStaggerPriceService;
import com.mt.mtstar.task.group.scaletrans.bean.DataDeleteWrapperBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * Transmitter for PLUs, sent as Item. Data is scoped by store and department, and PLUs can be
 * disabled.
 */
public class PluTransmitter extends AbstractGenericTransmitter<Plu, Item>
		implements Transmitter {

	private static final Logger logger = LoggerFactory.getLogger(PluTransmitter.class);
	@Resource
	private PluService pluService;
	
	@Resource
	private PluStaggerPriceService pluStaggerPriceService;
	

	@Override
	protected Service<Plu, String> getDataService() {
		return (Service) pluService;
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}
	
	@Override
	protected DataWrapperBean<Item> convert(Plu data, Set<String> fields) {
		// convert from database persistence entity to proxy transfer object 
		PluConverter converter = new PluConverter();
		return converter.convertToProxy(data, fields);
	}

	@Override
	protected Data createData(List<Item> xmlDataList) {
		ObjectFactory xmlObjFactory = new ObjectFactory();
		Data d = xmlObjFactory.createData();
		d.getItem().addAll(xmlDataList);
		return d;
	}
	
	/*
	 * dataSelectionType = BY_RANGE,contentData = '2000001-2000003,1'
	 */
	@Override
	protected Map<Integer, DataDeleteWrapperBean> getDataToDelete(
			Integer dataSelectionType, String contentData) {
		Map<Integer, DataDeleteWrapperBean> result = new HashMap<Integer, DataDeleteWrapperBean>();
		if (DataSelectTypeEnum.ALL.value().equals(dataSelectionType)) {
			// nothing needs to be added into the result
			return result;
		} else if (DataSelectTypeEnum.BY_RANGE.value().equals(dataSelectionType)) {
			if (!StringUtils.isEmpty(contentData)) {
				// Range format is "from-to[,deptNo]", for example "2000001-2000003,1". Without a
				// department part, deptNo stays 0.
				String[] pluDeptArray = StringUtils.commaDelimitedListToStringArray(contentData);
				// Either one or two comma parts are accepted. Anything else, including a third
				// part, yields no delete data.
				if (pluDeptArray != null && pluDeptArray.length <= 2 && pluDeptArray.length != 0) {
					// normal range data
					int deptNo = 0;
					if (pluDeptArray.length == 2) {
						try {
							deptNo = Integer.parseInt(pluDeptArray[1]);
						} catch (Exception e) {
							logger.error("Exception while parsing deptNo during range deletion", e);
							return result;
						}
					}
					
					// Only the PLU part is split on "-", and it must give exactly two bounds.
					String[] pluRange = StringUtils.delimitedListToStringArray(pluDeptArray[0], "-");
					if (pluRange != null && pluRange.length == 2) {
						// normal range data
						int from = 0;
						int to = 0;
						try {
							from = Integer.parseInt(pluRange[0]);
						} catch (Exception e) {
							logger.error("Exception while parsing from during range deletion", e);
							return result;
						}
						try {
							to = Integer.parseInt(pluRange[1]);
						}catch (Exception e) {
							logger.error("Exception while parsing to during range deletion", e);
							return result;
						}
						// Both boundary items carry the same department, and from is added before
						// to.
						DataDeleteWrapperBean wrapper = new DataDeleteWrapperBean();
						ObjectFactory xmlObjFactory = new ObjectFactory();
						Data data = xmlObjFactory.createData();
						Item f = xmlObjFactory.createItem();
						f.setPLU(from);
						f.setDepartmentID(deptNo);
						data.getItem().add(f);
						Item t = xmlObjFactory.createItem();
						t.setPLU(to);
						t.setDepartmentID(deptNo);
						data.getItem().add(t);
						wrapper.setData(data);
						// Range deletes go under store 0 whatever the stores are.
						result.put(0, wrapper);
					} else {
						// this is abnormal
						// don't know how to handle abnormal situation
						// TODO: may be delete all?
						return result;
					}
				} else {
					// this is abnormal
					// don't know how to handle abnormal situation
					// TODO: may be delete all?
					return result;
				}
			}
		} else if (DataSelectTypeEnum.BY_NATURAL_ID.value().equals(dataSelectionType)) {
			// Entries are grouped per store by the helper, and delCount is the number of items in
			// each store.
			Map<Integer, Data> storeDataMap = createDataFromNatualIdContent(contentData);
			Iterator<Integer> it;
			if (!storeDataMap.isEmpty()) {
				it = storeDataMap.keySet().iterator();
				while (it.hasNext()) {
					Integer storeNo = it.next();
					DataDeleteWrapperBean wrapper = new DataDeleteWrapperBean();
					Data data = storeDataMap.get(storeNo);
					wrapper.setData(data);
					wrapper.setDelCount(data.getItem().size());
					result.put(storeNo, wrapper);
				}
			}
		}
		return result;
	}
	
	/**
	 * This is an override to facilitate retrieve mechanism
	 * In this transmitter, we only support retrieving for 1 PLU at a time
	 * And all PLUs belong to the same store
	 */
	@Override
	protected Data getDataToRetrieve(String contentData) {
		Data d = null;
		// Only the first store the map's iterator yields is used, and which one comes first is not
		// defined when several stores are given. Returns null on empty or unusable input.
		Map<Integer, Data> storeDataMap = createDataFromNatualIdContent(contentData);
		Iterator<Data> iterator;
		if (!storeDataMap.isEmpty()) {
			iterator = storeDataMap.values().iterator();
			if (iterator.hasNext()) {
				d = iterator.next();
			}
		}
		return d;
	}
	
	
	
	/**
	 * This is an internal utility method to create data map based on the natural id string
	 * passed in.
	 * 
	 * We support retrieve, delete by natural id. For these 2 senarios, the natural id of 
	 * main entity will be passed in along with several info in the format as below:
	 * [storeNo],[deptNo],[pluNo];[storeNo],[deptNo],[pluNo];[storeNo],[deptNo],[pluNo]
	 * and all string tokens are separated by ";"
	 * example:
	 * 1,2,599812;1,2,540136;1,2,540140
	 * 
	 * We will build a map with:
	 * 1 : data1 {with 3 item: 599812, 540136, 540140}
	 * this data structure enables user to do delete, retrieve on PLU in the same store
	 * @param contentData natural id content
	 * @return map of store number to data
	 */
	private Map<Integer, Data> createDataFromNatualIdContent(String contentData) {
		// Builds the store-to-items map from natural id input. Entries without exactly three comma
		// parts are skipped.
		Map<Integer, Data> storeDataMap = new HashMap<Integer, Data>();
		if (StringUtils.isEmpty(contentData)) {
			//return empty data map
			return storeDataMap;
		}
		// The trailing ";" is removed so that "1,2,5;" does not yield an empty final entry. Such
		// an entry would be skipped anyway.
		if (contentData.endsWith(";")) {
			// strip out last ";"
			contentData = contentData.substring(0, contentData.length() - 1);
		}
		
		String[] pluDeptArray = StringUtils.delimitedListToStringArray(contentData, ";");
		if (pluDeptArray != null && pluDeptArray.length != 0) {
			ObjectFactory xmlObjFactory = new ObjectFactory();
			for (String pluDept : pluDeptArray) {
				String tempArray[] = StringUtils.commaDelimitedListToStringArray(pluDept);
				if (tempArray == null || tempArray.length != 3) {
					// ignore unknown format
					continue;
				}
				int storeNo = 0;
				int deptNo = 0;
				int pluNo = 0;
				// An item with a number that fails to parse is logged and skipped.
				try {
					storeNo = Integer.parseInt(tempArray[0]);
				} catch (Exception e) {
					logger.error("Exception while parsing storeNo during selected deletion", e);
					continue;
				}
				
				try {
					deptNo = Integer.parseInt(tempArray[1]);
				}catch (Exception e) {
					logger.error("Exception while parsing deptNo during selected deletion", e);
					continue;
				}
				
				try {
					pluNo = Integer.parseInt(tempArray[2]);
				}catch (Exception e) {
					logger.error("Exception while parsing pluNo during selected deletion", e);
					continue;
				}
				
				Item p = xmlObjFactory.createItem();
				p.setPLU(pluNo);
				p.setDepartmentID(deptNo);
				Data data = null;
				// Items keep input order within a store. Duplicates are not merged, so
				// "1,2,5;1,2,5" gives two items.
				if (storeDataMap.containsKey(storeNo)) {
					data = storeDataMap.get(storeNo);
				} else {
					data = xmlObjFactory.createData();
					storeDataMap.put(storeNo, data);
				}
				
				data.getItem().add(p);
			}
			
		} else {
			// array length 0, means user forget to choose any data when the selection type is BY_NATUAL
			// normally this can't happen because front end will force user to select when selection type is BY_NATUAL
			// don't know how to handle this, just return empty map
			return storeDataMap;
		}
		
		return storeDataMap;
	}
	
	
	/**
	 * PLU transmitter uses store
	 */
	@Override
	protected boolean isDataUseStore() {
		return true;
	}
	
	/**
	 * PLU transmitter uses department
	 */
	@Override
	protected boolean isDataUseDept() {
		return true;
	}
	
	/**
	 * PLU can be disabled
	 */
	@Override
	protected boolean canDataDisable() {
		return true;
	}
	
}
