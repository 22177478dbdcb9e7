package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.entity.ScaleType;
import com.mt.mtstar.domain.scaleproxy.Data;

import java.util.List;
import java.util.Set;

/**
 * Scale to the middleware's device and back. The device id is the scale id (results come back
 * under it), and its data file names the scale's own commands file.
 */
public class ScaleConverter extends RecordConverter<Scale, com.mt.mtstar.domain.scaleproxy.Scale> {

    public ScaleConverter() {
        super(Scale.class);
    }

    @Override
    protected List<com.mt.mtstar.domain.scaleproxy.Scale> records(Data data) {
        return data.getScale();
    }

    /** The fields are ignored: a device always carries all its settings. */
    @Override
    public DataWrapperBean<com.mt.mtstar.domain.scaleproxy.Scale> convertToProxy(Scale scale,
            Set<String> fields) {
        com.mt.mtstar.domain.scaleproxy.Scale device = new com.mt.mtstar.domain.scaleproxy.Scale();
        device.setDeviceID(scale.getId());
        device.setDeviceName(scale.getScaleName());
        // A scale without a type sends a null device type.
        device.setDeviceType(scale.getScaleType() == null ? null : scale.getScaleType().getId());
        device.setDeviceNo(scale.getScaleNo());
        device.setIP(scale.getScaleIp());
        device.setPort(scale.getScalePort());
        // The file name follows the scale id: id "s1" gives "Commands_s1.xml".
        device.setDataFile("Commands_" + scale.getId() + ".xml");
        // The Commands list starts empty.
        device.setCommands(new com.mt.mtstar.domain.scaleproxy.Scale.Commands());
        return new DataWrapperBean<>(device);
    }

    /** A converted scale is enabled and not deleted, which the update fields carry too. */
    @Override
    public EntityWrapperBean<Scale> convertFromProxy(com.mt.mtstar.domain.scaleproxy.Scale device) {
        Scale scale = new Scale();
        EntityWrapperBean<Scale> w = wrap(scale);
        // The id is set but not put, so it never appears among the update fields.
        scale.setId(device.getDeviceID());
        scale.setScaleName(device.getDeviceName());
        put(w, "scaleName", scale.getScaleName());
        // Without a device type, the scale type stays unset and is not among the update fields.
        if (device.getDeviceType() != null) {
            ScaleType type = new ScaleType();
            type.setId(device.getDeviceType());
            scale.setScaleType(type);
            put(w, "scaleType", type);
        }
        scale.setScaleNo(device.getDeviceNo());
        put(w, "scaleNo", scale.getScaleNo());
        scale.setScaleIp(device.getIP());
        put(w, "scaleIp", scale.getScaleIp());
        scale.setScalePort(device.getPort());
        put(w, "scalePort", scale.getScalePort());
        scale.setIsEnabled(OnOffEnum.ON.value());
        put(w, "isEnabled", scale.getIsEnabled());
        scale.setDeleteFlag(OnOffEnum.OFF.value());
        put(w, "deleteFlag", scale.getDeleteFlag());
        return w;
    }
}
