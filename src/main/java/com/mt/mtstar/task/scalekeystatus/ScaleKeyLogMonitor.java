/*
 * Streams trade and retrieve-data log notifications from a local monitor socket and forwards each
 * one as a JMS message. startMonitor takes the port from the ScaleKey config entries and sends one
 * MonitorMessage that asks for both senders. It then keeps reading the socket, cuts the text at
 * each closing MonitorMessage tag, unmarshals each piece and sends it on. The isRunning
 * test-and-set lets only one loop run at a time. shouldMonitor sets the shouldStop flag, which the
 * loop reads after each read.
 */
package com.mt.mtstar.task.scalekeystatus;

import com.mt.mtstar.common.util.DateUtils;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.business.SystemConfigSettings;
import com.mt.mtstar.domain.jms.ScaleKeyConfigBean;
import com.mt.mtstar.domain.jms.ScaleKeyMonitorBean;
import com.mt.mtstar.domain.scaleproxy.message.MonitorMessage;
import com.mt.mtstar.domain.scaleproxy.message.Notify;
import com.mt.mtstar.domain.scaleproxy.message.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.message.Request;
import com.mt.mtstar.service.system.SystemConfigService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.Socket;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Marshaller;
import org.springframework.oxm.Unmarshaller;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class ScaleKeyLogMonitor {

    private static final Logger logger = LoggerFactory.getLogger(ScaleKeyLogMonitor.class);

    /**
     * Sender names sent in the request and matched as substrings of each incoming Notify's sender.
     */
    private static final String RECEIVE_TRADE = "ReceiveTrade";
    private static final String RETRIEVE_DATA = "RetrieveData";

    @Resource
    private SystemConfigService systemConfigService;
    @Resource
    private JmsSender jmsSender;
    @Resource
    private ScaleKeyStatusChecker scaleKeyStatusChecker;
    @Resource(name = "jaxb2MarshallerMessage")
    private Marshaller marshaller;
    @Resource(name = "jaxb2MarshallerMessage")
    private Unmarshaller unmarshaller;

    /**
     * Both flags are volatile because the loop reads them on the async thread while other threads
     * write them.
     */
    private volatile boolean isRunning = false;
    private volatile boolean shouldStop = false;

    /**
     * Sets shouldStop to true, and returns false, only when both the remote data log and the
     * transaction log settings are off. Otherwise it clears shouldStop and returns true, so a
     * later startMonitor loop keeps running.
     */
    public boolean shouldMonitor(){
        shouldStop = !SystemConfigSettings.getInstance().isShowScaleRemoteDataLog() && !SystemConfigSettings.getInstance().isShowTransactionLog();
        if(shouldStop){
            return false;
        }
        return true;
    }

    /**
     * Runs asynchronously when called through the Spring proxy, and returns at once if another
     * call already owns the loop.
     */
    @Async
    public void startMonitor(){
        if(this.isRunning()){
            return;
        }
        logger.warn("Start to monitor scalekey trade and retrieve data log.");

        try{
            // Here the checker's config entries serve only to find the monitor port.
            List<ScaleKeyConfigBean> beanList = scaleKeyStatusChecker.checkStatus();
            int port = getScaleKeyMonitorPort(beanList);

            String ip = "127.0.0.1";

            // The writer flushes automatically and encodes as UTF-8, which matches the UTF-8
            // decoding of the replies below.
            try (Socket socket = new Socket(ip, port);
                 PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
                 InputStream in = socket.getInputStream();) {
                // A single MonitorMessage carries two Requests, one for each sender name.
                ObjectFactory factory = new ObjectFactory();
                MonitorMessage monitorMessage = factory.createMonitorMessage();
                Request request = new Request();
                request.setSender(RECEIVE_TRADE);
                monitorMessage.getRequestList().add(request);
                request = new Request();
                request.setSender(RETRIEVE_DATA);
                monitorMessage.getRequestList().add(request);

                StringWriter writer = new StringWriter();
                marshaller.marshal(monitorMessage, new StreamResult(writer));
                out.write(writer.toString());
                out.flush();
                writer.close();

                // outByte holds the bytes not yet parsed. Each read adds at most 16384 bytes to
                // it.
                ByteArrayOutputStream outByte = new ByteArrayOutputStream();
                byte[] dataBuffer = new byte[16384];
                int size = 0;
                // The loop ends when the peer closes the stream (read returns -1), when shouldStop
                // is seen, or when any exception is thrown.
                while ((size = in.read(dataBuffer)) != -1) {
                    outByte.write(dataBuffer, 0, size);
                    // bytes holds the tail left over from the previous read, followed by the newly
                    // read bytes, and is decoded as a whole.
                    byte[] bytes = outByte.toByteArray();
                    String info = new String(bytes, "UTF-8");
                    // One bean is reused for every message in this read. If a sender matches
                    // neither name, its message type stays as set by the previous message.
                    ScaleKeyMonitorBean bean = new ScaleKeyMonitorBean();
                    // Each message received ends with the closing MonitorMessage tag
                    String flag = "</MonitorMessage>";
                    // The bytes after the last full closing tag (all of them when there is none)
                    // are kept for the next read, so a message split across two reads is whole
                    // there.
                    int used = 0;
                    if (info.contains(flag)) {
                        // Only the text up to the last closing tag is split into messages; the
                        // text around each one, such as a newline, is trimmed off.
                        String done = info.substring(0, info.lastIndexOf(flag) + flag.length());
                        // Counted in UTF-8 bytes, not chars, so it can serve as an offset into
                        // bytes even when the text has multi-byte characters.
                        used = done.getBytes("UTF-8").length;
                        // split drops the tag and any trailing empty string. For example,
                        // "A</MonitorMessage>\nB</MonitorMessage>" gives "A" and "\nB", and the
                        // tag is added back below.
                        String[] msgs = done.split(flag);
                        for(String m : msgs){
                            String msgStr = m.trim() + flag;
                            MonitorMessage mm = (MonitorMessage) unmarshaller.unmarshal(new StreamSource(new StringReader(msgStr)));
                            StringBuilder builder = new StringBuilder();
                            // Without a Notify the content stays empty, yet the bean is still
                            // sent.
                            if(mm != null && mm.getNotifyField() != null){
                                Notify no = mm.getNotifyField();
                                if(no.getSender().contains(RETRIEVE_DATA)){
                                    bean.setMessageType(RETRIEVE_DATA);
                                }else if(no.getSender().contains(RECEIVE_TRADE)){
                                    bean.setMessageType(RECEIVE_TRADE);
                                }

                                // The content is the current local time followed by each message,
                                // each with a trailing space. For example: "2000-01-01 10:00:00 m1
                                // m2 ".
                                if(no.getMessages().size() > 0){
                                    builder.append(DateUtils.date2String(new Date(), "yyyy-MM-dd HH:mm:ss")).append(" ");
                                    for(String msg : no.getMessages()){
                                            builder.append(msg).append(" ");
                                    }
                                }
                            }

                            bean.setMessageContent(builder.toString());
                            jmsSender.sendScaleKeyMonitorRetrieve(bean);
                        }
                    }

                    // Checked only after a read returns, so a stop request takes effect only once
                    // more data arrives or the stream ends.
                    if(shouldStop){
                        isRunning = false;
                        break;
                    }

                    Thread.sleep(100);
                    outByte.reset();
                    // Keeps only the unparsed tail. For example, with 100 bytes and used 80, the
                    // last 20 bytes start the next round.
                    outByte.write(bytes, used, bytes.length - used);
                    Arrays.fill(dataBuffer, (byte) 0);
                }
            }
        } catch (Throwable t) {
            logger.error("Exception monitoring scalekey trade and retrieve data log.", t);
        }
        logger.warn("Stop monitoring scalekey trade and retrieve data log.");
        // Cleared on every exit, so a later startMonitor call can start the loop again.
        isRunning = false;
    }

    /**
     * Synchronized test-and-set: it returns true if a loop is already running; otherwise it claims
     * the flag and returns false.
     */
    private synchronized boolean isRunning(){
        if(isRunning){
            return true;
        }
        isRunning = true;
        return false;
    }

    /**
     * Takes the first entry named "MTScaleKey.GeneralSettings.MonitorPort" that has a non-empty
     * value, or else 9899. A non-numeric value throws NumberFormatException, which ends the
     * startMonitor run.
     */
    private int getScaleKeyMonitorPort(List<ScaleKeyConfigBean> beanList){
        int defaultPort = 9899;

        for(ScaleKeyConfigBean bean : beanList){
            if("MTScaleKey.GeneralSettings.MonitorPort".equals(bean.getName())){
                if(!StringUtils.isEmpty(bean.getValue())){
                    return Integer.parseInt(bean.getValue());
                }
            }
        }
        return defaultPort;
    }
}
