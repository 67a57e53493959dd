/*
 * Stand-in launcher for the platform's RocketMQ servers: runs the real RocketMQ 5.0.0 name server
 * and broker in one JVM (127.0.0.1, ports <namesrv> and 10911, store in a temporary folder). The
 * JVM needs the root pom's ${add-opens}. Run: mvn -B -q -f stubs/rocketmq/pom.xml spring-boot:run
 */
package com.dortera.yst.stubs.rocketmq;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import org.apache.rocketmq.broker.BrokerController;
import org.apache.rocketmq.common.BrokerConfig;
import org.apache.rocketmq.common.MQVersion;
import org.apache.rocketmq.common.UtilAll;
import org.apache.rocketmq.common.constant.LoggerName;
import org.apache.rocketmq.common.constant.PermName;
import org.apache.rocketmq.common.namesrv.NamesrvConfig;
import org.apache.rocketmq.common.protocol.RequestCode;
import org.apache.rocketmq.common.protocol.ResponseCode;
import org.apache.rocketmq.common.protocol.header.CreateTopicRequestHeader;
import org.apache.rocketmq.common.protocol.header.namesrv.GetRouteInfoRequestHeader;
import org.apache.rocketmq.common.topic.TopicValidator;
import org.apache.rocketmq.namesrv.NamesrvController;
import org.apache.rocketmq.remoting.CommandCustomHeader;
import org.apache.rocketmq.remoting.netty.NettyClientConfig;
import org.apache.rocketmq.remoting.netty.NettyRemotingClient;
import org.apache.rocketmq.remoting.netty.NettyServerConfig;
import org.apache.rocketmq.remoting.netty.TlsSystemConfig;
import org.apache.rocketmq.remoting.protocol.RemotingCommand;
import org.apache.rocketmq.store.config.MessageStoreConfig;
import org.slf4j.LoggerFactory;

public final class RocketMqStub {

    private static final String HOST = "127.0.0.1";
    private static final int BROKER_PORT = 10911;
    private static final String BROKER = HOST + ":" + BROKER_PORT;
    private static Handle running;

    static {
        // set by the stock start scripts: without it the name server ignores the broker's topics
        System.setProperty(RemotingCommand.REMOTING_VERSION_KEY, Integer.toString(MQVersion.CURRENT_VERSION));
        // plain TCP; the default builds an SSL context per server that nothing uses
        System.setProperty(TlsSystemConfig.TLS_SERVER_MODE, "disabled");
    }

