package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.business.ScaleFile;
import com.mt.mtstar.domain.scaleproxy.File;

import java.util.Locale;
import java.util.Set;

/**
 * Local file to send to a scale. The name is the local path the middleware reads; the type is
 * "LearningMaterial" in learning mode, otherwise the upper-case extension ("Unknown" without one).
 */
public class FileConverter extends AbstractConverter<ScaleFile, File> {

    @Override
    public DataWrapperBean<File> convertToProxy(ScaleFile scaleFile, Set<String> fields) {
        File file = new File();
        String path = scaleFile.getPath();
        file.setName(path);
        // With a null path, dot is -1, so the type becomes "Unknown" without ever dereferencing
        // the path.
        int dot = path == null ? -1 : path.lastIndexOf('.');
        if (scaleFile.isLearningMode()) {
            file.setFileType("LearningMaterial");
        } else if (dot < 0 || dot < Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'))) {
            file.setFileType("Unknown");
        } else {
            // For example, "logo.png" gives "PNG", and a path ending in a dot gives an empty type.
            file.setFileType(path.substring(dot + 1).toUpperCase(Locale.ENGLISH));
        }
        return new DataWrapperBean<>(file);
    }
}
