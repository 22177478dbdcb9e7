package com.mt.mtstar.service.basicdata;

import com.mt.mtstar.common.constant.DataTypeEnum;
import com.mt.mtstar.domain.entity.ImportTransType;
import com.mt.mtstar.domain.entity.PluStaggerPrice;
import com.mt.mtstar.service.ServiceImpl;
import com.mt.mtstar.service.system.ImportTransTypeService;

import javax.annotation.Resource;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Service;

/** Tiered prices of the PLUs (rows of t_plu_stagger_price, linked by plu_id). */
@Service("pluStaggerPriceService")
public class PluStaggerPriceService extends ServiceImpl<PluStaggerPrice, String> {

    @Resource
    private ImportTransTypeService importTransTypeService;

    /**
     * After the PLU merge of an import: each PLU still staged in tmpFolderNo that carries tiered
     * prices hands them to the PLU of destFolderNo with the same key fields, replacing its own.
     */
    public void mergePluByFolder(int tmpFolderNo, int destFolderNo) {
        // Table and key fields come from the PLU import settings. Fields are split on "," and
        // trimmed, so "store_no, plu_no" works.
        ImportTransType type = importTransTypeService.find(DataTypeEnum.PLU.value());
        String table = type.getTableName();
        StringBuilder match = new StringBuilder();
        for (String key : type.getPkFields().split(",")) {
            match.append(" AND d.").append(key.trim()).append(" = s.").append(key.trim());
        }
        // The table may be schema-qualified, since dots are allowed. Each key field must be word
        // characters only, or this throws before any SQL runs.
        if (!(table + match).matches("[\\w.]+( AND d\\.\\w+ = s\\.\\w+)+")) {
            throw new IllegalArgumentException("Bad PLU table or key fields: " + table + match);
        }
        String pairs = " FROM " + table + " s, " + table + " d WHERE s.folder_no = :tmp"
                + " AND d.folder_no = :dest" + match;
        MapSqlParameterSource params =
                new MapSqlParameterSource("tmp", tmpFolderNo).addValue("dest", destFolderNo);
        // Drops a destination PLU's own prices only where its staged twin brings prices.
        // Destination PLUs whose twin has none keep theirs.
        namedParameterJdbcTemplate.update("DELETE FROM t_plu_stagger_price p WHERE p.plu_id IN"
                + " (SELECT d.id" + pairs + " AND EXISTS"
                + " (SELECT 1 FROM t_plu_stagger_price x WHERE x.plu_id = s.id))", params);
        // Order matters. If the two statements were swapped, the EXISTS check would find no prices
        // left on the staged PLU, and the destination's old prices would stay next to the moved
        // ones.
        namedParameterJdbcTemplate.update(
                "UPDATE t_plu_stagger_price p SET plu_id = m.dest_id FROM (SELECT s.id AS tmp_id,"
                        + " d.id AS dest_id" + pairs + ") m WHERE p.plu_id = m.tmp_id", params);
    }
}
