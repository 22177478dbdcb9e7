package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.mt.mtstar.common.constant.DataSelectTypeEnum;
import com.mt.mtstar.domain.entity.HeadingFoot;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.converter.DataWrapperBean;
import com.mt.mtstar.domain.scaleproxy.converter.HeadingFootConverter;
import com.mt.mtstar.service.Service;
import com.mt.mtstar.service.device.HeadingFootService;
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
 * The implementation of the transmitter for the {@link HeadingFoot} and the following data format classes:
 * {@link com.mt.mtstar.domain.scaleproxy.HeadingFoot}.
 */
public class HeadingFootTransmitter
		extends AbstractGenericTransmitter<HeadingFoot, com.mt.mtstar.domain.scaleproxy.HeadingFoot>
		implements Transmitter {

	/**
	 * Transmitter for headings and footers, with delete data built for all, range or per-store
	 * selection.
	 */
	private static final Logger logger = LoggerFactory.getLogger(HeadingFootTransmitter.class);

	/**
	 * The services required for the message handling.
	 */
	@Resource
	private HeadingFootService headingFootService;

	@Override
	protected Service<HeadingFoot, String> getDataService() {
		// Return the service used for passing the data from the standard format to the scale-readable format.
		return (Service) headingFootService;
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}

	@Override
	protected DataWrapperBean<com.mt.mtstar.domain.scaleproxy.HeadingFoot> convert(HeadingFoot data, Set<String> fields) {
		HeadingFootConverter converter = new HeadingFootConverter();
		return converter.convertToProxy(data, fields);
	}

	@Override
	protected Data createData(List<com.mt.mtstar.domain.scaleproxy.HeadingFoot> xmlDataList) {
		ObjectFactory xmlObjFactory = new ObjectFactory();
		Data d = xmlObjFactory.createData();
		d.getHeadingFoot().addAll(xmlDataList);
		return d;
	}

	@Override
	protected Map<Integer, DataDeleteWrapperBean> getDataToDelete(Integer dataSelectionType,
			String contentData) {

		Map<Integer, DataDeleteWrapperBean> result = new HashMap<Integer, DataDeleteWrapperBean>();
		ObjectFactory xmlObjFactory = new ObjectFactory();

		// Selecting all builds no delete data, so the map stays empty.
		if (DataSelectTypeEnum.ALL.value().equals(dataSelectionType)) {
			// For HeadingFoot, there is no delete data to create
			return result;
		} else if (DataSelectTypeEnum.BY_RANGE.value().equals(dataSelectionType)) {

			if (StringUtils.isEmpty(contentData)) {
				return result;
			}

			// Range content is "from-to", for example "3-10" gives from 3 and to 10; any other
			// number of parts deletes nothing.
			String[] dataRange = StringUtils.delimitedListToStringArray(contentData, "-");
			if (dataRange == null || dataRange.length != 2) {
				// If there is no from and to for the delete range, don't delete anything
				return result;
			}

			// A part that fails to parse is logged and nothing is deleted.
			int from = 0, to = 0;

			try {
				from = Integer.parseInt(dataRange[0]);
			} catch (Exception e) {
				logger.error("Exception while parsing from during range deletion", e);
				return result;
			}

			try {
				to = Integer.parseInt(dataRange[1]);
			} catch (Exception e) {
				logger.error("Exception while parsing to during range deletion", e);
				return result;
			}

			// The range is sent as two entries, from first then to, under key 0.
			Data data = xmlObjFactory.createData();
			com.mt.mtstar.domain.scaleproxy.HeadingFoot f = xmlObjFactory.createHeadingFoot();
			f.setID(from);
			data.getHeadingFoot().add(f);

			com.mt.mtstar.domain.scaleproxy.HeadingFoot t = xmlObjFactory.createHeadingFoot();
			t.setID(to);
			data.getHeadingFoot().add(t);

			DataDeleteWrapperBean wrapper = new DataDeleteWrapperBean();
			wrapper.setData(data);
			result.put(0, wrapper);

		} else if (DataSelectTypeEnum.BY_NATURAL_ID.value().equals(dataSelectionType)) {

			if (StringUtils.isEmpty(contentData)) {
				return result;
			}

			// One trailing ";" is dropped so the split does not yield an empty last item.
			if (contentData.endsWith(";")) {
				contentData = contentData.substring(0, contentData.length() - 1);
			}

			// Information for individual data format is separated by ";". So split it first.
			String dataArray[] = StringUtils.delimitedListToStringArray(contentData, ";");
			if (dataArray == null || dataArray.length == 0) {
				// If there is nothing in the delete data, just return, no need to delete anything
				return result;
			}

			for (String dataNoString : dataArray) {

				// Each item is "storeNo,dataNo", for example "1,5;2,7" gives store 1 with ID 5 and
				// store 2 with ID 7; items without exactly two parts are skipped.
				String[] tempArray = StringUtils.commaDelimitedListToStringArray(dataNoString);
				if (tempArray == null || tempArray.length != 2) {
					// If there is no storeNo or dataNo information available, just skip to the next item
					continue;
				}

				// An entry with an unparsable number is logged and skipped.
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
				} catch (Exception e) {
					logger.error("Exception while parsing dataNo during selected deletion", e);
					continue;
				}

				com.mt.mtstar.domain.scaleproxy.HeadingFoot selected = xmlObjFactory.createHeadingFoot();
				// Add the dataNo into xml class object based on the delete data need
				selected.setID(dataNo);

				// Entries are grouped per store number, one wrapper per store, and the wrapper's
				// delete count tracks how many IDs it holds.
				DataDeleteWrapperBean wrapper = null;
				if (result.containsKey(storeNo)) {
					wrapper = result.get(storeNo);
				} else {
					wrapper = new DataDeleteWrapperBean();
					wrapper.setData(xmlObjFactory.createData());
					result.put(storeNo, wrapper);
				}
				wrapper.getData().getHeadingFoot().add(selected);
				wrapper.setDelCount(wrapper.getDelCount() + 1);
			}
		}
		return result;
	}

	/**
	 * Only check for the matched scale model names in the target scale type
	 */
	@Override
	protected com.mt.mtstar.domain.scaleproxy.HeadingFoot matchScaleType(Scale s,
			DataWrapperBean<com.mt.mtstar.domain.scaleproxy.HeadingFoot> wrapper) {
		// Same matching rule as other scale-typed transmitters: listed scale type ids override the
		// sub type id.
		String scaleType = s.getSubType().getId();
		if (s.getScaleType().getId().equals("bPro")) {
			scaleType = "bPro";
		}
		if (s.getScaleType().getId().equals("bPlus")) {
			scaleType = "bPlus";
		}
		if (s.getScaleType().getId().equals("bComS")) {
			scaleType = "bComS";
		}
		if (s.getScaleType().getId().equals("Rider5000")) {
			scaleType = "Rider5000";
		}
		if (wrapper.getScaleType().contains(scaleType)) {
			return wrapper.getData();
		}
		return null;
	}

	@Override
	protected boolean shouldMatchScaleType() {
		return true;
	}

}
