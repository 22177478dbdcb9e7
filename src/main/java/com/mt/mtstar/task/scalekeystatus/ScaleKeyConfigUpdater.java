/*
 * Copies ScaleKey setting name/value pairs into the stored configuration tables and then into the
 * in-memory system settings. updateConfig maps the beans by name and walks every config
 * definition. Each definition whose id appears either fills a t_scale_key_config row or sets an
 * on/off flag on a remote-data row, with the flags grouped by primary key. After both batch
 * updates, it rereads the configType 2 rows and pushes them to SystemConfigSettings.
 */
package com.mt.mtstar.task.scalekeystatus;

import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.domain.business.SystemConfigSettings;
import com.mt.mtstar.domain.entity.ScaleKeyConfig;
import com.mt.mtstar.domain.entity.ScaleKeyConfigDefine;
import com.mt.mtstar.domain.entity.ScaleKeyRemoteDataConfig;
import com.mt.mtstar.domain.entity.SystemConfig;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.domain.jms.ScaleKeyConfigBean;
import com.mt.mtstar.service.scalekey.ScaleKeyConfigDefineService;
import com.mt.mtstar.service.scalekey.ScaleKeyConfigService;
import com.mt.mtstar.service.scalekey.ScaleKeyRemoteDataConfigService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ScaleKeyConfigUpdater {
	private static final Logger  logger = LoggerFactory.getLogger(ScaleKeyConfigUpdater.class);
	private static final String  SCALE_KEY_CONFIG_TABLE = "t_scale_key_config";
	private static final String  REMOTE_DATA_SINGLE = "Single";

	@Resource
	private ScaleKeyRemoteDataConfigService scaleKeyRemoteDataConfigService;

	@Resource
	private ScaleKeyConfigService scaleKeyConfigService;

	@Resource
	private ScaleKeyConfigDefineService scaleKeyConfigDefineService;

	@Resource
	private ScaleKeyLogMonitor scaleKeyLogMonitor;

	public void updateConfig(List<ScaleKeyConfigBean> beanList) {
		try {
			// Log monitoring starts only when some status was received and the monitor reports
			// that it should run.
			if (!beanList.isEmpty() && this.scaleKeyLogMonitor.shouldMonitor()) {
				this.scaleKeyLogMonitor.startMonitor();
			}
			Map<String, String> configMap = new HashMap<>();
			for (ScaleKeyConfigBean c : beanList) {
				// A name that repeats in the list keeps its last value.
				configMap.put(c.getName(), c.getValue());
			}

			List<ScaleKeyConfig> configUpdateList = new ArrayList<>();
			Map<String, ScaleKeyRemoteDataConfig> remoteConfigUpdateMap = new HashMap<>();
			List<SystemConfig> systemConfigs = new ArrayList<>();

			// Only names that have a definition are stored; any other name is dropped.
			List<ScaleKeyConfigDefine> configDefineList = this.scaleKeyConfigDefineService.list(null, null);
			for (ScaleKeyConfigDefine define : configDefineList) {
				if (configMap.containsKey(define.getId())) {
					String value = configMap.get(define.getId());
					//t_scale_key_config
					if (SCALE_KEY_CONFIG_TABLE.equals(define.getTableName())) {
						ScaleKeyConfig config = new ScaleKeyConfig();
						config.setId(define.getPkFieldValue());
						config.setConfigValue(value);
						configUpdateList.add(config);
					}
					else {
						String pk = define.getPkFieldValue();
						ScaleKeyRemoteDataConfig config = null;
						// Single and batch flags for the same key share one object, so both end up
						// in one update row.
						if (remoteConfigUpdateMap.containsKey(pk)) {
							config = remoteConfigUpdateMap.get(pk);
						}
						else {
							config = new ScaleKeyRemoteDataConfig();
							config.setId(pk);
							remoteConfigUpdateMap.put(pk, config);
						}

						// Only a case-insensitive "true" maps to ON; any other text, including
						// null, maps to OFF.
						Short v = String.valueOf(true).equalsIgnoreCase(value)? OnOffEnum.ON.value(): OnOffEnum.OFF.value();
						// An id ending in Single sets the single-retrieve flag; every other
						// remote-data id sets batch retrieve.
						if (define.getId().endsWith(REMOTE_DATA_SINGLE)) {
							config.setIsSingleRetrieve(v);
						}
						else {
							config.setIsBatchRetrieve(v);
						}
					}
				}
			}
			this.scaleKeyConfigService.updateValue(configUpdateList);
			this.scaleKeyRemoteDataConfigService.updateValue(remoteConfigUpdateMap.values());

			// The configType 2 rows are reread after the writes, so the settings cache receives
			// the stored values, including rows not present in this batch.
			CommonFilter filter = new CommonFilter().addExact("configType", Integer.valueOf(2));
			List<ScaleKeyConfig> scaleConfig = this.scaleKeyConfigService.list(filter, null);
			for(ScaleKeyConfig config : scaleConfig) {
				SystemConfig systemConfig = new SystemConfig();
				systemConfig.setId(config.getId());
				systemConfig.setConfigValue(config.getConfigValue());
				systemConfigs.add(systemConfig);
			}
			SystemConfigSettings.getInstance().update(systemConfigs);
		}
		catch (Exception e) {
			logger.error("Exception updating scale key configs.", e);
		}
	}
}
