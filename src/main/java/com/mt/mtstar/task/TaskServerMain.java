package com.mt.mtstar.task;

import com.mt.mtstar.domain.jms.DatabaseOperateBean;
import com.mt.mtstar.task.backup.DatabaseManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Starts the task server: a pending database restore first, then the Spring context, then the
 * task server itself. Exits with 1 when the start fails.
 */
public class TaskServerMain {
    private static final Logger logger = LoggerFactory.getLogger(TaskServerMain.class);

    public static void main(String[] args) {
        // The restore runs before the Spring context is built, so no bean is created until it is
        // done.
        DatabaseOperateBean restored = DatabaseManager.tryRestore();
        ClassPathXmlApplicationContext context =
                new ClassPathXmlApplicationContext("applicationContext.xml");
        context.registerShutdownHook();
        TaskServer taskServer = context.getBean(TaskServer.class);
        // null means no restore was pending. The task server then keeps the state the context gave
        // it.
        if (restored != null) {
            taskServer.setDatabaseOperateBean(restored);
        }
        if (!taskServer.start()) {
            logger.error("Task server failed to start.");
            // The context is closed before exit so its beans shut down. Exit code 1 reports the
            // failed start.
            context.close();
            System.exit(1);
        }
    }
}
