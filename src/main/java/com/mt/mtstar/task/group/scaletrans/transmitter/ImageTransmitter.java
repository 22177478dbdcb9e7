/*
 * Turns image bytes stored on a PSK keyboard's pages and keys into files in a local temp
 * directory, then sends those files. The keyboard id comes from the current content's extra info.
 * Each page is reloaded by id, and its own image and its keys' images are written out with
 * FileUtils.writeByteArrayToFile. A page image keeps the file-name part of its image name. A key
 * image is named from its base name and extension, with PLU keys taking the name of their key
 * destination instead. Files that fail to write are logged and left out; the rest are sent through
 * FileConverter into the Data file list.
 */
package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.mt.mtstar.common.constant.PskKeyTypeEnum;
import com.mt.mtstar.domain.business.ContentInfoDto;
import com.mt.mtstar.domain.business.ScaleFile;
import com.mt.mtstar.domain.entity.PskKey;
import com.mt.mtstar.domain.entity.PskKeyboard;
import com.mt.mtstar.domain.entity.PskPage;
import com.mt.mtstar.domain.entity.TaskTransmission;
import com.mt.mtstar.domain.filter.DataFilter;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.File;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.converter.DataWrapperBean;
import com.mt.mtstar.domain.scaleproxy.converter.FileConverter;
import com.mt.mtstar.service.Service;
import com.mt.mtstar.service.basicdata.PskKeyboardService;
import com.mt.mtstar.service.basicdata.PskPageService;
import com.mt.mtstar.task.group.scaletrans.bean.DataDeleteWrapperBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class ImageTransmitter extends AbstractGenericTransmitter<ScaleFile, File> implements Transmitter {

	/**
	 * Resolved once from the working directory, e.g. /opt/app gives /opt/app/xmldump/imageTemp/.
	 * It ends with a separator so file names can be appended directly. All calls write into this
	 * one directory, so a later file with the same name overwrites an earlier one.
	 */
	private static final String IMAGE_DIR_PATH = System.getProperty("user.dir") + java.io.File.separator + "xmldump" + java.io.File.separator + "imageTemp" + java.io.File.separator;
	private static final Logger logger = LoggerFactory.getLogger(ImageTransmitter.class);

	@Override
	protected Service<ScaleFile, String> getDataService() {
		// Not needed since files are self-sufficient entities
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
		ObjectFactory xmlObjFactory = new ObjectFactory();
		Data d = xmlObjFactory.createData();
		d.getFile().addAll(xmlDataList);
		return d;
	}

	@Override
	protected Map<Integer, DataDeleteWrapperBean> getDataToDelete(Integer dataSelectionType,
			String contentData) {
		return new HashMap<Integer, DataDeleteWrapperBean>();
	}

	/**
	 * Loads the keyboard named by the content's extra info.
	 */
	@Resource
	private PskKeyboardService pskKeyboardService;

	/**
	 * Reloads each page by id to get its image bytes and keys.
	 */
	@Resource
	private PskPageService pskPageService;

	@Override
	protected List<ScaleFile> getDataToSend(TaskTransmission trans, DataFilter filter,
			ContentInfoDto currentContent) {

		List<ScaleFile> files = new ArrayList<ScaleFile>();
		// With no content or empty extra info, there is no keyboard to read, so an empty list is
		// returned.
		if (currentContent == null || StringUtils.isEmpty(currentContent.getExtraInfo())) {
			return files;
		}

		List<String> imageList = new ArrayList<String>();
		PskKeyboard pskKeyboard = pskKeyboardService.find(currentContent.getExtraInfo());
		for (PskPage pskPage : pskKeyboard.getPskPages()) {
			// The loop variable is replaced by the page loaded by id, and that loaded page
			// supplies the image bytes and keys used below.
			pskPage = pskPageService.find(pskPage.getId());

			// Handling the imageBytes for the page
			if (!StringUtils.isEmpty(pskPage.getImageName()) && pskPage.getImageBytes() != null && pskPage.getImageBytes().length > 0) {

				// getName drops any directory part so the file lands in the temp directory; for
				// example, "pics/logo.png" becomes .../imageTemp/logo.png.
				String imagePath = IMAGE_DIR_PATH + FilenameUtils.getName(pskPage.getImageName());
				java.io.File file = new java.io.File(imagePath);
				try {
					// Creates or overwrites the file. A path is recorded only after a successful
					// write, so failed images are never sent.
					FileUtils.writeByteArrayToFile(file, pskPage.getImageBytes());
					imageList.add(imagePath);
				} catch (IOException e) {
					logger.error("Failed to create image file.");
				}
			}

			// Handling the imageBytes for the keys on the page
			for (PskKey pskKey : pskPage.getPskKeys()) {
				// Keys without a name or with empty bytes get no image file.
				if (!StringUtils.isEmpty(pskKey.getImageName()) && pskKey.getImageBytes() != null && pskKey.getImageBytes().length > 0) {
					// For example, "img/apple.png" splits into the name "apple" and the type
					// "png". A key whose image name lacks either part is skipped.
					String imageName = FilenameUtils.getBaseName(pskKey.getImageName());
					String imageType = FilenameUtils.getExtension(pskKey.getImageName());
					if (StringUtils.isEmpty(imageName) || StringUtils.isEmpty(imageType)) {
						continue;
					}
					// PLU key images are named after the key destination
					if (PskKeyTypeEnum.PLU.value().equals(pskKey.getKeyType())) {
						// Only the name changes; the extension still comes from the image name.
						// For example, key destination "1001" with image "x.jpg" gives 1001.jpg.
						imageName = FilenameUtils.getName(pskKey.getKeyDest());
					}
					String imagePath = IMAGE_DIR_PATH + imageName + "." + imageType;
					java.io.File file = new java.io.File(imagePath);
					try {
						FileUtils.writeByteArrayToFile(file, pskKey.getImageBytes());
						imageList.add(imagePath);
					} catch (IOException e) {
						logger.error("Failed to create image file.");
					}
				}
			}
		}

		// Paths are sent in the order they were written. Two images with the same file name give
		// two entries for one file, which holds the last bytes written.
		for (String filePath : imageList) {
			files.add(new ScaleFile(filePath, false));
		}

		return files;
	}
}
