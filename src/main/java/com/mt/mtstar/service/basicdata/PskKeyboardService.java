/*
 * Scale-data service for PskKeyboard entities whose proxy records are PresetKey; the inherited
 * ScaleDataServiceImpl logic converts through the single PresetKeyConverter this bean returns from
 * converter().
 */
package com.mt.mtstar.service.basicdata;

import com.mt.mtstar.domain.entity.PskKeyboard;
import com.mt.mtstar.domain.scaleproxy.PresetKey;
import com.mt.mtstar.domain.scaleproxy.converter.PresetKeyConverter;
import com.mt.mtstar.domain.scaleproxy.converter.RecordConverter;
import com.mt.mtstar.service.ScaleDataServiceImpl;

import org.springframework.stereotype.Service;

/** Preset-key keyboards; also the PRESETKEY data service of the export split. */
@Service("pskKeyboardService")
public class PskKeyboardService extends ScaleDataServiceImpl<PskKeyboard, String, PresetKey> {

    /**
     * One instance per bean, reused by every conversion.
     */
    private final PresetKeyConverter converter = new PresetKeyConverter();

    @Override
    protected RecordConverter<PskKeyboard, PresetKey> converter() {
        return converter;
    }
}
