package com.mt.mtstar.task.group.scaletrans;

import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.entity.Plu;
import com.mt.mtstar.domain.entity.PskKeyboard;
import com.mt.mtstar.domain.jms.TransStatusBean;
import com.mt.mtstar.domain.scaleproxy.converter.EntityWrapperBean;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Follows a preset-key retrieve from a scale, whose PLU keys would be named after the PLUs they
 * point at. The key model has no title to fill, so no lookup is started and no transmission waits
 * for one: a status handed over is pushed at once, and the PLUs of a single PLU read are logged.
 */
@Component
public class PskKeyNameRetriever {
    private static final Logger logger = LoggerFactory.getLogger(PskKeyNameRetriever.class);

    @Resource
    private JmsSender jmsSender;

    /**
     * Always false, so no transmission is held back waiting for key names.
     */
    public boolean isWaitingForPlus(String logId) {
        return false;
    }

    public void setTransStatusBean(TransStatusBean transStatusBean) {
        // The status is pushed at once, never held back.
        jmsSender.sendTransmissionUpdated(transStatusBean);
    }

    /**
     * Only logs. The keyboard must not be null.
     */
    public void startRetrieve(String deviceId, PskKeyboard keyboard, String xmlTaskId,
            String creator) {
        logger.info("Keyboard " + keyboard.getId() + " retrieved from scale " + deviceId
                + " in task " + xmlTaskId + "; its PLU keys keep their names.");
    }

    public void updatePskKeyTitle(List<EntityWrapperBean<Plu>> pluWrappers) {
        // A null list is logged as 0 PLUs.
        logger.info((pluWrappers == null ? 0 : pluWrappers.size())
                + " PLUs read for preset key names; the keys hold no title to update.");
    }
}
