package com.mt.mtstar.task;

import static org.junit.jupiter.api.Assertions.fail;

import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.constant.TaskExecModeEnum;
import com.mt.mtstar.common.constant.TaskStatusEnum;
import com.mt.mtstar.common.constant.TaskTriggerTypeEnum;
import com.mt.mtstar.common.constant.TaskTypeEnum;
import com.mt.mtstar.domain.entity.Task;
import com.mt.mtstar.domain.entity.TaskExec;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.service.task.TaskExecService;
import com.mt.mtstar.service.task.TaskService;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Supplier;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.sql.DataSource;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.BeforeAll;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jms.core.JmsTemplate;

/**
 * Starts the task server once per test run, as TaskServerMain does, against the local PostgreSQL
 * and the embedded broker, and drives it the way the web console does: over JMS.
 */
public abstract class TaskServerTestBase {
    protected static ClassPathXmlApplicationContext context;
    protected static JdbcTemplate jdbc;

    @BeforeAll
    static synchronized void startServer() {
        // One context for every test class in the JVM. The synchronized null check starts it only
        // once, and it is never closed.
        if (context == null) {
            context = new ClassPathXmlApplicationContext("applicationContext.xml");
            jdbc = new JdbcTemplate(context.getBean(DataSource.class));
            // A failed start fails every test class that extends this base.
            if (!context.getBean(TaskServer.class).start()) {
                throw new IllegalStateException("The task server did not start.");
            }
            // The console user that runNow names.
            jdbc.update("INSERT INTO t_user (id, login_name) VALUES ('test', 'test') ON CONFLICT DO NOTHING");
        }
    }

    protected static <T> T bean(Class<T> type) {
        return context.getBean(type);
    }

    /** Sends a text message to the listener queue mtstar.&lt;name&gt;. */
    protected static void send(String name, String text) {
        bean(JmsTemplate.class).send("mtstar." + name, s -> s.createTextMessage(text));
    }

    /** Collects the texts the server sends to the topic mtstar.&lt;name&gt; from now on. */
    protected static BlockingQueue<String> listen(String name) throws Exception {
        BlockingQueue<String> texts = new LinkedBlockingQueue<>();
        // The connection is never closed, so the listener lives for the rest of the run. Only
        // messages sent after start() are collected.
        Connection connection = context.getBean("jmsConnectionFactory", ConnectionFactory.class).createConnection();
        Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        session.createConsumer(session.createTopic("mtstar." + name)).setMessageListener(m -> {
            try {
                texts.add(((TextMessage) m).getText());
            } catch (Exception e) {
                // Thrown on the JMS delivery thread, so it does not fail the test directly.
                throw new IllegalStateException(e);
            }
        });
        connection.start();
        return texts;
    }

    /** Waits up to the given seconds for a non-null, non-false value. */
    protected static <T> T await(Supplier<T> value, int seconds) throws InterruptedException {
        // Example: 10 seconds gives an end 10000 ms away and about 50 checks 200 ms apart. The
        // value is checked at least once even with 0 seconds.
        long end = System.currentTimeMillis() + seconds * 1000L;
        do {
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(200);
        } while (System.currentTimeMillis() < end);
        fail("Timed out after " + seconds + " s.");
        // fail throws; the return is there only so the method compiles.
        return null;
    }

    /** Saves an enabled, scheduled, run-on-request group task of these subtasks (SubTaskDto JSON). */
    protected static Task groupTask(String subTasksJson) {
        Task t = new Task();
        // A random id keeps test tasks apart across runs.
        t.setId(UUID.randomUUID().toString());
        t.setTaskType(TaskTypeEnum.GROUP_TASK.value());
        t.setTaskName("test task");
        t.setSubTasks(subTasksJson);
        t.setIsEnabled(OnOffEnum.ON.value());
        t.setIsScheduled(OnOffEnum.ON.value());
        t.setIsSystem(OnOffEnum.OFF.value());
        t.setIsFinished(OnOffEnum.OFF.value());
        t.setDeleteFlag(OnOffEnum.OFF.value());
        t.setCanRetry(OnOffEnum.OFF.value());
        t.setExecMode(TaskExecModeEnum.IMMEDIATE.value());
        t.setTriggerType(TaskTriggerTypeEnum.ONCE.value());
        t.setExecCount(0);
        t.setmDatetime(new Date());
        bean(TaskService.class).create(t);
        return t;
    }

    /** Asks for a run-now of the group task, as the console's RUN_NOW operation does. */
    protected static void runNow(String taskId) {
        runNow(taskId, "GROUP_TASK");
    }

    protected static void runNow(String taskId, String taskType) {
        // "test" is the user inserted at startup.
        runNow(taskId, taskType, "test");
    }

    /** Asks for a run-now as the user (id) creator. */
    protected static void runNow(String taskId, String taskType, String creator) {
        // The values go into the JSON unescaped, so they must hold no quote or backslash.
        send("TaskOperated", "{\"operation\":\"RUN_NOW\",\"taskList\":[{\"id\":\"" + taskId
                + "\",\"taskType\":\"" + taskType + "\",\"creator\":\"" + creator + "\"}]}");
    }

    /** The trigger of the task on the task scheduler, or null. */
    protected static Trigger trigger(String taskId) {
        try {
            return context.getBean("userTaskScheduler", Scheduler.class)
                    .getTrigger(new TriggerKey(taskId, "task"));
        } catch (SchedulerException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static String time(long millis) {
        // Formats in the JVM's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    protected static int freePort() throws Exception {
        // The socket is closed before returning, so the port was free only when it was chosen.
        try (ServerSocket s = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    /** Waits for the task's first exec to reach FINISHED and returns it. */
    protected static TaskExec awaitFinished(String taskId, int seconds) throws InterruptedException {
        return await(() -> {
            List<TaskExec> execs = bean(TaskExecService.class).list(
                    new CommonFilter().addExact("task.id", taskId)
                            .addExact("status", TaskStatusEnum.FINISHED.value()), null);
            // Returns the first finished exec in list order; with several, which one comes first
            // is not fixed here.
            return execs.isEmpty() ? null : execs.get(0);
        }, seconds);
    }

    /**
     * A started FTP server on a free loopback port (see {@link #port}); the user, with the password
     * "secret" (none for "anonymous"), may write below home.
     */
    protected static DefaultFtpServer ftpServer(Path home, String userName) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port; read the port actually used with port().
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(userName);
        // The anonymous user gets a null password; every other user gets "secret".
        user.setPassword("anonymous".equals(userName) ? null : "secret");
        user.setHomeDirectory(home.toString());
        // WritePermission with no path covers everything below home.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        DefaultFtpServer server = (DefaultFtpServer) factory.createServer();
        server.start();
        return server;
    }

    protected static int port(DefaultFtpServer server) {
        return server.getListener("default").getPort();
    }
}
