/*
 * A record holding only an int ID, which reads 0 when it is unset.
 */
package com.mt.mtstar.domain.scaleproxy;

public class HeadingFoot {
    private int id;

    public int getID() { return id; }
    public void setID(int id) { this.id = id; }
}
