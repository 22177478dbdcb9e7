/*
 * Maps scale configuration values to name/value records and back. The RecordConverter base reads
 * the Data's ConfigValue list and calls applyArgs after converting each record. Going out, the
 * scale type id, regionInfo, lpsTps and openmarketChainstore ride on the wrapper beside the pair.
 * Coming back, only the name and value come from the record; the scale type and the other three
 * values come from the positional import arguments.
 */
package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.ScaleAdvConfigValue;
import com.mt.mtstar.domain.entity.ScaleType;
import com.mt.mtstar.domain.scaleproxy.ConfigValue;
import com.mt.mtstar.domain.scaleproxy.Data;

import java.util.List;
import java.util.Set;

/**
 * Scale configuration value to a name/value pair and back. The wrapper's scale type is the id of
 * the value's scale type (transmitters that configure single scales put the scale id there).
 */
public class ScaleAdvConfigConverter extends RecordConverter<ScaleAdvConfigValue, ConfigValue> {

    public ScaleAdvConfigConverter() {
        super(ScaleAdvConfigValue.class);
    }

    @Override
    protected List<ConfigValue> records(Data data) {
        return data.getConfigValue();
    }

    @Override
    public DataWrapperBean<ConfigValue> convertToProxy(ScaleAdvConfigValue value,
            Set<String> fields) {
        ConfigValue config = new ConfigValue();
        config.setName(value.getConfigName());
        config.setValue(value.getConfigValue());
        DataWrapperBean<ConfigValue> wrapper = new DataWrapperBean<>(config);
        // A value without a scale type gives the wrapper a null scale type instead of failing.
        wrapper.setScaleType(value.getScaleType() == null ? null : value.getScaleType().getId());
        wrapper.setRegionInfo(value.getRegionInfo());
        wrapper.setLpsTps(value.getLpsTps());
        wrapper.setOpenmarketChainstore(value.getOpenmarketChainstore());
        return wrapper;
    }

    @Override
    public EntityWrapperBean<ScaleAdvConfigValue> convertFromProxy(ConfigValue config) {
        ScaleAdvConfigValue value = new ScaleAdvConfigValue();
        EntityWrapperBean<ScaleAdvConfigValue> w = wrap(value);
        value.setConfigName(config.getName());
        // put adds the configName column only when the name is non-null; the same holds for
        // configValue below.
        put(w, "configName", value.getConfigName());
        value.setConfigValue(config.getValue());
        put(w, "configValue", value.getConfigValue());
        return w;
    }

    /** Args [scaleTypeId, regionInfo, lpsTps, openmarketChainstore]; may be empty. */
    @Override
    protected void applyArgs(EntityWrapperBean<ScaleAdvConfigValue> wrapper, List<Object> args) {
        // A non-empty list with a non-null first argument yields a ScaleType that carries only the
        // text of that argument as its id. For example, the argument 7 gives the id "7".
        if (args != null && !args.isEmpty() && args.get(0) != null) {
            ScaleType type = new ScaleType();
            type.setId(args.get(0).toString());
            wrapper.getEntity().setScaleType(type);
            put(wrapper, "scaleType", type);
        }
        // The other three values are applied only when there are at least four arguments; a list
        // of two or three sets only the scale type. Null entries become null properties, and put
        // leaves them out of the update fields.
        if (args != null && args.size() > 3) {
            ScaleAdvConfigValue value = wrapper.getEntity();
            value.setRegionInfo(args.get(1) == null ? null : args.get(1).toString());
            put(wrapper, "regionInfo", value.getRegionInfo());
            value.setLpsTps(args.get(2) == null ? null : args.get(2).toString());
            put(wrapper, "lpsTps", value.getLpsTps());
            value.setOpenmarketChainstore(args.get(3) == null ? null : args.get(3).toString());
            put(wrapper, "openmarketChainstore", value.getOpenmarketChainstore());
        }
    }
}
