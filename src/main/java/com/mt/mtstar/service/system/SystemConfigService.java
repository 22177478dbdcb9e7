package com.mt.mtstar.service.system;

import com.mt.mtstar.common.constant.TaskTypeEnum;
import com.mt.mtstar.domain.business.SystemConfigSettings;
import com.mt.mtstar.domain.entity.SystemConfig;
import com.mt.mtstar.service.ServiceImpl;
import com.mt.mtstar.task.scheduler.QuartzWrapperTaskScheduler;

import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/** The rows of t_system_config and the SystemConfigSettings loaded from them. */
@Service("systemConfigService")
public class SystemConfigService extends ServiceImpl<SystemConfig, String> {
    private static final Logger logger = LoggerFactory.getLogger(SystemConfigService.class);

    /**
     * The lazy proxy resolves the scheduler on first use, so this service can be built before the
     * scheduler exists.
     */
    @Resource
    @Lazy
    private QuartzWrapperTaskScheduler taskScheduler;

    /** (Re)loads every system config row into SystemConfigSettings. */
    public void loadConfig() {
        // With no filter and no order, every config row is read.
        SystemConfigSettings.getInstance().update(list(null, null));
    }

    /** The integer value of the config row, defaultValue when it is absent or not a number. */
    public int getIntConfig(String id, int defaultValue) {
        SystemConfig config = find(id);
        try {
            // Surrounding spaces are ignored, so " 30 " gives 30, while "30d" or an empty value
            // gives defaultValue.
            return config == null || config.getConfigValue() == null ? defaultValue
                    : Integer.parseInt(config.getConfigValue().trim());
        } catch (NumberFormatException e) {
            // config is not null here, because only parseInt can throw.
            logger.warn("Config {} is not a number: [{}].", id, config.getConfigValue());
            return defaultValue;
        }
    }

    /** Reschedules the scale status check to the new interval (seconds). */
    public void changeScaleMonitorInterval(int interval) {
        // interval is in seconds.
        taskScheduler.changeSystemTaskInterval(TaskTypeEnum.SCALE_STATUS_CHECK.value(), interval);
    }

    /** Reschedules the automatic database backup to the new daily time. */
    public void changeAutoBackupTime(Date time) {
        taskScheduler.changeSystemTaskTime(TaskTypeEnum.DATABASE_BACKUP.value(), time);
    }
}
