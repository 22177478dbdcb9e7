package com.mt.mtstar.domain.business;

/** A file on the server to send to scales (the "entity" of the file transmitters). */
public class ScaleFile {
    /**
     * Both fields are final, so path and learning mode are fixed once the file is created.
     */
    private final String path;
    private final boolean learningMode;

    public ScaleFile(String path, boolean learningMode) {
        this.path = path;
        this.learningMode = learningMode;
    }

    public String getPath() {
        return path;
    }

    public boolean isLearningMode() {
        return learningMode;
    }
}
