package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.mt.mtstar.common.constant.DataSelectTypeEnum;
import com.mt.mtstar.domain.entity.PluGroup;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.ItemGroup;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.converter.DataWrapperBean;
import com.mt.mtstar.domain.scaleproxy.converter.PluGroupConverter;
import com.mt.mtstar.service.Service;
import com.mt.mtstar.service.basicdata.PluGroupService;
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
 * Transmitter for PLU groups, sent as ItemGroup. Its delete handling follows the same rules as the
 * payment transmitter.
 */
public class PluGroupTransmitter extends
		AbstractGenericTransmitter<PluGroup, ItemGroup> implements Transmitter {

	private static final Logger logger = LoggerFactory.getLogger(PluGroupTransmitter.class);
	@Resource
	private PluGroupService pluGroupService;
	
	@Override
	protected Service<PluGroup, String> getDataService() {
		return (Service) pluGroupService;
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}
	
	@Override
	protected DataWrapperBean<ItemGroup> convert(PluGroup data, Set<String> fields) {
		// convert from database persistence entity to proxy transfer object 
		PluGroupConverter converter = new PluGroupConverter();
		return converter.convertToProxy(data, fields);
	}

	@Override
	protected Data createData(List<ItemGroup> xmlDataList) {
		ObjectFactory xmlObjFactory = new ObjectFactory();
		Data d = xmlObjFactory.createData();
		d.getItemGroup().addAll(xmlDataList);
		return d;
	}

	@Override
	protected Map<Integer, DataDeleteWrapperBean> getDataToDelete(
			Integer dataSelectionType, String contentData) {
		Map<Integer, DataDeleteWrapperBean> result = new HashMap<Integer, DataDeleteWrapperBean>();
		ObjectFactory xmlObjFactory = new ObjectFactory();
		if (DataSelectTypeEnum.ALL.value().equals(dataSelectionType)) {
			// nothing needs to be added into the result
			return result;
		} else if (DataSelectTypeEnum.BY_RANGE.value().equals(dataSelectionType)) {
			if (!StringUtils.isEmpty(contentData)) {
				// Range format is "from-to". Any other number of "-" separated parts leaves the
				// result empty.
				String[] dataRange = StringUtils.delimitedListToStringArray(contentData, "-");
				if (dataRange != null && dataRange.length == 2) {
					// normal range data
					int from = 0;
					int to = 0;
					try {
						// A bound that cannot be parsed is logged and nothing is deleted.
						from = Integer.parseInt(dataRange[0]);
					} catch (Exception e) {
						logger.error("Exception while parsing from during range deletion", e);
						return result;
					}
					try {
						to = Integer.parseInt(dataRange[1]);
					}catch (Exception e) {
						logger.error("Exception while parsing to during range deletion", e);
						return result;
					}
					// The scale reads this range as the first entry for from and the second for
					// to.
					Data data = xmlObjFactory.createData();
					ItemGroup f = xmlObjFactory.createItemGroup();
					f.setID(from);
					data.getItemGroup().add(f);
					ItemGroup t = xmlObjFactory.createItemGroup();
					t.setID(to);
					data.getItemGroup().add(t);
					DataDeleteWrapperBean wrapper = new DataDeleteWrapperBean();
					wrapper.setData(data);
					// Range deletes are not per store and always sit under key 0.
					result.put(0, wrapper);
				} else {
					// this is abnormal
					// don't know how to handle abnormal situation
					// TODO: may be delete all?
					return result;
				}
			}
		} else if (DataSelectTypeEnum.BY_NATURAL_ID.value().equals(dataSelectionType)) {
			if (!StringUtils.isEmpty(contentData)) {
				// dataNoString format should be as storeNo,dataNo;storeNo,dataNo...
				if (contentData.endsWith(";")) {
					// strip out last ";"
					contentData = contentData.substring(0, contentData.length() - 1);
				}
				// A trailing ";" was stripped first, so "1,4;" does not produce an empty final
				// entry.
				String[] dataArray = StringUtils.delimitedListToStringArray(contentData, ";");
				if (dataArray != null && dataArray.length != 0) {
					for (String dataNoString : dataArray) {
						// dataNo should be as storeNo,dataNo
						String[] tempArray = StringUtils.commaDelimitedListToStringArray(dataNoString);
						// Entries without exactly two parts are skipped, and so are those with
						// unparseable numbers.
						if (tempArray != null && tempArray.length == 2) {
							int storeNo = 0;
							int dataNo = 0;
							try {
								storeNo = Integer.parseInt(tempArray[0]);
							} catch (Exception e) {
								logger.error("Exception while parsing storeNo during selected deletion", e);
								continue;
							}
							try {
								dataNo = Integer.parseInt(tempArray[1]);
							}catch (Exception e) {
								logger.error("Exception while parsing dataNo during selected deletion", e);
								continue;
							}
							ItemGroup selected = xmlObjFactory.createItemGroup();
							selected.setID(dataNo);
							DataDeleteWrapperBean wrapper = null;
							// The wrapper for each store collects all of its ids, and delCount
							// counts every id added, duplicates included.
							if (result.containsKey(storeNo)) {
								wrapper = result.get(storeNo);
							} else {
								wrapper = new DataDeleteWrapperBean();
								wrapper.setData(xmlObjFactory.createData());
								result.put(storeNo, wrapper);
							}
							wrapper.getData().getItemGroup().add(selected);
							wrapper.setDelCount(wrapper.getDelCount() + 1);
						}
					}
				} else {
					// array length 0, means user forget to choose any data when the selection type is BY_NATUAL
					// normally this can't happen because front end will force user to select when selection type is BY_NATUAL
					// don't know how to handle this, just skip it.
					return result;
				}
				
			}
		}
		return result;
	}
	
	
}
