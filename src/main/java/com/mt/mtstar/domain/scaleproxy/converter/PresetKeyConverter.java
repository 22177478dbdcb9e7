/*
 * Converts a preset keyboard, with its pages and keys, to a scale PresetKey record and back. It
 * walks the page and key lists in order, so their sequence is kept in both directions. The
 * keyboard type travels as its id and its scale type name; when reading back, only a stub type
 * holding those two values is built. The field list is not consulted, so every page and key is
 * always sent.
 */
package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.PskKey;
import com.mt.mtstar.domain.entity.PskKeyboard;
import com.mt.mtstar.domain.entity.PskKeyboardType;
import com.mt.mtstar.domain.entity.PskPage;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.PresetKey;

import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Preset keyboard to scale preset key record and back, with its pages and their keys. Pages and
 * keys read back get new UUID ids; the keyboard type is referenced by its id.
 */
public class PresetKeyConverter extends RecordConverter<PskKeyboard, PresetKey> {

    public PresetKeyConverter() {
        super(PskKeyboard.class);
    }

    @Override
    protected List<PresetKey> records(Data data) {
        return data.getPresetKey();
    }

    @Override
    public DataWrapperBean<PresetKey> convertToProxy(PskKeyboard keyboard, Set<String> fields) {
        PresetKey record = new PresetKey();
        // A keyboard without a type sends no type id or name.
        if (keyboard.getKeyboardType() != null) {
            record.setKeyboardTypeID(keyboard.getKeyboardType().getId());
            record.setKeyboardTypeName(keyboard.getKeyboardType().getScaleTypeName());
        }
        for (PskPage p : keyboard.getPskPages()) {
            PresetKey.Page page = new PresetKey.Page();
            page.setPageType(p.getPageType());
            page.setImageName(p.getImageName());
            for (PskKey k : p.getPskKeys()) {
                PresetKey.Key key = new PresetKey.Key();
                key.setKeyType(k.getKeyType());
                key.setKeyDest(k.getKeyDest());
                key.setImageName(k.getImageName());
                page.getKey().add(key);
            }
            record.getPage().add(page);
        }
        // No routing values are set on the wrapper: no department, group or scale type key.
        return new DataWrapperBean<>(record);
    }

    @Override
    public EntityWrapperBean<PskKeyboard> convertFromProxy(PresetKey record) {
        PskKeyboard keyboard = new PskKeyboard();
        EntityWrapperBean<PskKeyboard> w = wrap(keyboard);
        // The type stub is built only when the record names a type id; otherwise the keyboard has
        // no type.
        if (record.getKeyboardTypeID() != null) {
            PskKeyboardType type = new PskKeyboardType();
            type.setId(record.getKeyboardTypeID());
            type.setScaleTypeName(record.getKeyboardTypeName());
            keyboard.setKeyboardType(type);
        }
        for (PresetKey.Page page : record.getPage()) {
            PskPage p = new PskPage();
            // Fresh random ids mean that converting the same record twice yields pages with
            // different ids.
            p.setId(UUID.randomUUID().toString());
            p.setPageType(page.getPageType());
            p.setImageName(page.getImageName());
            for (PresetKey.Key key : page.getKey()) {
                PskKey k = new PskKey();
                // Keys also get new ids, one per key, independent of the id of their page.
                k.setId(UUID.randomUUID().toString());
                k.setKeyType(key.getKeyType());
                k.setKeyDest(key.getKeyDest());
                k.setImageName(key.getImageName());
                p.getPskKeys().add(k);
            }
            keyboard.getPskPages().add(p);
        }
        return w;
    }
}
