/*
 * Sends every image file found in a directory given by the current content's extra info.
 * getDataToSend asks FileUtils.getFilePaths for .bmp, .png and .jpg files under that path and
 * wraps each path as a ScaleFile with learning mode off. The files then pass through FileConverter
 * and into the Data file list, as for other file transfers. There is no data service, and deletion
 * produces nothing.
 */
package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.mt.mtstar.common.util.FileUtils;
import com.mt.mtstar.domain.business.ContentInfoDto;
import com.mt.mtstar.domain.business.ScaleFile;
import com.mt.mtstar.domain.entity.TaskTransmission;
import com.mt.mtstar.domain.filter.DataFilter;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.File;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.converter.DataWrapperBean;
import com.mt.mtstar.domain.scaleproxy.converter.FileConverter;
import com.mt.mtstar.service.Service;
import com.mt.mtstar.task.group.scaletrans.bean.DataDeleteWrapperBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageFileTransmitter extends AbstractGenericTransmitter<ScaleFile, File> implements Transmitter {

	private static final Logger logger = LoggerFactory.getLogger(ImageFileTransmitter.class);

	/**
	 * The items come from a directory listing, not from a service.
	 */
	@Override
	protected Service<ScaleFile, String> getDataService() {
		// Not needed since files are self-sufficient entities
		return null;
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}

	/**
	 * Converts each ScaleFile to a proxy File, passing the requested fields along.
	 */
	@Override
	protected DataWrapperBean<File> convert(ScaleFile data, Set<String> fields) {
		FileConverter converter = new FileConverter();
		return converter.convertToProxy(data, fields);
	}

	/**
	 * Adds all proxies in order to the Data file list.
	 */
	@Override
	protected Data createData(List<File> xmlDataList) {
		ObjectFactory xmlObjFactory = new ObjectFactory();
		Data d = xmlObjFactory.createData();
		d.getFile().addAll(xmlDataList);
		return d;
	}

	/**
	 * Returns an empty map, so image transfers never delete anything.
	 */
	@Override
	protected Map<Integer, DataDeleteWrapperBean> getDataToDelete(Integer dataSelectionType,
			String contentData) {
		return new HashMap<Integer, DataDeleteWrapperBean>();
	}

	@Override
	protected List<ScaleFile> getDataToSend(TaskTransmission trans, DataFilter filter,
			ContentInfoDto currentContent) {

		// The extra info is used as the directory path to search.
		String path = currentContent.getExtraInfo();
		List<String> list = new ArrayList<String>();
		try {
			String[] suffixes = { ".bmp", ".png", ".jpg" };
			// Get all image files according to suffixes in the given path
			list = FileUtils.getFilePaths(path, suffixes);
		} catch (Exception e) {
			// If the lookup throws, the error is logged and list keeps its initial empty value, so
			// nothing is sent.
			logger.error("Exception in get Image files", e);
		}

		List<ScaleFile> files = new ArrayList<ScaleFile>();
		for (String filePath : list) {
			// false sets learning mode off for every image.
			files.add(new ScaleFile(filePath, false));
		}

		return files;
	}
}
