package com.mt.mtstar.service.system;

import com.mt.mtstar.domain.business.SystemConfigSettings;
import com.mt.mtstar.domain.entity.SystemConfig;
import com.mt.mtstar.service.ServiceImpl;

import java.util.Date;
import java.util.function.BiConsumer;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/** The rows of t_system_config and the SystemConfigSettings loaded from them. */
@Service("systemConfigService")
public class SystemConfigService extends ServiceImpl<SystemConfig, String> {
  private static final Logger logger = LoggerFactory.getLogger(SystemConfigService.class);

  /**
   * Bean (a BiConsumer of config id and new value) that reschedules the system job a setting
   * drives; the runtime defines it next to the schedulers.
   */
  public static final String SYSTEM_JOB_RESCHEDULER = "systemJobRescheduler";

  @Resource
  private ApplicationContext applicationContext;

  /** (Re)loads every system config row into SystemConfigSettings. */
  public void loadConfig() {
    SystemConfigSettings.getInstance().update(list(null, null));
  }

  /** The integer value of the config row, defaultValue when it is absent or not a number. */
  public int getIntConfig(String id, int defaultValue) {
    SystemConfig config = find(id);
    try {
      return config == null || config.getConfigValue() == null ? defaultValue
          : Integer.parseInt(config.getConfigValue().trim());
    } catch (NumberFormatException e) {
      logger.warn("Config {} is not a number: [{}].", id, config.getConfigValue());
      return defaultValue;
    }
  }

  /** Reschedules the scale status check to the new interval (seconds). */
  public void changeScaleMonitorInterval(int interval) {
    reschedule("_SCALE_MONITOR_INTERVAL", interval);
  }

  /** Reschedules the automatic database backup to the new daily time. */
  public void changeAutoBackupTime(Date time) {
    reschedule("_AUTO_BACKUP_TIME", time);
  }

  /** The single call point from settings to the scheduling side. */
  @SuppressWarnings("unchecked")
  private void reschedule(String configId, Object value) {
    if (applicationContext.containsBean(SYSTEM_JOB_RESCHEDULER)) {
      applicationContext.getBean(SYSTEM_JOB_RESCHEDULER, BiConsumer.class).accept(configId, value);
    } else {
      logger.warn("No {} bean, {} = {} is not applied to the schedule.", SYSTEM_JOB_RESCHEDULER,
          configId, value);
    }
  }
}
