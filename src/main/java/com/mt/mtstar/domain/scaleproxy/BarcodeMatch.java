/*
 * Holds one int barcode id, exposed only through a setter.
 */
package com.mt.mtstar.domain.scaleproxy;

public class BarcodeMatch {
    private int barcodeID;

    public void setBarcodeID(int barcodeID) { this.barcodeID = barcodeID; }
}
