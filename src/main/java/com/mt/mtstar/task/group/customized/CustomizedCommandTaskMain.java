package com.mt.mtstar.task.group.customized;

/**
 * Main class of the child JVM that CustomizedCommandSubTask starts: runs the executable named by
 * args[0], passes its output through, then prints and exits with its exit code.
 */
public class CustomizedCommandTaskMain {
    public static void main(String[] args) throws Exception {
        // args[0] is taken as one program path and is not split on spaces. If no argument is
        // given, this throws.
        int exitCode = new ProcessBuilder(args[0]).inheritIO().start().waitFor();
        System.out.println("Exit code: " + exitCode);
        // The child's exit code becomes this JVM's exit code, so the process that started it can
        // read it.
        System.exit(exitCode);
    }
}
