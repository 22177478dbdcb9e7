package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.mt.mtstar.common.constant.DataSelectTypeEnum;
import com.mt.mtstar.domain.entity.Payment;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.PaymentMethod;
import com.mt.mtstar.domain.scaleproxy.converter.DataWrapperBean;
import com.mt.mtstar.domain.scaleproxy.converter.PaymentConverter;
import com.mt.mtstar.service.Service;
import com.mt.mtstar.service.basicdata.PaymentService;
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
 * Transmitter for payment methods. Deletes can cover all entries, an id range, or a list of store
 * and id pairs.
 */
public class PaymentTransmitter extends
		AbstractGenericTransmitter<Payment, PaymentMethod> implements Transmitter {

	private static final Logger logger = LoggerFactory.getLogger(PaymentTransmitter.class);
	@Resource
	private PaymentService paymentService;

	@Override
	protected Service<Payment, String> getDataService() {
		return (Service) paymentService;
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}

	@Override
	protected DataWrapperBean<PaymentMethod> convert(Payment data,
			Set<String> fields) {
		// convert from database persistence entity to proxy transfer object 
		PaymentConverter converter = new PaymentConverter();
		return converter.convertToProxy(data, fields);
	}
	
	@Override
	protected Data createData(List<PaymentMethod> xmlDataList) {
		ObjectFactory xmlObjFactory = new ObjectFactory();
		Data d = xmlObjFactory.createData();
		d.getPaymentMethod().addAll(xmlDataList);
		return d;
	}
	/*
	 * dataSelectionType 对应枚举里面的 value   private Integer value;
	 * 
	 */
	@Override
	protected Map<Integer, DataDeleteWrapperBean> getDataToDelete(
			Integer dataSelectionType, String contentData) {
		Map<Integer, DataDeleteWrapperBean> result = new HashMap<Integer, DataDeleteWrapperBean>();
		ObjectFactory xmlObjFactory = new ObjectFactory();
		// An empty map means no per-store delete data, and this is returned for ALL.
		if (DataSelectTypeEnum.ALL.value().equals(dataSelectionType)) {
			// nothing needs to be added into the result
			return result;
		}else if (DataSelectTypeEnum.BY_RANGE.value().equals(dataSelectionType)) {
			if (!StringUtils.isEmpty(contentData)) {
				// Range format is "from-to", for example "3-7". A negative bound adds an extra
				// "-", so the length check fails and nothing is deleted.
				String[] dataRange = StringUtils.delimitedListToStringArray(contentData, "-");
				if (dataRange != null && dataRange.length == 2) {
					// normal range data
					int from = 0;
					int to = 0;
					try {
						// A bound that does not parse is logged, so "x-7" deletes nothing.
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
					// The range is sent as two entries, from then to, and this order carries the
					// meaning.
					Data data = xmlObjFactory.createData();
					PaymentMethod f = xmlObjFactory.createPaymentMethod();
					f.setID(from);
					data.getPaymentMethod().add(f);
					PaymentMethod t = xmlObjFactory.createPaymentMethod();
					t.setID(to);
					data.getPaymentMethod().add(t);
					DataDeleteWrapperBean wrapper = new DataDeleteWrapperBean();
					wrapper.setData(data);
					// Range deletes are always keyed under store 0.
					result.put(0, wrapper);
				} else {
					// this is abnormal
					// don't know how to handle abnormal situation
					// TODO: may be delete all?
					return result;
				}
			}
		}else if (DataSelectTypeEnum.BY_NATURAL_ID.value().equals(dataSelectionType)) {
			if (!StringUtils.isEmpty(contentData)) {
				// dataNoString format should be as storeNo,dataNo;storeNo,dataNo...
				if (contentData.endsWith(";")) {
					// strip out last ";"
					contentData = contentData.substring(0, contentData.length() - 1);
				}
				// Entries look like "storeNo,dataNo;storeNo,dataNo", for example "1,5;1,6;2,3".
				String[] dataArray = StringUtils.delimitedListToStringArray(contentData, ";");
				if (dataArray != null && dataArray.length != 0) {
					for (String dataNoString : dataArray) {
						// dataNo should be as storeNo,dataNo
						String[] tempArray = StringUtils.commaDelimitedListToStringArray(dataNoString);
						// Any entry without exactly two comma parts is skipped without a log
						// message.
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
							PaymentMethod selected = xmlObjFactory.createPaymentMethod();
							selected.setID(dataNo);
							DataDeleteWrapperBean wrapper = null;
							// Ids are grouped per store. With "1,5;1,6;2,3", store 1 gets two ids
							// with delCount 2 and store 2 gets one. Duplicate pairs are added and
							// counted twice.
							if (result.containsKey(storeNo)) {
								wrapper = result.get(storeNo);
							} else {
								wrapper = new DataDeleteWrapperBean();
								wrapper.setData(xmlObjFactory.createData());
								result.put(storeNo, wrapper);
							}
							
							wrapper.getData().getPaymentMethod().add(selected);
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
