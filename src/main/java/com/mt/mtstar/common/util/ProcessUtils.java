package com.mt.mtstar.common.util;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Runs external commands. */
public final class ProcessUtils {
    private static final Logger logger = LoggerFactory.getLogger(ProcessUtils.class);

    private ProcessUtils() {}

    /**
     * Runs a command in a working directory (null: the current one) with extra environment
     * variables (may be null), waiting at most timeoutSeconds. Returns the exit code, or -1 when the
     * command could not run or did not end in time (it is then killed). Output is discarded.
     */
    public static int runCommand(File workDir, Map<String, String> env, int timeoutSeconds,
            String[] command) {
        // Output is merged and discarded, so the child never blocks on a full pipe that nobody
        // reads.
        ProcessBuilder builder = new ProcessBuilder(command).directory(workDir)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
        if (env != null) {
            // These are added on top of the inherited environment; same-named variables are
            // overwritten.
            builder.environment().putAll(env);
        }
        try {
            Process process = builder.start();
            if (process.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
                return process.exitValue();
            }
            process.destroyForcibly();
            logger.warn("Command timed out: {}", String.join(" ", command));
        } catch (Exception e) {
            logger.error("Failed to run command: " + String.join(" ", command), e);
            if (e instanceof InterruptedException) {
                // Restores the interrupt flag that waitFor cleared, so the calling thread still
                // sees the interrupt.
                Thread.currentThread().interrupt();
            }
        }
        return -1;
    }

    /**
     * Text as the batch file shell reads it back unchanged: its special characters escaped with a
     * caret, a percent sign doubled.
     */
    public static String escapeForBatch(String text) {
        // The regex also escapes a caret itself, and the percent step is separate, so "a&b 50%"
        // gives "a^&b 50%%".
        return text.replaceAll("[\\^&|<>()\"]", "^$0").replace("%", "%%");
    }
}
