package com.mt.mtstar.service.task;

import com.mt.mtstar.domain.entity.TransExecScale;
import com.mt.mtstar.service.ServiceImpl;

import java.util.List;

import org.springframework.stereotype.Service;

/** Per-scale statistics of a transmission record, one row per content index and scale. */
@Service("transExecScaleService")
public class TransExecScaleService extends ServiceImpl<TransExecScale, String> {

    /**
     * Writes the counts, times and results of each row onto the stored row of the same content
     * index, scale and transmission record, inserting the row when there is none yet.
     */
    public void updateByContentScaleAndExec(List<TransExecScale> rows) {
        // This runs one lookup query for each input row.
        for (TransExecScale row : rows) {
            List<TransExecScale> stored = entityManager.createQuery("select s from TransExecScale s"
                            + " where s.contentIndex = :index and s.scale.id = :scale and s.transExec.id = :exec",
                            TransExecScale.class)
                    .setParameter("index", row.getContentIndex())
                    .setParameter("scale", row.getScale().getId())
                    .setParameter("exec", row.getTransExec().getId()).getResultList();
            // When no row is stored for this content index, scale and record, the input row itself
            // is persisted.
            if (stored.isEmpty()) {
                create(row);
                continue;
            }
            // Every stored row of the key takes the values. Their id, content index, scale and
            // record are left as they are. The rows come from a query, so the setters change
            // managed entities and no save call follows.
            for (TransExecScale s : stored) {
                s.setTotalCount(row.getTotalCount());
                s.setOkCount(row.getOkCount());
                s.setNgCount(row.getNgCount());
                s.setbDatetime(row.getbDatetime());
                s.seteDatetime(row.geteDatetime());
                s.setResult(row.getResult());
                s.setResultDetail(row.getResultDetail());
            }
        }
    }
}
