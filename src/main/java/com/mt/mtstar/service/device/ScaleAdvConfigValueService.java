package com.mt.mtstar.service.device;

import com.mt.mtstar.domain.entity.ScaleAdvConfigValue;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.domain.scaleproxy.ConfigValue;
import com.mt.mtstar.domain.scaleproxy.converter.RecordConverter;
import com.mt.mtstar.domain.scaleproxy.converter.ScaleAdvConfigConverter;
import com.mt.mtstar.service.ScaleDataServiceImpl;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Advanced scale settings per scale type, region, LPS/TPS and chain-store setting (the
 * DEVICE_CONFIG data).
 */
@Service("scaleAdvConfigValueService")
public class ScaleAdvConfigValueService
        extends ScaleDataServiceImpl<ScaleAdvConfigValue, String, ConfigValue> {
    private static final Logger logger = LoggerFactory.getLogger(ScaleAdvConfigValueService.class);

    private final ScaleAdvConfigConverter converter = new ScaleAdvConfigConverter();

    @Override
    protected RecordConverter<ScaleAdvConfigValue, ConfigValue> converter() {
        return converter;
    }

    /**
     * Writes the value (and version) of each converted setting onto the stored rows of its scale
     * type and name in the non-staging folders; a setting without a scale type changes nothing.
     */
    public void updateValue(List<ScaleAdvConfigValue> values) {
        for (ScaleAdvConfigValue value : values) {
            // Without a scale type the update has no key. The setting is skipped with a warning
            // and the loop goes on to the next one.
            if (value.getScaleType() == null) {
                logger.warn("Config {} has no scale type, not stored.", value.getConfigName());
                continue;
            }
            // folderNo >= 0 leaves out the negative folders. Every matching row in the other
            // folders gets the same value and version. This is a bulk update, so loaded entities
            // are not refreshed.
            entityManager.createQuery("update ScaleAdvConfigValue v set v.configValue = :value,"
                            + " v.mDatetime = :version where v.scaleType.id = :type and v.configName = :name"
                            + " and v.folderNo >= 0")
                    .setParameter("value", value.getConfigValue())
                    .setParameter("version", value.getmDatetime())
                    .setParameter("type", value.getScaleType().getId())
                    .setParameter("name", value.getConfigName()).executeUpdate();
        }
    }

    /** The settings of the folder for the scale type, and for each of the other values given. */
    @Override
    public List<Object> listByScaleInfo(int folderNo, String scaleType, String regionInfo,
            String lpsTps, String openmarketChainstore) {
        CommonFilter filter =
                new CommonFilter().addExact("folderNo", folderNo).addExact("scaleType.id", scaleType);
        String[] names = {"regionInfo", "lpsTps", "openmarketChainstore"};
        String[] values = {regionInfo, lpsTps, openmarketChainstore};
        for (int i = 0; i < names.length; i++) {
            // Null or empty values add no filter, so they match any region, LPS/TPS or chain-store
            // setting.
            if (!StringUtils.isEmpty(values[i])) {
                filter.addExact(names[i], values[i]);
            }
        }
        // Copied into a new list so the result fits the List<Object> return type.
        return new ArrayList<>(list(filter, null));
    }
}
