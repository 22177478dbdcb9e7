package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.common.constant.TransTypeEnum;
import com.mt.mtstar.domain.scaleproxy.Command;
import com.mt.mtstar.domain.scaleproxy.ControlTypeEnums;

import org.springframework.stereotype.Component;

/**
 * Builds the command a scale runs. The command text is the record class's simple name (the
 * {@code DataTypeEnum.scaleKeyType()} vocabulary, e.g. "Item"); the data file name is unique per
 * control, record class and scale (or store, for a file shared by the store's scales).
 */
@Component
public class CommandConverter {

    /**
     * SEND gives UPDATE; DELETE gives CLEAR when clearing, DELETE_RANGE for a from-to range, else
     * DELETE; RETRIEVE gives READ for a specified (or ranged) read, else READ_ALL. The resource
     * name, scale address and number are not part of the command.
     */
    public Command convert(Class<?> dataClass, String dataTypeResourceName, TransTypeEnum transType,
            boolean isClear, boolean isRangeOrSpecified, String scaleId, String scaleIp, Integer scaleNo,
            Integer storeNo) {
        ControlTypeEnums control;
        if (transType == TransTypeEnum.DELETE) {
            // Clearing takes precedence over a range: a clearing delete is CLEAR even when it is
            // ranged.
            control = isClear ? ControlTypeEnums.CLEAR
                    : isRangeOrSpecified ? ControlTypeEnums.DELETE_RANGE : ControlTypeEnums.DELETE;
        } else if (transType == TransTypeEnum.RETRIEVE) {
            control = isRangeOrSpecified ? ControlTypeEnums.READ : ControlTypeEnums.READ_ALL;
        } else {
            control = ControlTypeEnums.UPDATE;
        }
        // When the class is null, the resource name is used for both the command text and the data
        // file.
        String text = dataClass != null ? dataClass.getSimpleName() : dataTypeResourceName;
        Command command = new Command();
        command.setControl(control);
        command.setCommandText(text);
        // For example, UPDATE_Item_S1.xml, or UPDATE_Item_store3.xml when there is no scale id. If
        // both scaleId and storeNo are null, the name ends in "storenull.xml".
        command.setDataFile(control.name() + "_" + text + "_"
                + (scaleId != null ? scaleId : "store" + storeNo) + ".xml");
        return command;
    }
}
