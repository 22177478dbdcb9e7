/*
 * One command for a scale, held as three plain read/write properties: the control action to apply,
 * the command text, and the data file the command works on.
 */
package com.mt.mtstar.domain.scaleproxy;

public class Command {
    private ControlTypeEnums control;
    private String commandText;
    private String dataFile;

    public ControlTypeEnums getControl() { return control; }
    public void setControl(ControlTypeEnums control) { this.control = control; }
    public String getCommandText() { return commandText; }
    public void setCommandText(String commandText) { this.commandText = commandText; }
    public String getDataFile() { return dataFile; }
    public void setDataFile(String dataFile) { this.dataFile = dataFile; }
}
