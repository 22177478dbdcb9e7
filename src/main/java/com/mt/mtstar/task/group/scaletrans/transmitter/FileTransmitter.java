/*
 * Builds file transfers from a list of file paths held in the transmission filter and packs them
 * into the scale data container. getDataToSend reads the paths from the first filter field of a
 * CommonFilter and wraps each as a ScaleFile. Each ScaleFile is flagged as learning mode when the
 * current content carries extra info. convert turns each item into a proxy File through
 * FileConverter, and createData puts the proxies into the Data file list. Deletion produces a
 * single fixed directory entry whenever any delete content is given.
 */
package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.mt.mtstar.domain.business.ContentInfoDto;
import com.mt.mtstar.domain.business.ScaleFile;
import com.mt.mtstar.domain.entity.TaskTransmission;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.domain.filter.DataFilter;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.File;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.converter.DataWrapperBean;
import com.mt.mtstar.domain.scaleproxy.converter.FileConverter;
import com.mt.mtstar.service.Service;
import com.mt.mtstar.task.group.scaletrans.bean.DataDeleteWrapperBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class FileTransmitter extends AbstractGenericTransmitter<ScaleFile, File> implements Transmitter {

	private static final Logger logger = LoggerFactory.getLogger(FileTransmitter.class);

	/**
	 * Returns no service: the items to send are built directly from the filter in getDataToSend.
	 */
	@Override
	protected Service<ScaleFile, String> getDataService() {
		// FileTransmitter does not need this since files are self-sufficient entities
		return null;
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}

	/**
	 * A new FileConverter is made on each call and given the requested field set along with the
	 * item.
	 */
	@Override
	protected DataWrapperBean<File> convert(ScaleFile data, Set<String> fields) {
		FileConverter converter = new FileConverter();
		return converter.convertToProxy(data, fields);
	}

	/**
	 * Appends every proxy, in list order, to the Data file list; an empty list gives an empty
	 * Data.
	 */
	@Override
	protected Data createData(List<File> xmlDataList) {
		ObjectFactory xmlObjFactory = new ObjectFactory();
		Data d = xmlObjFactory.createData();
		d.getFile().addAll(xmlDataList);
		return d;
	}

	@Override
	protected Map<Integer, DataDeleteWrapperBean> getDataToDelete(Integer dataSelectionType, String contentData) {

		// Keyed by store number in the other transmitters; here only key 0 is ever used.
		Map<Integer, DataDeleteWrapperBean> result = new HashMap<Integer, DataDeleteWrapperBean>();

		// Spring's isEmpty is true for null or "", so there is nothing to delete. Beyond this
		// check the content of contentData is never read: any non-empty string yields the same
		// fixed entry.
		if (StringUtils.isEmpty(contentData)) {
			return result;
		}

		ObjectFactory xmlObjFactory = new ObjectFactory();
		Data data = xmlObjFactory.createData();
		File file = xmlObjFactory.createFile();
		// Fixed value
		file.setFileType("Unknown");
		// Fixed value
		file.setName("C:/CONFIG/LEARNINGMATERIAL/CUSTOMIZED/");

		// The delete request therefore holds exactly one File: the fixed directory with the fixed
		// type.
		data.getFile().add(file);

		DataDeleteWrapperBean wrapper = new DataDeleteWrapperBean();
		wrapper.setData(data);
		result.put(0, wrapper);
		return result;
	}

	/**
	 * The filter must be a CommonFilter with at least one filter field; otherwise the cast or
	 * next() throws.
	 */
	@Override
	protected List<ScaleFile> getDataToSend(TaskTransmission trans, DataFilter filter,
			ContentInfoDto currentContent) {

		// Cast the basic datafilter to commonfilter, so we can get the field info list
		CommonFilter commonFilter = (CommonFilter) filter;
		// We only have one filter field in the field info list
		Collection<Object> objectList = commonFilter.getFilterFieldList().iterator().next()
				.getWithinList();

		// Any non-empty extra info flags every file in this batch; for example, extra info "x"
		// gives each ScaleFile a learning-mode flag of true.
		boolean isLearningMode = !StringUtils.isEmpty(currentContent.getExtraInfo());
		List<ScaleFile> list = new ArrayList<ScaleFile>();
		for (Object object : objectList) {
			// Each within-list element must be a String path, or the cast throws.
			list.add(new ScaleFile((String) object, isLearningMode));
		}

		return list;
	}

}
