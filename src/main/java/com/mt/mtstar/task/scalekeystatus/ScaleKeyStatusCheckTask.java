/*
 * Every 30 seconds it fetches the ScaleKey config entries and records ScaleKey as OFF for the
 * store when the list is empty, or ON otherwise. It then hands the entries to the config updater
 * and broadcasts them over JMS. An exception skips the rest of that run, is logged, and the next
 * run is still scheduled.
 */
package com.mt.mtstar.task.scalekeystatus;

import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.jms.ScaleKeyConfigBean;
import com.mt.mtstar.service.org.StoreService;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class ScaleKeyStatusCheckTask {

    private static final Logger logger = LoggerFactory.getLogger(ScaleKeyStatusCheckTask.class);

    @Resource
    private ScaleKeyStatusChecker scaleKeyStatusChecker;
    @Resource
    private ScaleKeyConfigUpdater scaleKeyConfigUpdater;
    @Resource
    private StoreService storeService;
    @Resource
    private JmsSender jmsSender;

    /**
     * fixedDelay counts from the end of the previous run, so two runs never overlap.
     */
    @Scheduled(fixedDelay = 30000L)
    public void check() {
        logger.debug("BEGIN job");
        try {
            List<ScaleKeyConfigBean> beanList = scaleKeyStatusChecker.checkStatus();

            // An empty entry list is taken to mean that ScaleKey is down.
            storeService.updateScaleKeyStatus(beanList.isEmpty() ? OnOffEnum.OFF.value() : OnOffEnum.ON.value());

            scaleKeyConfigUpdater.updateConfig(beanList);

            jmsSender.sendScaleKeyStatusUpdated(beanList);

        }catch (Exception e){
            logger.error("Exception while executing ScaleKey status check job.", e);
        }
        logger.debug("END job");
    }
}
