package com.mt.mtstar.service.device;

import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.domain.business.UpdateFieldInfoDto;
import com.mt.mtstar.domain.entity.Dept;
import com.mt.mtstar.domain.entity.PluGroup;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.entity.ScaleOnlineLog;
import com.mt.mtstar.domain.scaleproxy.converter.RecordConverter;
import com.mt.mtstar.domain.scaleproxy.converter.ScaleConverter;
import com.mt.mtstar.service.ScaleDataServiceImpl;
import com.mt.mtstar.service.system.Retention;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.beans.PropertyAccessor;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.stereotype.Service;

/** Scales. The updates below write only the properties they name. */
@Service("scaleService")
public class ScaleService
        extends ScaleDataServiceImpl<Scale, String, com.mt.mtstar.domain.scaleproxy.Scale> {

    /**
     * A single converter instance is shared by every call of converter().
     */
    private final ScaleConverter converter = new ScaleConverter();

    /**
     * Online logs are inserted through their own service, so updateStatus uses that service's
     * batchCreate for them.
     */
    @Resource
    private ScaleOnlineLogService scaleOnlineLogService;

    @Override
    protected RecordConverter<Scale, com.mt.mtstar.domain.scaleproxy.Scale> converter() {
        return converter;
    }

    /**
     * Inserts the scales without their department and group links, which may still hold new,
     * unsaved rows; the links stay on the instances for updateDept/updateGroup.
     */
    @Override
    public void batchCreate(Collection<Scale> scales) {
        // Links are kept by position: index i holds the sets of the i-th scale, so scales must
        // iterate in the same order in both loops.
        List<Set<Dept>> depts = new ArrayList<>();
        List<Set<PluGroup>> groups = new ArrayList<>();
        for (Scale scale : scales) {
            depts.add(scale.getDepts());
            groups.add(scale.getPluGroups());
            // Empty sets rather than null, so the insert writes no link rows for these scales.
            scale.setDepts(new HashSet<>());
            scale.setPluGroups(new HashSet<>());
        }
        super.batchCreate(scales);
        // Detaches everything just inserted, so restoring the links below neither dirties managed
        // scales nor cascades unsaved departments or groups at the next flush. Any other unflushed
        // changes of the caller are dropped as well.
        entityManager.clear();
        int i = 0;
        for (Scale scale : scales) {
            scale.setDepts(depts.get(i));
            // i advances only after the second get, so the departments and groups of a scale come
            // from the same index.
            scale.setPluGroups(groups.get(i++));
        }
    }

    /** Sets isTransmit ON (on) or OFF on the scales. */
    public void updateTransmit(List<String> ids, boolean on) {
        update(Collections.singletonList(new UpdateFieldInfoDto("isTransmit",
                on ? OnOffEnum.ON.value() : OnOffEnum.OFF.value(), 0)), ids);
    }

    /** Sets the delete flag of the scales (a soft delete). */
    public void updateDeleteByFolder(List<String> ids, boolean deleted) {
        update(Collections.singletonList(new UpdateFieldInfoDto("deleteFlag",
                deleted ? OnOffEnum.ON.value() : OnOffEnum.OFF.value(), 0)), ids);
    }

    /** Writes the online state the status check set on the scales and inserts the online logs. */
    public void updateStatus(List<Scale> scales, List<ScaleOnlineLog> logs) {
        // The names are Scale field names read by direct field access, so a renamed field fails at
        // run time rather than at compile time.
        updateProperties(scales, "onlineStatus", "checkDatetime", "lastLogonTime", "lastLogoffTime",
                "monitorFlag", "isTransmit");
        scaleOnlineLogService.batchCreate(logs);
    }

    /** Writes the use information the use check read from the scales. */
    public void updateUseInfo(List<Scale> scales) {
        updateProperties(scales, "getInfoDatetime", "mac", "printLen", "softVersion", "usedPluCount",
                "usedEtCount", "pluCapacity", "etCapacity", "presetkeyImageMissed", "countryInfo",
                "regionInfo", "imageVersion", "lpsTps", "ucid", "openmarketChainstore", "serialNo",
                "calibrationCount", "calibrationDate");
    }

    /** Replaces the stored department links of each scale with the (saved) ones it carries. */
    public void updateDept(List<Scale> scales) {
        for (Scale scale : scales) {
            // Scales whose id has no stored row are skipped without error.
            Scale stored = find(scale.getId());
            if (stored != null) {
                // Refilling the managed collection rewrites only the link rows at flush; the
                // scale's own columns are untouched.
                stored.getDepts().clear();
                for (Dept dept : scale.getDepts()) {
                    // getReference needs only the id and loads nothing, so the department must
                    // already exist with that id.
                    stored.getDepts().add(entityManager.getReference(Dept.class, dept.getId()));
                }
            }
        }
    }

    /** Replaces the stored PLU group links of each scale with the (saved) ones it carries. */
    public void updateGroup(List<Scale> scales) {
        for (Scale scale : scales) {
            Scale stored = find(scale.getId());
            if (stored != null) {
                stored.getPluGroups().clear();
                for (PluGroup group : scale.getPluGroups()) {
                    // As for departments: each group must already exist with its id.
                    stored.getPluGroups().add(entityManager.getReference(PluGroup.class, group.getId()));
                }
            }
        }
    }

    /** Deletes the soft-deleted scales that nothing (log, statistics) refers to any more. */
    public void clean() {
        // Only soft-deleted scales are candidates; a referenced one stays and is checked again on
        // each later clean.
        delete(Retention.unreferenced(entityManager, Scale.class, "e.deleteFlag = :on",
                Map.of("on", OnOffEnum.ON.value())));
    }

    /**
     * One update call per scale. Getters are bypassed, and a null field is passed on as null.
     */
    private void updateProperties(List<Scale> scales, String... properties) {
        for (Scale scale : scales) {
            PropertyAccessor values = PropertyAccessorFactory.forDirectFieldAccess(scale);
            List<UpdateFieldInfoDto> fields = new ArrayList<>();
            for (String property : properties) {
                fields.add(new UpdateFieldInfoDto(property, values.getPropertyValue(property), 0));
            }
            update(fields, Collections.singletonList(scale.getId()));
        }
    }
}
