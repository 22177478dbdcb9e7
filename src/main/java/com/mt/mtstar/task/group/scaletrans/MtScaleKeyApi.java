package com.mt.mtstar.task.group.scaletrans;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.WString;

/**
 * Native scale middleware (library "mtscalekey"). Returned pointers are wide strings owned by the
 * library and must be released with {@link #Free}. INSTANCE is created on first use only.
 */
public interface MtScaleKeyApi extends Library {
    /**
     * Native.load runs on the first use of INSTANCE and throws there if the library is missing.
     */
    MtScaleKeyApi INSTANCE = Native.load("mtscalekey", MtScaleKeyApi.class);

    /** Starts the task read from the input file; returns 1 when accepted. */
    byte ExecuteTaskInFileW(WString taskId, WString inputFile, WString outputFile, byte flag);

    /** Runs the task XML and returns the MTTaskResult XML. */
    Pointer ExecuteTaskInStringW(WString taskId, WString taskXml, byte flag);

    /** Returns the MTTaskResults XML for the task ids of the query task. */
    Pointer QueryTaskW(WString queryTaskXml);

    /** Returns the middleware status as MTTaskResult XML. */
    Pointer QueryStatusW(WString statusTaskXml);

    /** Applies the settings of the task XML and returns the MTTaskResult XML. */
    Pointer SetParamsInStringW(WString paramTaskXml);

    /** Stops the middleware process; returns 0 on failure. */
    byte CloseProcess();

    /**
     * Call this exactly once for each pointer returned above, after its wide string has been read.
     * The pointer must not be read after Free.
     */
    void Free(Pointer p);
}
