package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.mt.mtstar.common.util.NumberFormatUtils;
import com.mt.mtstar.domain.business.ContentInfoDto;
import com.mt.mtstar.domain.entity.Password;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.entity.TaskTransmission;
import com.mt.mtstar.domain.filter.DataFilter;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.PasswordEnums;
import com.mt.mtstar.domain.scaleproxy.converter.DataWrapperBean;
import com.mt.mtstar.domain.scaleproxy.converter.PasswordConverter;
import com.mt.mtstar.service.Service;
import com.mt.mtstar.service.basicdata.PasswordService;
import com.mt.mtstar.task.group.scaletrans.bean.DataDeleteWrapperBean;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transmitter for staff passwords. It sends only entries whose scale type matches the target
 * scale, and it never builds delete requests.
 */
public class PasswordTransmitter extends
		AbstractGenericTransmitter<Password, com.mt.mtstar.domain.scaleproxy.Password> implements
		Transmitter {

	
	private static final Logger logger = LoggerFactory.getLogger(PasswordTransmitter.class);
	@Resource
	private PasswordService passwordService;
	
	@Override
	protected Service<Password, String> getDataService() {
		return (Service) passwordService;
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}
	
	@Override
	protected DataWrapperBean<com.mt.mtstar.domain.scaleproxy.Password> convert(
			Password data, Set<String> fields) {
		// convert from database persistence entity to proxy transfer object 
		PasswordConverter converter = new PasswordConverter();
		return converter.convertToProxy(data, fields);
	}

	@Override
	protected Data createData(List<com.mt.mtstar.domain.scaleproxy.Password> xmlDataList) {
		ObjectFactory xmlObjFactory = new ObjectFactory();
		Data d = xmlObjFactory.createData();
		d.getPassword().addAll(xmlDataList);
		return d;
	}

	@Override
	protected Map<Integer, DataDeleteWrapperBean> getDataToDelete(
			Integer dataSelectionType, String contentData) {
		// no support needed
		// this transmitter is used to send individual password back to the scale
		return new HashMap<Integer, DataDeleteWrapperBean>();
	}

	@Override
	protected com.mt.mtstar.domain.scaleproxy.Password matchScaleType(
			Scale s,
			DataWrapperBean<com.mt.mtstar.domain.scaleproxy.Password> wrapper) {
		//for Password, the scale type needs to be fixed according to scale's mapping
		String scaleType = s.getSubType().getId();
		// The branches for these four main scale types replace the subtype id, so their passwords
		// match on the main type name.
		if(s.getScaleType().getId().equals("bPro")){
			scaleType = "bPro";
		}
		if(s.getScaleType().getId().equals("bPlus")){
			scaleType = "bPlus";
		}
		if(s.getScaleType().getId().equals("bComS")){
			scaleType = "bComS";
		}
		if(s.getScaleType().getId().equals("Rider5000")){
			scaleType = "Rider5000";
		}
		// generated passwords carry this fixed scale type and match every scale
		if(wrapper.getScaleType().equals("8442_Apollo_bCom_bHigh_bPro_bTwin_Etica_i15_RL00")){
			return wrapper.getData();
		}else{
			// This is a substring test, so a wrapper scale type made of several joined names
			// matches every scale whose resolved type appears in it.
			if(wrapper.getScaleType().contains(scaleType)) {
				return wrapper.getData();
			}
		}
		//there is no match found, return null
		return null;
	}

	@Override
	protected boolean shouldMatchScaleType() {
		// Returns true if we should only return the xml content of matching scale type
		return true;
	}
	
	/**
	 * For staff password, we use customized method to retrieve the data to send
	 * This way we can generate a digit random password for the scale when needed
	 */
	@Override
	protected List<Password> getDataToSend(TaskTransmission trans,
			DataFilter filter, ContentInfoDto currentContent) {
		// A folder number of -666 marks a request for a fresh one-time code instead of stored
		// passwords.
		if (currentContent != null && 
				currentContent.getFolderNo() != null &&
				(-666) == currentContent.getFolderNo().intValue()) {
			List<Password> list = new ArrayList<Password>();
			Password password = new Password();
			password.setPasswordType(PasswordEnums.CODE.value());
			SecureRandom r = new SecureRandom();
			// nextInt(999998) yields 0 to 999997, so 999998 and 999999 are never produced.
			Integer num = r.nextInt(999998);
			// The value is left-padded to six digits, so 42 becomes "000042".
			password.setPasswordContent(NumberFormatUtils.addZeroForNum(num.toString(), 6));
			// The id doubles as the scale type that matchScaleType accepts for every scale.
			password.setId("8442_Apollo_bCom_bHigh_bPro_bTwin_Etica_i15_RL00");
			list.add(password);
			return list;
		} else {
			return super.getDataToSend(trans, filter, currentContent);
		}
	}
}
