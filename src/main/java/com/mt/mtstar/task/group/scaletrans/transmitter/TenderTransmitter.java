/*
 * Transmits tender records to scales and derives delete requests from a task's selection text.
 * Tenders from the tender service are converted into proxy Tender objects, and createData places
 * them in the tender list of one Data document. For deletion, getDataToDelete returns a map keyed
 * by store number. Each DataDeleteWrapperBean carries a Data document listing the tender ids to
 * remove, plus a count of ids for per-store selections. Selecting everything produces no entries
 * at all.
 */
package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.mt.mtstar.common.constant.DataSelectTypeEnum;
import com.mt.mtstar.domain.entity.Tender;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.converter.DataWrapperBean;
import com.mt.mtstar.domain.scaleproxy.converter.TenderConverter;
import com.mt.mtstar.service.Service;
import com.mt.mtstar.service.basicdata.TenderService;
import com.mt.mtstar.task.group.scaletrans.bean.DataDeleteWrapperBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class TenderTransmitter extends AbstractGenericTransmitter<Tender, com.mt.mtstar.domain.scaleproxy.Tender> implements Transmitter {

    private final static Logger logger = LoggerFactory.getLogger(TenderTransmitter.class);

    /**
     * Injected by the container; getDataService exposes it through a raw cast as the generic
     * Service<Tender, String>.
     */
    @Resource
    private TenderService tenderService;

    @Override
    protected Service<Tender, String> getDataService() {
        return (Service) tenderService;
    }

    @Override
    protected Logger getLogger() {
        return logger;
    }

    @Override
    protected DataWrapperBean<com.mt.mtstar.domain.scaleproxy.Tender> convert(Tender data, Set<String> fields) {
        TenderConverter converter = new TenderConverter();
        return converter.convertToProxy(data, fields);
    }

    @Override
    protected Data createData(List<com.mt.mtstar.domain.scaleproxy.Tender> xmlDataList) {
        ObjectFactory objectFactory = new ObjectFactory();
        Data data = objectFactory.createData();
        data.getTender().addAll(xmlDataList);
        return data;
    }

    /**
     * Only the BY_RANGE and BY_NATURAL_ID selection types fill the map. ALL, null and any other
     * value all return it empty.
     */
    @Override
    protected Map<Integer, DataDeleteWrapperBean> getDataToDelete(Integer dataSelectionType, String contentData) {
        Map<Integer, DataDeleteWrapperBean> result = new HashMap<>();
        ObjectFactory xmlObjFactory = new ObjectFactory();
        if (DataSelectTypeEnum.ALL.value().equals(dataSelectionType)) {
            return result;
        } else if (DataSelectTypeEnum.BY_RANGE.value().equals(dataSelectionType)) {
            if (StringUtils.isEmpty(contentData)) {
                return result;
            }

            // The text must split on "-" into exactly two parts, as in "100-250". Input with no
            // dash, extra dashes or a leading minus sign, such as "-5-10", gives three parts and
            // returns an empty map.
            String[] dataRange = StringUtils.delimitedListToStringArray(contentData, "-");
            if (dataRange != null && dataRange.length == 2) {
                int from = 0;
                int to = 0;

                // Each bound is parsed on its own. A bad one is logged and nothing is deleted, so
                // "x-20" sends no range request.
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
                // A range is expressed as two Tender records in one Data document, from first and
                // to second. So "100-250" sends ids 100 and 250 only, not the ids between them.
                Data data = xmlObjFactory.createData();

                com.mt.mtstar.domain.scaleproxy.Tender f = xmlObjFactory.createTender();
                f.setID(from);
                data.getTender().add(f);

                com.mt.mtstar.domain.scaleproxy.Tender t = xmlObjFactory.createTender();
                t.setID(to);
                data.getTender().add(t);

                DataDeleteWrapperBean wrapper = new DataDeleteWrapperBean();
                wrapper.setData(data);

                // The range goes under key 0 instead of a store number, and its delCount is left
                // untouched.
                result.put(0, wrapper);
            }
            return result;
        } else if (DataSelectTypeEnum.BY_NATURAL_ID.value().equals(dataSelectionType)) {
            if (StringUtils.isEmpty(contentData)) {
                return result;
            }
            // One trailing ";" is stripped so that "2,40;" does not end with an empty entry.
            // Further empty entries between semicolons are skipped by the two-part check below.
            if (contentData.endsWith(";")) {
                contentData = contentData.substring(0, contentData.length() - 1);
            }
            String[] dataArray = StringUtils.delimitedListToStringArray(contentData, ";");
            if (dataArray == null || dataArray.length == 0) {
                return result;
            }
            for (String dataNoString : dataArray) {
                // Each entry must read "store,id" with no extra spaces or commas. "2,40"
                // qualifies, whereas "2,40,1" or "2 ,40" is skipped, the first silently and the
                // second with a logged parse error.
                String[] tempArray = StringUtils.commaDelimitedListToStringArray(dataNoString);
                if (tempArray != null && tempArray.length == 2) {
                    int storeNo = 0;
                    int dataNo = 0;

                    // A pair that fails to parse is logged and skipped.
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

                    com.mt.mtstar.domain.scaleproxy.Tender selected = xmlObjFactory.createTender();
                    selected.setID(dataNo);

                    // The map groups ids by store. For example, "2,40;2,41;5,7" gives store 2 ids
                    // 40 and 41 with delCount 2, and store 5 id 7 with delCount 1.
                    DataDeleteWrapperBean wrapper = null;
                    if (result.containsKey(storeNo)) {
                        wrapper = result.get(storeNo);
                    } else {
                        wrapper = new DataDeleteWrapperBean();
                        wrapper.setData(xmlObjFactory.createData());
                        result.put(storeNo, wrapper);
                    }
                    wrapper.getData().getTender().add(selected);
                    // delCount always equals the number of ids added for that store, including
                    // repeated pairs, which are added again rather than merged.
                    wrapper.setDelCount(wrapper.getDelCount() + 1);
                }
            }
            return result;
        }
        // Reached for any selection type other than the three named above, so such tasks delete
        // nothing.
        return result;
    }
}
