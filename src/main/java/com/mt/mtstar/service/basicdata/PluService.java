/*
 * Scale-data service for Plu entities whose proxy records are Item. convertFromProxy runs the
 * inherited conversion, then fills each unset price unit, date unit and date format with a
 * reference to the DEFAULT_REFERENCE_ID row. The folder deletes first remove the affected PLUs'
 * tiered prices with one bulk JPQL delete, then call the inherited delete. createPluChangeLog
 * writes a destination-folder log row per PLU staged in a temporary folder.
 */
package com.mt.mtstar.service.basicdata;

import com.mt.mtstar.domain.entity.DateFormatType;
import com.mt.mtstar.domain.entity.DateUnit;
import com.mt.mtstar.domain.entity.Plu;
import com.mt.mtstar.domain.entity.PluChangeLog;
import com.mt.mtstar.domain.entity.PriceUnit;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.Item;
import com.mt.mtstar.domain.scaleproxy.converter.EntityWrapperBean;
import com.mt.mtstar.domain.scaleproxy.converter.PluConverter;
import com.mt.mtstar.domain.scaleproxy.converter.RecordConverter;
import com.mt.mtstar.service.ScaleDataServiceImpl;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import org.springframework.stereotype.Service;

/** PLUs. Their tiered prices (t_plu_stagger_price) go with them when rows are deleted. */
@Service("pluService")
public class PluService extends ScaleDataServiceImpl<Plu, String, Item> {

    /** Id of the reference rows (price unit, date unit, date format) a new PLU starts with. */
    public static final String DEFAULT_REFERENCE_ID = "0";

    private final PluConverter converter = new PluConverter();

    /**
     * Args: [storeNo (0 on an import), creator]. Units and date formats the record leaves unset
     * point at the default reference rows, so that every converted PLU carries them.
     */
    @Override
    public List<EntityWrapperBean<Plu>> convertFromProxy(Data data, Date version, int folderNo,
            int isolatedFolderNo, List<Object> args) {
        // The inherited conversion builds the entities; only their unset references are filled
        // below, in place, and the same list is returned.
        List<EntityWrapperBean<Plu>> wrappers =
                super.convertFromProxy(data, version, folderNo, isolatedFolderNo, args);
        // getReference loads no row, and one reference of each kind is shared by all wrappers; a
        // missing row can surface only when a reference is first used.
        PriceUnit priceUnit = entityManager.getReference(PriceUnit.class, DEFAULT_REFERENCE_ID);
        DateUnit dateUnit = entityManager.getReference(DateUnit.class, DEFAULT_REFERENCE_ID);
        DateFormatType format = entityManager.getReference(DateFormatType.class, DEFAULT_REFERENCE_ID);
        for (EntityWrapperBean<Plu> wrapper : wrappers) {
            Plu p = wrapper.getEntity();
            // Each field keeps a value already set; e.g. a PLU with only priceUnitA set keeps it,
            // and B through F get the default.
            p.setPriceUnitA(p.getPriceUnitA() != null ? p.getPriceUnitA() : priceUnit);
            p.setPriceUnitB(p.getPriceUnitB() != null ? p.getPriceUnitB() : priceUnit);
            p.setPriceUnitC(p.getPriceUnitC() != null ? p.getPriceUnitC() : priceUnit);
            p.setPriceUnitD(p.getPriceUnitD() != null ? p.getPriceUnitD() : priceUnit);
            p.setPriceUnitE(p.getPriceUnitE() != null ? p.getPriceUnitE() : priceUnit);
            p.setPriceUnitF(p.getPriceUnitF() != null ? p.getPriceUnitF() : priceUnit);
            p.setPackedDateUnit(p.getPackedDateUnit() != null ? p.getPackedDateUnit() : dateUnit);
            p.setSellByDateUnit(p.getSellByDateUnit() != null ? p.getSellByDateUnit() : dateUnit);
            p.setBestBeforeDateUnit(
                    p.getBestBeforeDateUnit() != null ? p.getBestBeforeDateUnit() : dateUnit);
            p.setPackedDateFormat(p.getPackedDateFormat() != null ? p.getPackedDateFormat() : format);
            p.setSellByDateFormat(p.getSellByDateFormat() != null ? p.getSellByDateFormat() : format);
            p.setBestBeforeDateFormat(
                    p.getBestBeforeDateFormat() != null ? p.getBestBeforeDateFormat() : format);
        }
        return wrappers;
    }

    @Override
    protected RecordConverter<Plu, Item> converter() {
        return converter;
    }

    /**
     * Logs a change (PluChangeLog in destFolderNo) for each PLU staged in tmpFolderNo, i.e. each
     * PLU the import writes into the folder.
     */
    public void createPluChangeLog(int tmpFolderNo, int destFolderNo) {
        // One timestamp for every log row written by this call.
        Date now = new Date();
        // Rows are storeNo, deptNo, pluNo in select order, which the indexes and Integer casts
        // below rely on; an empty temp folder writes no log.
        List<Object[]> rows = entityManager.createQuery("select p.storeNo, p.deptNo, p.pluNo from Plu p"
                        + " where p.folderNo = :tmp", Object[].class)
                .setParameter("tmp", tmpFolderNo).getResultList();
        for (Object[] row : rows) {
            PluChangeLog log = new PluChangeLog();
            log.setFolderNo(destFolderNo);
            log.setStoreNo((Integer) row[0]);
            log.setDeptNo((Integer) row[1]);
            log.setPluNo((Integer) row[2]);
            log.setcDatetime(now);
            assignId(log);
            entityManager.persist(log);
        }
    }

    @Override
    public void deleteByFolder(int folderNo) {
        // Prices go first, while the PLUs still exist for deleteStaggerPrices to join through.
        deleteStaggerPrices("d.folderNo = :dest", Map.of("dest", folderNo));
        super.deleteByFolder(folderNo);
    }

    @Override
    public String deleteIntersectedByFolder(String table, Collection<String> uniqueFields,
            int isolatedFolderNo, int destFolderNo) {
        // With no key fields no match can be built, so only the inherited delete runs.
        if (!uniqueFields.isEmpty()) {
            // Matches destination PLUs that have an isolated-folder PLU with equal key properties;
            // each field, mapped by toProperty, adds one equality between i and d.
            StringBuilder where = new StringBuilder(
                    "d.folderNo = :dest and exists (select i.id from Plu i where i.folderNo = :iso");
            for (String field : uniqueFields) {
                String property = toProperty(field.trim());
                where.append(" and i.").append(property).append(" = d.").append(property);
            }
            // The appended parenthesis closes the exists subquery, which uses both named
            // parameters.
            deleteStaggerPrices(where.append(')').toString(),
                    Map.of("dest", destFolderNo, "iso", isolatedFolderNo));
        }
        return super.deleteIntersectedByFolder(table, uniqueFields, isolatedFolderNo, destFolderNo);
    }

    /** Deletes the tiered prices of the PLUs d matching where. */
    private void deleteStaggerPrices(String where, Map<String, Object> params) {
        // where is spliced into the JPQL text and must name the PLU d; the subquery reaches price
        // ids through the pluStaggerPrices association.
        Query query = entityManager.createQuery("delete from PluStaggerPrice s where s.id in"
                + " (select x.id from Plu d join d.pluStaggerPrices x where " + where + ")");
        // Each map key is bound as a named parameter, so the keys must match the :names used in
        // where.
        params.forEach(query::setParameter);
        query.executeUpdate();
    }
}
