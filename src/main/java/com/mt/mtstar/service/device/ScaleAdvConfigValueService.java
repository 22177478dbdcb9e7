package com.mt.mtstar.service.device;

import com.mt.mtstar.domain.entity.ScaleAdvConfigValue;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.domain.scaleproxy.ConfigValue;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.converter.EntityWrapperBean;
import com.mt.mtstar.domain.scaleproxy.converter.ScaleAdvConfigConverter;
import com.mt.mtstar.service.ScaleDataServiceImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Advanced scale settings per scale type (the DEVICE_CONFIG data). ScaleAdvConfigValue carries no
 * region, LPS/TPS or chain-store property, so only the scale type tells the rows of a folder apart.
 */
@Service("scaleAdvConfigValueService")
public class ScaleAdvConfigValueService
    extends ScaleDataServiceImpl<ScaleAdvConfigValue, String, ConfigValue> {
  private static final Logger logger = LoggerFactory.getLogger(ScaleAdvConfigValueService.class);

  private final ScaleAdvConfigConverter converter = new ScaleAdvConfigConverter();

  /** Args: [scaleTypeId, regionInfo, lpsTps, openmarketChainstore], or none. */
  @Override
  public List<EntityWrapperBean<ScaleAdvConfigValue>> convertFromProxy(Data data, Date version,
      int folderNo, int isolatedFolderNo, List<Object> args) {
    return converter.convertFromProxy(data, version, folderNo, isolatedFolderNo, args);
  }

  @Override
  public Data convertToProxy(Collection<?> entities) {
    return converter.convertToProxy(entities);
  }

  /**
   * Writes the value (and version) of each converted setting onto the stored rows of its scale
   * type and name in the non-staging folders; a setting without a scale type changes nothing.
   */
  public void updateValue(List<ScaleAdvConfigValue> values) {
    for (ScaleAdvConfigValue value : values) {
      if (value.getScaleType() == null) {
        logger.warn("Config {} has no scale type, not stored.", value.getConfigName());
        continue;
      }
      entityManager.createQuery("update ScaleAdvConfigValue v set v.configValue = :value,"
              + " v.mDatetime = :version where v.scaleType.id = :type and v.configName = :name"
              + " and v.folderNo >= 0")
          .setParameter("value", value.getConfigValue())
          .setParameter("version", value.getmDatetime())
          .setParameter("type", value.getScaleType().getId())
          .setParameter("name", value.getConfigName()).executeUpdate();
    }
  }

  /** The settings of the folder for the scale type. */
  @Override
  public List<Object> listByScaleInfo(int folderNo, String scaleType, String regionInfo,
      String lpsTps, String openmarketChainstore) {
    return new ArrayList<>(list(
        new CommonFilter().addExact("folderNo", folderNo).addExact("scaleType.id", scaleType),
        null));
  }
}
