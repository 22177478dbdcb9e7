package com.mt.mtstar.service.basicdata;

import com.mt.mtstar.domain.entity.PskKeyboard;
import com.mt.mtstar.service.ScaleDataServiceImpl;

import org.springframework.stereotype.Service;

/**
 * Preset-key keyboards; also the PRESETKEY data service of the export split. No preset-key
 * record type exists among the scale proxy types, so the proxy conversions are not supported.
 */
@Service("pskKeyboardService")
public class PskKeyboardService extends ScaleDataServiceImpl<PskKeyboard, String, Object> {}
