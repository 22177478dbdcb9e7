package stubs.console;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Stand-in for the web console: sends a text message to one of the task server's queues, or
 * prints what the task server sends to one of its topics.
 *
 * <pre>
 *   Console send &lt;name&gt; &lt;text&gt;        text to the queue mtstar.&lt;name&gt;
 *   Console listen &lt;name&gt; [seconds]    prints the texts of the topic mtstar.&lt;name&gt;
 * </pre>
 * The broker address is -Djms.url (default tcp://localhost:61616).
 */
public class Console {
    public static void main(String[] args) throws Exception {
        if (args.length < 2 || !("send".equals(args[0]) && args.length == 3 || "listen".equals(args[0]))) {
            System.err.println("usage: Console send <name> <text> | Console listen <name> [seconds]");
            System.exit(2);
        }
        String url = System.getProperty("jms.url", "tcp://localhost:61616");
        Connection connection = new ActiveMQConnectionFactory(url).createConnection();
        try {
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            if ("send".equals(args[0])) {
                session.createProducer(session.createQueue("mtstar." + args[1]))
                        .send(session.createTextMessage(args[2]));
                System.out.println("sent to mtstar." + args[1]);
                return;
            }
            MessageConsumer consumer = session.createConsumer(session.createTopic("mtstar." + args[1]));
            connection.start();
            long end = System.currentTimeMillis() + 1000L * (args.length > 2 ? Long.parseLong(args[2]) : 60);
            for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
                Message m = consumer.receive(left);
                if (m instanceof TextMessage) {
                    System.out.println(((TextMessage) m).getText());
                }
            }
        } finally {
            connection.close();
        }
    }
}