    /**
     * Starts the name server on 127.0.0.1:namesrvPort and the broker; returns the pair this JVM
     * already runs, or a handle reusing the name server that answers on the port.
     */
    public static synchronized Handle start(int namesrvPort) {
        if (running != null) {
            return running;
        }
        Handle h = new Handle(HOST + ":" + namesrvPort);
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(HOST, namesrvPort), 500);
            return h; // another process runs the stand-in
        } catch (IOException free) {
            // start our own
        }
        try {
            h.store = Files.createTempDirectory("rocketmq-stub-");
            Runtime.getRuntime().addShutdownHook(new Thread(h::shutdown));
            logLevel(Level.WARN);
            h.launch(namesrvPort);
            // ready once the template topic for creation on first send is routed
            waitFor(() -> h.hasRoute(TopicValidator.AUTO_CREATE_TOPIC_KEY_TOPIC));
        } catch (Exception e) {
            h.shutdown();
            throw new IllegalStateException("RocketMQ stub did not start", e);
        }
        return running = h;
    }

    public static void main(String[] args) throws InterruptedException {
        Handle mq = start(9876);
        System.out.println("RocketMQ stub ready: namesrv=" + mq.getNamesrvAddr() + " broker=" + BROKER);
        Thread.currentThread().join();
    }

    /** Servers run by this JVM, or reused from another process (store == null). */
    public static final class Handle {
        private final String namesrvAddr;
        private Path store;
        private NamesrvController namesrv;
        private BrokerController broker;

        private Handle(String namesrvAddr) {
            this.namesrvAddr = namesrvAddr;
        }

        public String getNamesrvAddr() {
            return namesrvAddr;
        }

        /** Creates the topic and waits for its route, so a subscriber gets routes at once. */
        public void createTopic(String topic) {
            CreateTopicRequestHeader h = new CreateTopicRequestHeader();
            h.setTopic(topic);
            h.setDefaultTopic(TopicValidator.AUTO_CREATE_TOPIC_KEY_TOPIC);
            h.setReadQueueNums(4);
            h.setWriteQueueNums(4);
            h.setPerm(PermName.PERM_READ | PermName.PERM_WRITE);
            h.setTopicFilterType("SINGLE_TAG");
            h.setOrder(false);
            waitFor(() -> call(BROKER, RequestCode.UPDATE_AND_CREATE_TOPIC, h)); // a reused one may be starting
            waitFor(() -> hasRoute(topic));
        }

        /** Stops the servers and deletes the store; does nothing when reused. */
        public void shutdown() {
            synchronized (RocketMqStub.class) {
                if (store == null) {
                    return;
                }
                logLevel(Level.OFF); // the servers complain about interrupted threads while stopping
                if (broker != null) {
                    broker.shutdown();
                }
                if (namesrv != null) {
                    namesrv.shutdown();
                }
                UtilAll.deleteFile(store.toFile());
                store = null;
                running = null;
            }
        }

        private void launch(int namesrvPort) throws Exception {
            namesrv = new NamesrvController(new NamesrvConfig(), server(namesrvPort), new NettyClientConfig());
            namesrv.initialize();
            namesrv.start();
            // its client points at the machine's outside address: connect warnings every 3 s
            namesrv.getRemotingClient().updateNameServerAddressList(List.of(namesrvAddr));

            BrokerConfig bc = new BrokerConfig();
            bc.setBrokerIP1(HOST);
            bc.setNamesrvAddr(namesrvAddr);
            bc.setListenPort(BROKER_PORT);
            bc.setAutoCreateTopicEnable(true);
            MessageStoreConfig sc = new MessageStoreConfig();
            sc.setStorePathRootDir(store.toString());
            // small files; writes refused only once the disk is over 90 % full (the most it allows)
            sc.setMappedFileSizeCommitLog(32 * 1024 * 1024);
            sc.setMappedFileSizeConsumeQueue(30_000 * 20);
            sc.setMapperFileSizeBatchConsumeQueue(30_000 * 46);
            sc.setMappedFileSizeTimerLog(8 * 1024 * 1024);
            sc.setMaxHashSlotNum(50_000);
            sc.setMaxIndexNum(200_000);
            sc.setDiskMaxUsedSpaceRatio(95);
            sc.setDiskSpaceWarningLevelRatio(90);
            sc.setDiskSpaceCleanForciblyRatio(85);
            broker = new BrokerController(bc, server(BROKER_PORT), new NettyClientConfig(), sc);
            if (!broker.initialize()) {
                throw new IllegalStateException("broker did not initialize");
            }
            broker.start();
        }

        private boolean hasRoute(String topic) {
            GetRouteInfoRequestHeader h = new GetRouteInfoRequestHeader();
            h.setTopic(topic);
            return call(namesrvAddr, RequestCode.GET_ROUTEINFO_BY_TOPIC, h);
        }
    }

    private static NettyServerConfig server(int port) {
        NettyServerConfig c = new NettyServerConfig();
        c.setBindAddress(HOST);
        c.setListenPort(port);
        return c;
    }

    /** One request over a short-lived client; true if it succeeded. */
    private static boolean call(String addr, int code, CommandCustomHeader header) {
        NettyRemotingClient client = new NettyRemotingClient(new NettyClientConfig());
        client.start();
        try {
            return client.invokeSync(addr, RemotingCommand.createRequestCommand(code, header), 3_000)
                    .getCode() == ResponseCode.SUCCESS;
        } catch (Exception e) {
            return false;
        } finally {
            client.shutdown();
        }
    }

    /** Polls for up to a minute. */
    private static void waitFor(BooleanSupplier done) {
        try {
            for (long end = System.currentTimeMillis() + 60_000; !done.getAsBoolean(); Thread.sleep(100)) {
                if (System.currentTimeMillis() > end) {
                    throw new IllegalStateException("RocketMQ stub: timed out");
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /** RocketMQ and netty loggers; logback without a configuration prints all at DEBUG. */
    private static void logLevel(Level level) {
        if (LoggerFactory.getILoggerFactory() instanceof LoggerContext) {
            LoggerContext ctx = (LoggerContext) LoggerFactory.getILoggerFactory();
            ctx.getLogger("io.netty").setLevel(level);
            ctx.getLogger("RocketmqRemoting").setLevel(level);
            for (var f : LoggerName.class.getFields()) {
                try {
                    ctx.getLogger((String) f.get(null)).setLevel(level);
                } catch (IllegalAccessException notHere) {
                    // public constants
                }
            }
        }
    }
}
