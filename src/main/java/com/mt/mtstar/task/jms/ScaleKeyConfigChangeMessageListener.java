/*
 * Applies scale key configuration changes received as a JSON array of name/value beans. onMessage
 * parses the array and, if it is non-empty, runs processConfigs. processConfigs rewrites two
 * location settings into explicit database settings derived from this process's own jdbc
 * properties. The rewritten list is then passed to ScaleKeyConfigSetter.setScaleKeyParams. Parse
 * errors, malformed URLs and setter failures are all logged in onMessage and stop the processing
 * of that message.
 */
package com.mt.mtstar.task.jms;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.mt.mtstar.domain.jms.ScaleKeyConfigBean;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

/**
 * <code>ScaleKeyConfigChangeMessageListener</code>
 * to receive scale key parameter configuration changing messages.
 */
public class ScaleKeyConfigChangeMessageListener implements MessageListener {

    private static final Logger logger = LoggerFactory.getLogger(ScaleKeyConfigChangeMessageListener.class);

    @Resource
    private ScaleKeyConfigSetter scaleKeyConfigSetter;

    /**
     * The jdbc url, username and password are read only by processConfigs, which copies them into
     * the expanded database settings.
     */
    @Value("${jdbc.url}")
    private String jdbcUrl;

    @Value("${jdbc.username}")
    private String jdbcUsername;

    @Value("${jdbc.password}")
    private String jdbcPassword;

    /**
     * Location value that makes processConfigs expand a location setting; the comparison is exact
     * and case-sensitive.
     */
    private static final String LOCATION_LOCAL = "LocalSql";

    /**
     * Written as the DBType of every expanded database setting.
     */
    private static final String POSTGRES = "PostgreSQL";

    @Override
    public void onMessage(Message msg) {
        try {
            // Get message content
            if (msg instanceof TextMessage) {
                TextMessage tm = (TextMessage) msg;
                ObjectMapper jsonMapper = new ObjectMapper();
                jsonMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
                jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                TypeFactory typeFactory = jsonMapper.getTypeFactory();
                // Parses into an ArrayList of ScaleKeyConfigBean; a JSON body of null yields null,
                // which the next check handles.
                List<ScaleKeyConfigBean> scaleKeyConfigBeanList =
                        jsonMapper.readValue(tm.getText(),
                                typeFactory.constructCollectionType(ArrayList.class, ScaleKeyConfigBean.class));

                // A null or empty list sends nothing to the scale key at all.
                if (scaleKeyConfigBeanList != null && scaleKeyConfigBeanList.size() > 0) {

                    // Process the configurations, may add new configs.
                    scaleKeyConfigBeanList = processConfigs(scaleKeyConfigBeanList);

                    // Set the parameters of Scale Key
                    scaleKeyConfigSetter.setScaleKeyParams(scaleKeyConfigBeanList);
                }
            }
        } catch (Exception e) {
            logger.error("Exception while changing scale key config.", e);
        }
    }

    /**
     * Process the configurations before changing Scale Key settings.
     * A DB location setting of "LocalSql" is replaced by the full set of
     * DB parameters that Scale Key keeps.
     */
    private List<ScaleKeyConfigBean> processConfigs(List<ScaleKeyConfigBean> scaleKeyConfigBeanList) {

        // A new list is built, so the caller's beans are not reordered or removed in place.
        List<ScaleKeyConfigBean> list = new ArrayList<>();

        // Get the DB parameters from config file.
        String dbServer = jdbcUrl.substring(jdbcUrl.indexOf("/") + 2, jdbcUrl.lastIndexOf(":"));
        String dbPort = jdbcUrl.substring(jdbcUrl.lastIndexOf(":") + 1, jdbcUrl.lastIndexOf("/"));
        String dbName = jdbcUrl.substring(jdbcUrl.lastIndexOf("/") + 1);

        // Check whether need to add new configs.
        for (ScaleKeyConfigBean bean : scaleKeyConfigBeanList) {
            // Names are compared exactly; a bean with a null name throws here.
            if (bean.getName().equals("_TRANSACTION_LOG_LOCATION")) {
                if (LOCATION_LOCAL.equals(bean.getValue())) {

                    // The two marker beans themselves are never forwarded; a value of LocalSql is
                    // replaced by these six settings, and any other value drops the setting
                    // entirely.
                    list.add(new ScaleKeyConfigBean("ReceiveTrade.DatabaseSettings.MTStar.DBType", POSTGRES));
                    list.add(new ScaleKeyConfigBean("ReceiveTrade.DatabaseSettings.MTStar.Server", dbServer));
                    list.add(new ScaleKeyConfigBean("ReceiveTrade.DatabaseSettings.MTStar.Port", dbPort));
                    list.add(new ScaleKeyConfigBean("ReceiveTrade.DatabaseSettings.MTStar.Database", dbName));
                    list.add(new ScaleKeyConfigBean("ReceiveTrade.DatabaseSettings.MTStar.User", jdbcUsername));
                    list.add(new ScaleKeyConfigBean("ReceiveTrade.DatabaseSettings.MTStar.Password", jdbcPassword));
                }
            } else if (bean.getName().equals("_REMOTE_DATA_LOCATION")) {
                if (LOCATION_LOCAL.equals(bean.getValue())) {
                    list.add(new ScaleKeyConfigBean("RetrieveData.DatabaseSettings.DBType", POSTGRES));
                    list.add(new ScaleKeyConfigBean("RetrieveData.DatabaseSettings.Server", dbServer));
                    list.add(new ScaleKeyConfigBean("RetrieveData.DatabaseSettings.Port", dbPort));
                    list.add(new ScaleKeyConfigBean("RetrieveData.DatabaseSettings.Database", dbName));
                    list.add(new ScaleKeyConfigBean("RetrieveData.DatabaseSettings.User", jdbcUsername));
                    list.add(new ScaleKeyConfigBean("RetrieveData.DatabaseSettings.Password", jdbcPassword));
                }
            } else {
                // All other settings pass through unchanged, in their original relative order.
                list.add(bean);
            }
        }

        return list;
    }
}
