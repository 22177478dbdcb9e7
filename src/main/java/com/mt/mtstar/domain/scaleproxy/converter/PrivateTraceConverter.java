/*
 * Converts private traceability entities into the scale's trace records and back, with the
 * RecordConverter base running the batch conversion over the Data's private trace list. Going out,
 * the entity's traceNo becomes the record's PLU and its lotNo becomes the record's trace number.
 * Coming back, that mapping is reversed, and each non-null value is noted as an update column
 * through put. Creation dates travel as text in DATE_FORMAT.
 */
package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.common.util.DateUtils;
import com.mt.mtstar.domain.entity.PrivateTrace;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.PrivateTraceInfo;

import java.util.List;
import java.util.Set;

/** Private traceability record to scale trace information and back. */
public class PrivateTraceConverter extends RecordConverter<PrivateTrace, PrivateTraceInfo> {
    /** Format of the creation date in trace records. */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public PrivateTraceConverter() {
        super(PrivateTrace.class);
    }

    /**
     * Points the inherited batch methods at the Data's private trace list, which they both read
     * and append to.
     */
    @Override
    protected List<PrivateTraceInfo> records(Data data) {
        return data.getPrivateTraceInfo();
    }

    @Override
    public DataWrapperBean<PrivateTraceInfo> convertToProxy(PrivateTrace trace, Set<String> fields) {
        PrivateTraceInfo info = new PrivateTraceInfo();
        // The trace's PLU is its traceNo, the record's trace number its lot (batch) number.
        Integer plu = toInteger(trace.getTraceNo());
        // toInteger gives null for a null, blank or non-numeric traceNo, and such a trace is sent
        // with PLU 0. For example, traceNo "A12" goes out as PLU 0 and is read back as traceNo
        // "0".
        info.setPLU(plu == null ? 0 : plu);
        info.setTraceNo(trace.getLotNo());
        // The store number is sent as text; a null store number leaves the local store id null.
        info.setLocalStoreID(toText(trace.getStoreNo()));
        if (has(fields, "description")) {
            info.setDescription(trace.getDescription());
        }
        if (has(fields, "userData1")) {
            info.setUserData1(trace.getUserData1());
        }
        // The date is written only when it is requested and present, so a null generateDatetime
        // leaves the creation date unset.
        if (has(fields, "generateDatetime") && trace.getGenerateDatetime() != null) {
            info.setCreationDate(DateUtils.date2String(trace.getGenerateDatetime(), DATE_FORMAT));
        }
        DataWrapperBean<PrivateTraceInfo> wrapper = new DataWrapperBean<>(info);
        // The department number rides on the wrapper, not inside the record.
        wrapper.setDeptNo(trace.getDeptNo());
        return wrapper;
    }

    @Override
    public EntityWrapperBean<PrivateTrace> convertFromProxy(PrivateTraceInfo info) {
        PrivateTrace trace = new PrivateTrace();
        EntityWrapperBean<PrivateTrace> w = wrap(trace);
        // The PLU comes back as the traceNo text, for example 120 becomes "120".
        trace.setTraceNo(String.valueOf(info.getPLU()));
        put(w, "traceNo", trace.getTraceNo());
        trace.setLotNo(info.getTraceNo());
        put(w, "lotNo", trace.getLotNo());
        // A local store id that is not a number yields a null storeNo, and put then leaves the
        // column out.
        trace.setStoreNo(toInteger(info.getLocalStoreID()));
        put(w, "storeNo", trace.getStoreNo());
        trace.setDescription(info.getDescription());
        put(w, "description", trace.getDescription());
        trace.setUserData1(info.getUserData1());
        put(w, "userData1", trace.getUserData1());
        if (info.getCreationDate() != null && !info.getCreationDate().isEmpty()) {
            try {
                // If parsing throws, neither the date nor its column is set, and the other fields
                // are still returned.
                trace.setGenerateDatetime(DateUtils.string2Date(info.getCreationDate(), DATE_FORMAT));
                put(w, "generateDatetime", trace.getGenerateDatetime());
            } catch (Exception e) {
                // an unreadable date is left out
            }
        }
        return w;
    }
}
