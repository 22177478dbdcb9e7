/*
 * Child-process entry point started by MtImportExportApiProxy. It decodes three or four Base64
 * arguments (component, method, config path and an optional template path) and calls ImportW or
 * ExportW on the matching component's INSTANCE. It then prints the integer result as one Base64
 * line on stdout, which the parent parses as its return value.
 */
package com.mt.mtstar.task.group.importer.api.proxy;

import com.mt.mtstar.task.group.exporter.api.MtExportApi;
import com.mt.mtstar.task.group.importer.api.MTImportCaesarApi;
import com.mt.mtstar.task.group.importer.api.MTImportCaesarConfigApi;
import com.mt.mtstar.task.group.importer.api.MTImportCaesarTransactionApi;
import com.mt.mtstar.task.group.importer.api.MtImportApi;
import com.mt.mtstar.task.group.importer.api.MtImportMainApi;
import com.sun.jna.WString;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

public class MtImportExportMain {

    public static void main(String[] args) {
        // A wrong argument count prints the encoded text Invalid parameters, which the parent
        // cannot parse as a number and so reads as -1.
        if (args == null || args.length > 4 || args.length < 3) {
            try {
                System.out.println(Base64.encodeBase64String("Invalid parameters.".getBytes("UTF-8")));
            } catch (UnsupportedEncodingException e) {

            }
            return;
        }
        try {
            String componentName = new String(Base64.decodeBase64(args[0]), "UTF-8");
            String methodName = new String(Base64.decodeBase64(args[1]), "UTF-8");
            String configFilePath = new String(Base64.decodeBase64(args[2]), "UTF-8");
            // With only three arguments, the component receives an empty string as the template
            // path.
            String templateFilePath = "";
            if (args.length == 4) {
                templateFilePath = new String(Base64.decodeBase64(args[3]), "UTF-8");
            }

            // Stays -1, and is still printed, when the method name matches neither constant.
            int result = -1;

            // Import process
            if (MtImportExportApiProxy.METHOD_NAME_IMPORT.equals(methodName)) {
                MtImportApi instance = null;

                // Components are matched by simple class name, and four names are accepted for
                // import.
                if (MTImportCaesarApi.class.getSimpleName().equals(componentName)) {
                    instance = MTImportCaesarApi.INSTANCE;
                } else if (MTImportCaesarConfigApi.class.getSimpleName().equals(componentName)) {
                    instance = MTImportCaesarConfigApi.INSTANCE;
                } else if (MTImportCaesarTransactionApi.class.getSimpleName().equals(componentName)) {
                    instance = MTImportCaesarTransactionApi.INSTANCE;
                } else if (MtImportMainApi.class.getSimpleName().equals(componentName)) {
                    instance = MtImportMainApi.INSTANCE;
                }
                // If no name matched, instance is still null here and this call throws, so the
                // catch below prints a message instead of a number.
                result = instance.ImportW(new WString(configFilePath), new WString(templateFilePath));

            } else if (MtImportExportApiProxy.METHOD_NAME_EXPORT.equals(methodName)) {

                // Export process
                MtExportApi instance = null;

                // Export checks only three of the import components; MTImportCaesarTransactionApi
                // is not among them.
                if (MTImportCaesarApi.class.getSimpleName().equals(componentName)) {
                    instance = MTImportCaesarApi.INSTANCE;
                } else if (MTImportCaesarConfigApi.class.getSimpleName().equals(componentName)) {
                    instance = MTImportCaesarConfigApi.INSTANCE;
                } else if (MtImportMainApi.class.getSimpleName().equals(componentName)) {
                    instance = MtImportMainApi.INSTANCE;
                }
                result = instance.ExportW(new WString(configFilePath), new WString(templateFilePath));
            }

            // A result of 0 is printed as MA==, which the parent decodes back to 0.
            String resultText = Base64.encodeBase64String((result + "").getBytes("UTF-8"));
            System.out.println(resultText);

        } catch (Throwable t) {
            try {
                // A throwable with a null message prints "null", which the parent cannot parse
                // either, so it still reads -1.
                System.out.println(Base64.encodeBase64String(String.valueOf(t.getMessage()).getBytes("UTF-8")));
            } catch (UnsupportedEncodingException e) {

            }
        }
    }
}
