/*
 * Sends barcode matches from their service to scales and builds delete requests from content data.
 * getDataToDelete reads the selection type. ALL gives an empty map, and a range gives one Data
 * holding both bounds under key 0. A natural id list groups the parsed barcode ids by store
 * number, keeping a delete count per store.
 */
package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.mt.mtstar.common.constant.DataSelectTypeEnum;
import com.mt.mtstar.domain.entity.BarcodeMatch;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.converter.BarcodeMatchConverter;
import com.mt.mtstar.domain.scaleproxy.converter.DataWrapperBean;
import com.mt.mtstar.service.Service;
import com.mt.mtstar.service.device.BarcodeMatchService;
import com.mt.mtstar.task.group.scaletrans.bean.DataDeleteWrapperBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class BarcodeMatchTransmitter
		extends
		AbstractGenericTransmitter<BarcodeMatch, com.mt.mtstar.domain.scaleproxy.BarcodeMatch>
		implements Transmitter {

	private static final Logger logger = LoggerFactory
			.getLogger(BarcodeMatchTransmitter.class);

	@Resource
	private BarcodeMatchService barcodeMatchService;

	/**
	 * The raw cast bridges the service's own generic type to the one the base class expects.
	 */
	@Override
	protected Service<BarcodeMatch, String> getDataService() {
		return (Service) barcodeMatchService;
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}

	@Override
	protected DataWrapperBean<com.mt.mtstar.domain.scaleproxy.BarcodeMatch> convert(
			BarcodeMatch data, Set<String> fields) {
		BarcodeMatchConverter converter = new BarcodeMatchConverter();
		return converter.convertToProxy(data, fields);
	}

	/**
	 * Converted proxies are added in the order given, and an empty list yields an empty Data.
	 */
	@Override
	protected Data createData(List<com.mt.mtstar.domain.scaleproxy.BarcodeMatch> xmlDataList) {
		ObjectFactory objectFactory = new ObjectFactory();
		Data data = objectFactory.createData();
		data.getBarcodeMatch().addAll(xmlDataList);
		return data;
	}


	/**
	 * Keys are store numbers for a natural id selection, or 0 for a range. The map is empty for
	 * ALL, for blank content, for input with the wrong shape and for any other selection type.
	 */
	@Override
	protected Map<Integer, DataDeleteWrapperBean> getDataToDelete(
			Integer dataSelectionType, String contentData) {
		Map<Integer, DataDeleteWrapperBean> result = new HashMap<Integer, DataDeleteWrapperBean>();
		ObjectFactory xmlObjFactory = new ObjectFactory();
		if (DataSelectTypeEnum.ALL.value().equals(dataSelectionType)) {
			return result;
		} else if (DataSelectTypeEnum.BY_RANGE.value().equals(
				dataSelectionType)) {
			if (!StringUtils.isEmpty(contentData)) {
				// A range looks like "10-20" and becomes two BarcodeMatch entries, from then to,
				// in that order. A bound that fails to parse is logged and nothing is deleted.
				String[] dataRange = StringUtils.delimitedListToStringArray(
						contentData, "-");
				// Only exactly two parts pass, so "10" or "10-20-30" deletes nothing. A leading
				// minus such as "-5-10" also splits into three parts and is rejected.
				if (dataRange != null && dataRange.length == 2) {
					int from = 0, to = 0;
					try {
						from = Integer.parseInt(dataRange[0]);
					} catch (Exception e) {
						logger.error(
								"Exception while parsing from during range deletion",
								e);
						return result;
					}
					try {
						to = Integer.parseInt(dataRange[1]);
					} catch (Exception e) {
						logger.error(
								"Exception while parsing to during range deletion",
								e);
						return result;
					}
					Data data = xmlObjFactory.createData();
					com.mt.mtstar.domain.scaleproxy.BarcodeMatch f = xmlObjFactory
							.createBarcodeMatch();
					f.setBarcodeID(from);
					data.getBarcodeMatch().add(f);
					com.mt.mtstar.domain.scaleproxy.BarcodeMatch t = xmlObjFactory
							.createBarcodeMatch();
					t.setBarcodeID(to);
					data.getBarcodeMatch().add(t);
					DataDeleteWrapperBean wrapper = new DataDeleteWrapperBean();
					wrapper.setData(data);
					// The range request sets no delete count.
					result.put(0, wrapper);
					return result;
				}
			}
		} else if (DataSelectTypeEnum.BY_NATURAL_ID.value().equals(
				dataSelectionType)) {
			if (!StringUtils.isEmpty(contentData)) {
				// A single trailing semicolon is removed before splitting.
				if (contentData.endsWith(";")) {
					contentData = contentData
							.substring(0, contentData.length() - 1);
				}
				// Entries are store,data pairs. For example, "1,5;1,6;2,7" gives store 1 with
				// barcode ids 5 and 6 (count 2) and store 2 with id 7 (count 1).
				String[] dataArray = StringUtils.delimitedListToStringArray(
						contentData, ";");
				if (dataArray != null && dataArray.length != 0) {
					for (String dataNoString : dataArray) {
						String[] tempArray = StringUtils
								.commaDelimitedListToStringArray(dataNoString);
						// Entries without exactly one comma are skipped, and so are those with a
						// number that fails to parse.
						if (tempArray != null && tempArray.length == 2) {
							int storeNo = 0, dataNo = 0;
							try {
								storeNo = Integer.parseInt(tempArray[0]);
							} catch (Exception e) {
								logger.error(
										"Exception while parsing storeNo during selected deletion",
										e);
								continue;
							}
							try {
								dataNo = Integer.parseInt(tempArray[1]);
							} catch (Exception e) {
								logger.error(
										"Exception while parsing dataNo during selected deletion",
										e);
								continue;
							}
							com.mt.mtstar.domain.scaleproxy.BarcodeMatch selected = xmlObjFactory
									.createBarcodeMatch();
							selected.setBarcodeID(dataNo);
							DataDeleteWrapperBean wrapper = null;
							// A store that was already seen reuses its Data, so each store ends up
							// with one request holding all its ids.
							if (result.containsKey(storeNo)) {
								wrapper = result.get(storeNo);
							} else {
								wrapper = new DataDeleteWrapperBean();
								wrapper.setData(xmlObjFactory.createData());
								result.put(storeNo, wrapper);
							}
							wrapper.getData().getBarcodeMatch().add(selected);
							// Duplicates are not removed: "1,5;1,5" adds id 5 twice and raises the
							// count twice.
							wrapper.setDelCount(wrapper.getDelCount() + 1);
						}
					}
					return result;
				}
			}
		}
		return result;
	}

}
