/*
 * Repeats a command's control, text and data file, and adds the outcome: a total, succeeded and
 * failed counts, an extra message, and a Data payload for any records the command returns.
 */
package com.mt.mtstar.domain.scaleproxy;

public class CommandResult {
    private ControlTypeEnums control;
    private String commandText;
    private String dataFile;
    /**
     * The counts are primitive ints, so a count that was never set reads 0, the same as a reported
     * zero.
     */
    private int total;
    private int succeeded;
    private int failed;
    private String otherMessage;
    private Data data;

    public ControlTypeEnums getControl() { return control; }
    public void setControl(ControlTypeEnums control) { this.control = control; }
    public String getCommandText() { return commandText; }
    public void setCommandText(String commandText) { this.commandText = commandText; }
    public String getDataFile() { return dataFile; }
    public void setDataFile(String dataFile) { this.dataFile = dataFile; }
    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }
    public int getSucceeded() { return succeeded; }
    public void setSucceeded(int succeeded) { this.succeeded = succeeded; }
    public int getFailed() { return failed; }
    public String getOtherMessage() { return otherMessage; }
    public Data getData() { return data; }
    public void setData(Data data) { this.data = data; }
}
