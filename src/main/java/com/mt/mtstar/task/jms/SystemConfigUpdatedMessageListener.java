/*
 * Applies system configuration updates from JMS and pushes the scale monitor interval and the auto
 * backup time to SystemConfigService when they change. An ObjectMessage carrying a collection of
 * SystemConfig is merged directly into the SystemConfigSettings singleton. Any other message type
 * reloads all configuration through loadConfig and compares the values before and after. In both
 * branches, the scale key log monitor is then started if it reports that it should run.
 */
package com.mt.mtstar.task.jms;

import com.mt.mtstar.domain.business.SystemConfigSettings;
import com.mt.mtstar.domain.entity.SystemConfig;
import com.mt.mtstar.service.system.SystemConfigService;
import com.mt.mtstar.task.scalekeystatus.ScaleKeyLogMonitor;

import java.util.Collection;
import java.util.Date;

import javax.annotation.Resource;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemConfigUpdatedMessageListener implements MessageListener {
    private static final Logger logger = LoggerFactory.getLogger(SystemConfigUpdatedMessageListener.class);

    @Resource
    private ScaleKeyLogMonitor scaleKeyLogMonitor;

    @Resource
    private SystemConfigService systemConfigService;

    @Override
    public void onMessage(Message msg) {
        try {
            if (msg instanceof ObjectMessage) {
                ObjectMessage om = (ObjectMessage) msg;
                // The cast is unchecked; an element that is not a SystemConfig fails in the loop
                // below.
                Collection<SystemConfig> systemConfigs = (Collection<SystemConfig>) om.getObject();
                // The singleton is updated first, so the interval read in the loop is already the
                // new value.
                SystemConfigSettings.getInstance().update(systemConfigs);
                for (SystemConfig entity : systemConfigs) {
                    if ("_SCALE_MONITOR_INTERVAL".equals(entity.getId())) {
                        systemConfigService
                                .changeScaleMonitorInterval(SystemConfigSettings.getInstance().getScaleMonitorInterval());
                        // Only the first matching entry matters, since the interval is read from
                        // the settings and not from the entity.
                        break;
                    }
                }

            } else {
                // Old values are captured before loadConfig overwrites the singleton, so a change
                // can be detected.
                int oldInterval = SystemConfigSettings.getInstance().getScaleMonitorInterval();
                Date oldBackupTime = SystemConfigSettings.getInstance().getAutoBackupTime();
                systemConfigService.loadConfig();
                int newInterval = SystemConfigSettings.getInstance().getScaleMonitorInterval();
                if (oldInterval != newInterval) {
                    systemConfigService.changeScaleMonitorInterval(newInterval);
                }
                Date newBackupTime = SystemConfigSettings.getInstance().getAutoBackupTime();
                // Both backup times must be non-null; a null makes this comparison throw, and the
                // monitor check below is then skipped.
                if (oldBackupTime.compareTo(newBackupTime) != 0) {
                    systemConfigService.changeAutoBackupTime(newBackupTime);
                }
            }
            // Checked after either branch, so every update message can start the log monitor.
            if (scaleKeyLogMonitor.shouldMonitor()) {
                scaleKeyLogMonitor.startMonitor();
            }

        } catch (Exception e) {
            logger.error("Failed to update system config.", e);
        }
    }

}
