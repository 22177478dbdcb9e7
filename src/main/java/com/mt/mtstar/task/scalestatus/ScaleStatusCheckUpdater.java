package com.mt.mtstar.task.scalestatus;

import com.mt.mtstar.common.constant.LogMoment;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.ScaleOnlineStatusEnum;
import com.mt.mtstar.domain.business.SystemConfigSettings;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.entity.ScaleOnlineLog;
import com.mt.mtstar.domain.filter.ScaleFilter;
import com.mt.mtstar.service.device.ScaleService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class ScaleStatusCheckUpdater {
  @Resource
  private ScaleService scaleService;

  /**
   * Update the scale status according to data returned by Scale Proxy.
   * @param resultMap scale status result returned by Scale Proxy
   * @param isFirstRun is the first run after server start
   */
  public List<Scale> updateScaleStatus(Map<String, ScaleStatusBean> resultMap, boolean isFirstRun) {
    // Builds one list per outcome; every scale found in resultMap ends in scalesToUpdateList, and
    // the flip lists hold only ids whose transmit flag changed this run.
    List<ScaleOnlineLog> logList = new ArrayList<>();
    List<Scale> scalesToUpdateList = new ArrayList<Scale>();
    List<String> disableIdList = new ArrayList<String>();
    List<String> enableIdList = new ArrayList<String>();
    // Get scales in default folder
    ScaleFilter filter = ScaleFilter.buildMonitorFromDefaultFolder();
    // Scales absent from resultMap are skipped entirely, so their status, times and transmit flag
    // stay as stored.
    List<Scale> scaleList = scaleService.list(filter, null);
    for (Scale s : scaleList) {
      // Compare status saved in db and status returned by scale proxy
      if (resultMap.containsKey(s.getId())) {
        ScaleStatusBean status = resultMap.get(s.getId());
        // A scale whose monitoring was off gets a closing log of its last known state, written
        // with the old check time and with equal last and current status.
        if (OnOffEnum.OFF.value().equals(s.getMonitorFlag())) {
          if (s.getCheckDatetime() != null && s.getOnlineStatus() != null) {
            ScaleOnlineLog stopMonitorLog = new ScaleOnlineLog();
            stopMonitorLog.setScale(s);
            stopMonitorLog.setCheckDatetime(s.getCheckDatetime());
            stopMonitorLog.setLastOnlineStatus(s.getOnlineStatus());
            stopMonitorLog.setOnlineStatus(s.getOnlineStatus());
            stopMonitorLog.setLogMoment(LogMoment.LAST_BEFORE_STOP_MONITOR);
            stopMonitorLog.setSyncStatus(OnOffEnum.OFF.value());
            logList.add(stopMonitorLog);
          } else { 
            //  For scales that don't have check date time or status should always be monitor enable to those scales
            s.setMonitorFlag(OnOffEnum.ON.value());
          }
        }
        // Last status comes from the entity before step 6 overwrites it, so a change is judged
        // against the stored value.
        ScaleOnlineLog log = new ScaleOnlineLog();
        log.setScale(s);
        log.setCheckDatetime(status.getCheckDatetime());
        log.setLastOnlineStatus(s.getOnlineStatus());
        log.setOnlineStatus(status.getOnlineStatus());
        log.setSyncStatus(OnOffEnum.OFF.value());
        // First run logs every scale; otherwise a re-monitored scale is always logged; otherwise
        // only a status change is logged.
        if (isFirstRun) {
          log.setLogMoment(LogMoment.FIRST_AFTER_SERVER_START);
          logList.add(log);
        } else if (OnOffEnum.OFF.value().equals(s.getMonitorFlag())) {
          log.setLogMoment(LogMoment.FIRST_AFTER_REMONITOR);
          logList.add(log);
        } else if (!status.getOnlineStatus().equals(s.getOnlineStatus())) {
          log.setLogMoment(LogMoment.REGULAR);
          logList.add(log);
        }
        // 1. Update last logon time
        // if the status in DB is online, then last logon time (in db) must not be null,
        // otherwise, set it to now.
        if (ScaleOnlineStatusEnum.ONLINE.value().equals(status.getOnlineStatus())) {
          if (ScaleOnlineStatusEnum.ONLINE.value().equals(s.getOnlineStatus())) {
            if (s.getLastLogonTime() == null) {
              s.setLastLogonTime(status.getCheckDatetime());
            }
          } else {
            s.setLastLogonTime(status.getCheckDatetime());
          }
        } else if (ScaleOnlineStatusEnum.OFFLINE.value().equals(status.getOnlineStatus())) {
          // 2. Update last logoff time
          // if the status in DB is offline, then last logoff time (in db) must not be null,
          // otherwise, set it to now. 
          if (ScaleOnlineStatusEnum.OFFLINE.value().equals(s.getOnlineStatus())) {
            if (s.getLastLogoffTime() == null) {
              s.setLastLogoffTime(status.getCheckDatetime());
            }
          } else {
            s.setLastLogoffTime(status.getCheckDatetime());
          }
        }
        // 3. Remove all offline scales in pause-enable-scale list，add to the enable-scale list.
        if (ScaleOnlineStatusEnum.ONLINE.value().equals(status.getOnlineStatus())) {
          if (SystemConfigSettings.getInstance().isAutoEnableScale()) {
            // Check if current pause status is offline, if it is then change to enable
            // status and add to enable scale list
            if (OnOffEnum.OFF.value().equals(s.getIsTransmit())) {
              enableIdList.add(s.getId());
              s.setIsTransmit(OnOffEnum.ON.value());
            }
          }
        } else if (ScaleOnlineStatusEnum.OFFLINE.value().equals(status.getOnlineStatus())) {
          // 4. Add all offline scales that logoff time is before the specified time to the
          // pause-enable-scale list
          // 4.1 Checks the auto disable scale switch.
          if (SystemConfigSettings.getInstance().isAutoDisableScale()) {
            // 4.2. Only the current status is offline need to check if the transmit is on.
            if (ScaleOnlineStatusEnum.OFFLINE.value().equals(s.getOnlineStatus())) {
              // 4.3. Check if current pause status is offline, if not checks the disable time
              // Only the enable status is on needs to be set to disable
              if (OnOffEnum.ON.value().equals(s.getIsTransmit())) {
                // Timeout is in hours; zero or less turns automatic disabling off. Example: last
                // logoff at 08:00 and timeout 24 disables the scale once a check runs after 08:00
                // the next day.
                int timeout = SystemConfigSettings.getInstance().getAutoDisableScaleTimeout();
                Date lastOff = s.getLastLogoffTime();
                // Disabling needs the scale to have been offline at the previous check as well, so
                // a scale that just went offline is never disabled on that run.
                if (timeout > 0 && lastOff != null) {
                  // 4.4. add specified hours to the last logoff time.
                  GregorianCalendar calendar = new GregorianCalendar();
                  calendar.setTime(lastOff);
                  calendar.add(Calendar.HOUR, timeout);
                  // 4.5. compare the time after adding hours to the current time
                  if (calendar.compareTo(new GregorianCalendar(/* now */)) < 0) {
                    disableIdList.add(s.getId());
                    s.setIsTransmit(OnOffEnum.OFF.value());
                  }
                }
              }
            }
          }
        }
        // 5. reset monitor flag, important!!!
        s.setMonitorFlag(OnOffEnum.ON.value());
        // 6. update scale online status and check time
        s.setOnlineStatus(status.getOnlineStatus());
        s.setCheckDatetime(status.getCheckDatetime());
        // 7. Add the scale to the list which should be updated
        scalesToUpdateList.add(s);
      }
    }
    // Update disabled scales and enabled scales
    scaleService.updateTransmit(disableIdList, false);
    scaleService.updateTransmit(enableIdList, true);
    if(!enableIdList.isEmpty()){
    }
    // Update online status
    scaleService.updateStatus(scalesToUpdateList, logList);
    // Returns the same entities that were modified, including new monitor flags and times.
    return scalesToUpdateList;
  }
}
