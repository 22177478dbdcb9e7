/*
 * Transmits scale access rights read from an XML file rather than from a data service.
 * getDataToSend loads the file named by the content's extra info. It flattens the file's domains,
 * menu nodes and functions into named config values, which convert maps to proxy ConfigValues.
 * createData packs those ConfigValues into one Data block. Retrieval requests an empty
 * AccessRights element, and deletion builds nothing.
 */
package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.mt.mtstar.common.constant.TransTypeEnum;
import com.mt.mtstar.domain.business.ContentInfoDto;
import com.mt.mtstar.domain.entity.ScaleAdvConfigValue;
import com.mt.mtstar.domain.entity.TaskTransmission;
import com.mt.mtstar.domain.filter.DataFilter;
import com.mt.mtstar.domain.scaleproxy.AccessRights;
import com.mt.mtstar.domain.scaleproxy.ConfigValue;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.Domain;
import com.mt.mtstar.domain.scaleproxy.Function;
import com.mt.mtstar.domain.scaleproxy.MenuNode;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.converter.DataWrapperBean;
import com.mt.mtstar.domain.scaleproxy.converter.ScaleAdvConfigConverter;
import com.mt.mtstar.service.Service;
import com.mt.mtstar.task.group.scaletrans.bean.DataDeleteWrapperBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Unmarshaller;
import org.springframework.util.StringUtils;

