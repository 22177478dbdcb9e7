/*
 * Disables the scales named in the parameter map, then announces the changed scale list over JMS,
 * so the update is made before the message goes out.
 */
package com.mt.mtstar.task.group.retry;

import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.business.UpdateFieldInfoDto;
import com.mt.mtstar.domain.jms.ScaleListChangedBean;
import com.mt.mtstar.service.device.ScaleService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

/**
 * SCALE_TRANSMISSION: when a transmission has used up its retries, the scales it still failed on
 * ("failedScaleIdList") are disabled.
 */
public class DisableFailedScalesStrategy implements RetryThresholdStrategy {
    @Resource
    private ScaleService scaleService;

    @Resource
    private JmsSender jmsSender;

    @SuppressWarnings("unchecked")
    @Override
    public void operate(Map<String, Object> param) {
        // A value that is not a List makes this cast throw ClassCastException; a missing or empty
        // list leaves both the scales and messaging untouched.
        List<String> ids = (List<String>) param.get("failedScaleIdList");
        if (ids == null || ids.isEmpty()) {
            return;
        }
        // Drops duplicate ids but keeps first-seen order, so [a, b, a] becomes [a, b] and each
        // scale is updated and listed once.
        ids = new ArrayList<>(new LinkedHashSet<>(ids));
        scaleService.update(Collections.singletonList(
                new UpdateFieldInfoDto("isEnabled", OnOffEnum.OFF.value(), 0)), ids);
        ScaleListChangedBean changed = new ScaleListChangedBean();
        // Marked for sync with the scale key, together with the ids just disabled.
        changed.setIsSyncWithScaleKey(true);
        changed.setScaleIdList(ids);
        jmsSender.sendScaleListChanged(changed);
    }
}
