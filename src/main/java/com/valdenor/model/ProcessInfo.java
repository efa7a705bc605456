/*
 * Mutable holder of a process name and its size, both kept as strings; each field stays null until
 * its setter runs.
 */
package com.valdenor.model;

public class ProcessInfo {
    String processname;
    String size;

    public String getProcessname() {
        return processname;
    }

    public void setProcessname(String processname) {
        this.processname = processname;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
