/*
 * Service for ScaleKey remote data config rows that writes each config's single and batch retrieve
 * flags onto its row, with one update per config.
 */
package com.mt.mtstar.service.scalekey;

import com.mt.mtstar.domain.business.UpdateFieldInfoDto;
import com.mt.mtstar.domain.entity.ScaleKeyRemoteDataConfig;
import com.mt.mtstar.service.ServiceImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Service;

@Service("scaleKeyRemoteDataConfigService")
public class ScaleKeyRemoteDataConfigService
        extends ServiceImpl<ScaleKeyRemoteDataConfig, String> {

    /** Writes the retrieve flags each config carries (null ones are left alone) onto its row. */
    public void updateValue(Collection<ScaleKeyRemoteDataConfig> configs) {
        // Each config gets its own update keyed by its id, so an empty collection writes nothing.
        for (ScaleKeyRemoteDataConfig config : configs) {
            List<UpdateFieldInfoDto> fields = new ArrayList<>();
            // A null flag is left out of the field list, so its stored value stays as it is.
            if (config.getIsSingleRetrieve() != null) {
                fields.add(new UpdateFieldInfoDto("isSingleRetrieve", config.getIsSingleRetrieve(), 0));
            }
            if (config.getIsBatchRetrieve() != null) {
                fields.add(new UpdateFieldInfoDto("isBatchRetrieve", config.getIsBatchRetrieve(), 0));
            }
            // Called with the list as built, even when both flags were null and the list is empty.
            update(fields, Collections.singletonList(config.getId()));
        }
    }
}
