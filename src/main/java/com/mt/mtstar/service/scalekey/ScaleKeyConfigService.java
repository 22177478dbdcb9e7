package com.mt.mtstar.service.scalekey;

import com.mt.mtstar.domain.entity.ScaleKeyConfig;
import com.mt.mtstar.service.ServiceImpl;

import java.util.List;

import org.springframework.stereotype.Service;

/** ScaleKey (middleware) settings mirrored in t_scale_key_config. */
@Service("scaleKeyConfigService")
public class ScaleKeyConfigService extends ServiceImpl<ScaleKeyConfig, String> {

    /** Sets the configValue of each config onto the row with its id. */
    public void updateValue(List<ScaleKeyConfig> configs) {
        for (ScaleKeyConfig config : configs) {
            // One bulk update per config. An id with no row is skipped without error, and a null
            // configValue is written as null.
            entityManager.createQuery(
                            "update ScaleKeyConfig c set c.configValue = :value where c.id = :id")
                    .setParameter("value", config.getConfigValue()).setParameter("id", config.getId())
                    .executeUpdate();
        }
    }
}