public class AccessRightsTransmitter extends AbstractGenericTransmitter<ScaleAdvConfigValue, ConfigValue>
		implements Transmitter {

	private static final Logger logger = LoggerFactory
			.getLogger(AccessRightsTransmitter.class);

	@Resource(name = "jaxb2Marshaller")
	private Unmarshaller unmarshaller;

	/**
	 * Retrieval answers with an AccessRights document, while sending uses ConfigValue entries, so
	 * the class depends on the transfer type.
	 */
	@Override
	protected Class<?> getDataClassType(TransTypeEnum transType) {
		if(TransTypeEnum.RETRIEVE.equals(transType)) {
			return AccessRights.class;
		}
		return ConfigValue.class;
	}

	@Override
	protected boolean useCommandRead() {
		return true;
	}

	/**
	 * No service is used here, because the items come from getDataToSend reading a file.
	 */
	@Override
	protected Service<ScaleAdvConfigValue, String> getDataService() {
		// do nothing
		return null;
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}

	@Override
	protected DataWrapperBean<ConfigValue> convert(ScaleAdvConfigValue data,
			Set<String> fields) {
		ScaleAdvConfigConverter converter = new ScaleAdvConfigConverter();
		return converter.convertToProxy(data, fields);
	}

	/**
	 * A missing or unparseable file yields an empty list, so nothing is sent and no exception is
	 * raised.
	 */
	@Override
	protected List<ScaleAdvConfigValue> getDataToSend(
			TaskTransmission trans,
			DataFilter filter, ContentInfoDto currentContent) {
		List<ScaleAdvConfigValue> scaleConfigs = new ArrayList<ScaleAdvConfigValue>();
		File file = new File(currentContent.getExtraInfo());
		if (!file.exists()) {
			logger.warn("AccessRights xml not found.");
			return scaleConfigs;
		}
		AccessRights skAccessRights;
		try {
			skAccessRights = (AccessRights) unmarshaller
					.unmarshal(new StreamSource(file));
		} catch (Exception e) {
			logger.error("Exception while parsing the AccessRights xml.", e);
			return scaleConfigs;
		}
		// The sorted domain indexes fix the order of every rights value built below; for example,
		// domains 3 and 1 give the order 1, 3.
		List<Integer> indexList = new ArrayList<Integer>();
		for (Domain domain : skAccessRights.getDomain()) {
			indexList.add(domain.getIndex());
		}
		Collections.sort(indexList);
		// The output order is domain passwords, then menu nodes depth-first, then functions.
		scaleConfigs.addAll(parseAccessRightsDomain(skAccessRights.getDomain()));
		scaleConfigs.addAll(parseAccessRightsMenuNode(
				skAccessRights.getMenuNode(), indexList));
		scaleConfigs.addAll(parseAccessRightsFunction(
				skAccessRights.getFunction(), indexList));
		return scaleConfigs;
	}

	/**
	 * Each domain becomes one entry carrying its password, named by its index; for example, domain
	 * 2 gives AccessDomainPW.AD2.
	 */
	private List<ScaleAdvConfigValue> parseAccessRightsDomain(
			List<Domain> domains) {
		List<ScaleAdvConfigValue> scaleConfigs = new ArrayList<ScaleAdvConfigValue>();
		if (!domains.isEmpty()) {
			for (Domain domain : domains) {
				ScaleAdvConfigValue scaleConfig = new ScaleAdvConfigValue();
				scaleConfig.setConfigName("AccessDomainPW.AD"
						+ domain.getIndex());
				scaleConfig.setConfigValue(domain.getPassword());
				scaleConfigs.add(scaleConfig);
			}
		}
		return scaleConfigs;
	}

	/**
	 * Each node is added before its children, recursing through nested menu nodes, and named by
	 * its number, e.g. ADS.Menu.12.
	 */
	private List<ScaleAdvConfigValue> parseAccessRightsMenuNode(
			List<MenuNode> menuNodes, List<Integer> indexList) {
		List<ScaleAdvConfigValue> scaleConfigs = new ArrayList<ScaleAdvConfigValue>();
		if (!menuNodes.isEmpty()) {
			for (MenuNode menuNode : menuNodes) {
				ScaleAdvConfigValue scaleConfig = new ScaleAdvConfigValue();
				scaleConfig.setConfigName("ADS.Menu." + menuNode.getNumber());
				scaleConfig.setConfigValue(convertAccessRightsValue(
						menuNode.getADS(), indexList));
				scaleConfigs.add(scaleConfig);
				scaleConfigs.addAll(parseAccessRightsMenuNode(
						menuNode.getMenuNode(), indexList));
			}
		}
		return scaleConfigs;
	}

	/**
	 * Functions are not nested; each becomes ADS.Function followed by its name.
	 */
	private List<ScaleAdvConfigValue> parseAccessRightsFunction(
			List<Function> functions, List<Integer> indexList) {
		List<ScaleAdvConfigValue> scaleConfigs = new ArrayList<ScaleAdvConfigValue>();
		if (!functions.isEmpty()) {
			for (Function function : functions) {
				ScaleAdvConfigValue scaleConfig = new ScaleAdvConfigValue();
				scaleConfig.setConfigName("ADS.Function." + function.getName());
				scaleConfig.setConfigValue(convertAccessRightsValue(
						function.getADS(), indexList));
				scaleConfigs.add(scaleConfig);
			}
		}
		return scaleConfigs;
	}

	/**
	 * Turns a pipe-separated list of granted domains into a signed entry for every known domain.
	 * For example, "AD1|AD3" with indexes 1, 2 and 3 gives "+1|-2|+3".
	 */
	private String convertAccessRightsValue(String originValue,
			List<Integer> indexList) {
		try {
			String[] list = StringUtils.delimitedListToStringArray(originValue,
					"|");
			List<String> valueList = Arrays.asList(list);
			StringBuilder result = new StringBuilder();
			for (Integer index : indexList) {
				if (valueList.contains("AD" + index)) {
					result.append("+");
				} else {
					result.append("-");
				}
				result.append(index).append("|");
			}
			// Drops the trailing pipe; with no domains the result stays empty.
			if (result.length() > 0) {
				return result.substring(0, result.length() - 1);
			}
			return result.toString();
		} catch (Exception e) {
			logger.error("Exception while converting AccessRights.", e);
			return "";
		}
	}

	@Override
	protected Data createData(List<ConfigValue> xmlDataList) {
		ObjectFactory xmlObjFactory = new ObjectFactory();
		Data d = xmlObjFactory.createData();
		if (!xmlDataList.isEmpty()) {
			d.getConfigValue().addAll(xmlDataList);
		}
		return d;
	}

	/**
	 * Deletion is not supported here: the map is always empty, whatever the selection type.
	 */
	@Override
	protected Map<Integer, DataDeleteWrapperBean> getDataToDelete(
			Integer dataSelectionType, String contentData) {
		return new HashMap<Integer, DataDeleteWrapperBean>();
	}

	/**
	 * Asks for access rights by sending an empty AccessRights element; contentData is not used.
	 */
	@Override
	protected Data getDataToRetrieve(String contentData) {
		ObjectFactory objectFactory = new ObjectFactory();
		Data data = objectFactory.createData();
		data.setAccessRights(objectFactory.createAccessRights());
		return data;
	}
}
