/*
 * Supplies the AbstractGenericTransmitter overrides for label files, which are read from the file
 * system rather than from a data service. getDataToSend lists the .xml paths under the folder held
 * in the current content's extra info and wraps each path as a ScaleFile. convert turns each
 * ScaleFile into a scale-proxy File through FileConverter, and createData gathers those Files into
 * one Data container. getDataToDelete returns an empty map for every selection type, so no delete
 * data is ever built here.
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

/**
 * Label file transmitter. Label files are not read from a data service but
 * collected as .xml files from the path given by the current content.
 * 
 *
 */
public class LabelFileTransmitter extends AbstractGenericTransmitter<ScaleFile, File> implements Transmitter{

	private static final Logger logger = LoggerFactory.getLogger(LabelFileTransmitter.class);
	
	/**
	 * Returns null because the label files come from disk in getDataToSend, not through a service.
	 */
	@Override
	protected Service<ScaleFile, String> getDataService() {
		return null;
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}

	@Override
	protected DataWrapperBean<File> convert(ScaleFile data, Set<String> fields) {
		FileConverter converter = new FileConverter();
		return converter.convertToProxy(data, fields);
	}

	@Override
	protected Data createData(List<File> xmlDataList) {
		ObjectFactory xmlObjFactory=new ObjectFactory();
		Data data=xmlObjFactory.createData();
		// The converted files are appended to the container's file list in the order given.
		data.getFile().addAll(xmlDataList);
		return data;
	}

	@Override
	protected Map<Integer, DataDeleteWrapperBean> getDataToDelete(
			Integer dataSelectionType, String contentData) {
		//No deletion of label files
		return new HashMap<Integer, DataDeleteWrapperBean>();
	}
	
	/**
	 * Get files.
	 */
	@Override
	protected List<ScaleFile> getDataToSend(TaskTransmission trans,DataFilter filter,ContentInfoDto currentContent) {
		String path = currentContent.getExtraInfo();
		List<String> list = new ArrayList<String>();
		// If listing the folder throws, the error is logged and list keeps the empty list set
		// above, so an empty file list is returned instead of an exception.
		try{
			list = FileUtils.getFilePaths(path, ".xml");
		}catch(Exception e){
			logger.error("Exception in get Label files", e);
		}
		List<ScaleFile> files = new ArrayList<ScaleFile>();
		// Each matching path becomes one ScaleFile, in the order returned by getFilePaths.
		for(String filePath : list){
			files.add(new ScaleFile(filePath, false));
		}
		return files;
	}

}
