/*
 * Stand-in launcher for the platform's RocketMQ servers. It runs the real Apache RocketMQ name
 * server and broker (org.apache.rocketmq:rocketmq-namesrv / rocketmq-broker from Maven Central)
 * inside one JVM, for local runs and tests: name server on 127.0.0.1:<port> (9876 by default), one
 * master broker registering with it (127.0.0.1:10911 by default), topics created on first send,
 * message store in a fresh temporary folder that is deleted at shutdown.
 *
 * Start from the command line (blocks until Ctrl-C / SIGTERM; prints one "RocketMQ stub ready:"
 * line, or "RocketMQ stub already running: ..." and exits 0 if one already answers on the port):
 *   mvn -B -q -f stubs/rocketmq/pom.xml spring-boot:run
 *   (other ports: -Dspring-boot.run.arguments=<namesrvPort>,<brokerPort>)
 * Start from a test (the JVM needs the root pom's ${add-opens} flags, surefire already has them):
 *   RocketMqStub.Handle mq = RocketMqStub.start(9876);  ...  mq.shutdown();
 * The RocketMQ loggers are set to WARN when logback is the slf4j binding; -Drocketmq.stub.logLevel=INFO
 * (or DEBUG, ERROR, OFF) changes that. -Drocketmq.stub.storeParent=DIR puts the store folder under
 * DIR instead of java.io.tmpdir.
 */
package com.dortera.yst.stubs.rocketmq;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.rocketmq.broker.BrokerController;
import org.apache.rocketmq.broker.BrokerPathConfigHelper;
import org.apache.rocketmq.common.BrokerConfig;
import org.apache.rocketmq.common.MQVersion;
import org.apache.rocketmq.common.MixAll;
import org.apache.rocketmq.common.TopicConfig;
import org.apache.rocketmq.common.constant.PermName;
import org.apache.rocketmq.common.namesrv.NamesrvConfig;
import org.apache.rocketmq.common.protocol.RequestCode;
import org.apache.rocketmq.common.protocol.ResponseCode;
import org.apache.rocketmq.common.protocol.body.ClusterInfo;
import org.apache.rocketmq.common.protocol.header.CreateTopicRequestHeader;
import org.apache.rocketmq.common.protocol.header.namesrv.GetRouteInfoRequestHeader;
import org.apache.rocketmq.common.protocol.route.BrokerData;
import org.apache.rocketmq.common.protocol.route.TopicRouteData;
import org.apache.rocketmq.common.topic.TopicValidator;
import org.apache.rocketmq.namesrv.NamesrvController;
import org.apache.rocketmq.remoting.netty.NettyClientConfig;
import org.apache.rocketmq.remoting.netty.NettyRemotingClient;
import org.apache.rocketmq.remoting.netty.NettyServerConfig;
import org.apache.rocketmq.remoting.netty.TlsSystemConfig;
import org.apache.rocketmq.remoting.protocol.RemotingCommand;
import org.apache.rocketmq.store.config.MessageStoreConfig;

/**
 * Starts the real RocketMQ name server and broker in the current JVM.
 *
 * <p>{@link #start(int)} is safe to call many times: inside one JVM every call for the same port
 * shares one running pair (each returned handle is a lease; the servers stop when the last lease is
 * shut down, or when the JVM exits), and if another process already serves a RocketMQ name server
 * with a registered broker on the port, the call reuses it and returns a handle whose
 * {@link Handle#shutdown()} does nothing.
 */
public final class RocketMqStub {

    public static final String HOST = "127.0.0.1";
    public static final int DEFAULT_NAMESRV_PORT = 9876;
    public static final int DEFAULT_BROKER_PORT = 10911;
    public static final String CLUSTER_NAME = "DefaultCluster";
    public static final String BROKER_NAME = "broker-a";

    /** Line printed by {@link #main(String[])} once the name server and broker are usable. */
    public static final String READY_PREFIX = "RocketMQ stub ready:";

    private static final long READY_TIMEOUT_MS = 60_000;
    private static final int COMMIT_LOG_FILE_SIZE = 32 * 1024 * 1024;
    /** Each consume queue entry takes 20 bytes: 30,000 entries per file. */
    private static final int CONSUME_QUEUE_FILE_SIZE = 30_000 * 20;

    private static final Map<Integer, Servers> RUNNING = new ConcurrentHashMap<>();

    static {
        // The stock start scripts set this before anything else: without it every remoting command
        // says version 0, and the name server then ignores the topics a broker registers.
        if (System.getProperty(RemotingCommand.REMOTING_VERSION_KEY) == null) {
            System.setProperty(RemotingCommand.REMOTING_VERSION_KEY, Integer.toString(MQVersion.CURRENT_VERSION));
        }
        // Plain TCP only: the default "permissive" mode builds a self-signed SSL context per server
        // (seconds of start time) that no client here uses.
        if (System.getProperty(TlsSystemConfig.TLS_SERVER_MODE) == null) {
            System.setProperty(TlsSystemConfig.TLS_SERVER_MODE, "disabled");
        }
    }

    private RocketMqStub() {
    }

    /** Starts (or joins) a name server on 127.0.0.1:{@code namesrvPort} with a broker on 10911 or the next free ports. */
    public static Handle start(int namesrvPort) {
        return start(namesrvPort, DEFAULT_BROKER_PORT);
    }

    /**
     * Starts (or joins) a name server on 127.0.0.1:{@code namesrvPort} and one broker registering
     * with it. The broker listens on {@code brokerPort} if that port, {@code brokerPort - 2} (its
     * fast channel) and {@code brokerPort + 1} (its HA port) are free, otherwise on the next free
     * such triple.
     *
     * @throws IllegalStateException if the port is taken by something that is not a RocketMQ name
     *         server, or if the servers do not come up in time
     */
    public static synchronized Handle start(int namesrvPort, int brokerPort) {
        Servers own = RUNNING.get(namesrvPort);
        if (own != null && !own.stopped.get()) {
            own.leases++;
            return new Handle(own, null);
        }
        if (!isFree(namesrvPort)) {
            Existing existing = probe(namesrvPort, READY_TIMEOUT_MS);
            if (existing == null) {
                throw new IllegalStateException("Port " + HOST + ":" + namesrvPort
                        + " is in use by something that is not a RocketMQ name server");
            }
            if (existing.brokers.isEmpty()) {
                throw new IllegalStateException("A RocketMQ name server already runs on " + HOST + ":"
                        + namesrvPort + " but no broker has registered with it");
            }
            return new Handle(null, existing);
        }
        Servers servers = Servers.launch(namesrvPort, brokerPort);
        servers.leases = 1;
        RUNNING.put(namesrvPort, servers);
        return new Handle(servers, null);
    }

    /**
     * Starts the name server (port from the first argument, or {@code -Drocketmq.stub.port}, or
     * 9876) and the broker, prints one ready line and blocks until the JVM is stopped. If a RocketMQ
     * name server with a broker already answers on the port, it says so and exits with status 0
     * without starting anything; if the port is taken by something else it exits with status 1.
     */
    public static void main(String[] args) throws InterruptedException {
        // "9876 10911", "9876,10911" (how spring-boot.run.arguments passes them) or nothing.
        String[] words = String.join(" ", args).trim().split("[,\\s]+");
        int port = !words[0].isEmpty() ? Integer.parseInt(words[0])
                : Integer.getInteger("rocketmq.stub.port", DEFAULT_NAMESRV_PORT);
        int brokerPort = words.length > 1 ? Integer.parseInt(words[1])
                : Integer.getInteger("rocketmq.stub.brokerPort", DEFAULT_BROKER_PORT);
        quietLogs(true);
        if (!isFree(port)) {
            Existing existing = probe(port, READY_TIMEOUT_MS);
            if (existing != null && !existing.brokers.isEmpty()) {
                System.out.println("RocketMQ stub already running: a name server on " + HOST + ":" + port
                        + " answers with broker(s) " + existing.brokers + "; not starting a second one.");
                System.out.flush();
                System.exit(0);
            }
            System.err.println("RocketMQ stub NOT started: port " + HOST + ":" + port + " is already in use by "
                    + (existing != null ? "a RocketMQ name server without a registered broker"
                            : "something that is not a RocketMQ name server") + ".");
            System.err.flush();
            System.exit(1);
        }
        long t0 = System.nanoTime();
        Handle handle;
        try {
            handle = start(port, brokerPort);
        } catch (RuntimeException e) {
            System.err.println("RocketMQ stub NOT started: " + e);
            e.printStackTrace();
            System.exit(1);
            return;
        }
        long ms = (System.nanoTime() - t0) / 1_000_000;
        System.out.println(READY_PREFIX + " namesrv=" + handle.getNamesrvAddr() + " broker="
                + handle.getBrokerAddr() + " cluster=" + CLUSTER_NAME + " store=" + handle.getStoreDir()
                + " (" + ms + " ms)");
        System.out.flush();
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- handle

    /** A lease on a running name server and broker. */
    public static final class Handle implements AutoCloseable {
        private final Servers servers;
        private final Existing existing;
        private final AtomicBoolean released = new AtomicBoolean();

        private Handle(Servers servers, Existing existing) {
            this.servers = servers;
            this.existing = existing;
        }

        /** "127.0.0.1:9876", the value for rocketmq.name-server. */
        public String getNamesrvAddr() {
            return servers != null ? servers.namesrvAddr : existing.namesrvAddr;
        }

        /** Address of the (first) broker, e.g. "127.0.0.1:10911". */
        public String getBrokerAddr() {
            return servers != null ? servers.brokerAddr : existing.brokers.iterator().next();
        }

        /** Store folder of the broker this JVM runs, or null when an outside one is reused. */
        public Path getStoreDir() {
            return servers != null ? servers.storeDir : null;
        }

        /** True when this handle reuses servers run by another process (shutdown does nothing then). */
        public boolean isReused() {
            return servers == null;
        }

        /**
         * Creates (or updates) a topic with {@code queues} read and write queues on the broker and
         * waits until the name server knows its route. Not needed for sending (topics are created
         * on first send) but lets a consumer subscribe before the first message.
         */
        public void createTopic(String topic, int queues) {
            createTopicOn(getNamesrvAddr(), getBrokerAddr(), topic, queues);
        }

        public void createTopic(String topic) {
            createTopic(topic, 4);
        }

        /** Releases this lease; the servers stop when the last lease of this JVM is released. Idempotent. */
        public void shutdown() {
            if (servers == null || !released.compareAndSet(false, true)) {
                return;
            }
            synchronized (RocketMqStub.class) {
                servers.leases--;
                if (servers.leases > 0) {
                    return;
                }
                RUNNING.remove(servers.namesrvPort, servers);
            }
            servers.stop();
        }

        @Override
        public void close() {
            shutdown();
        }

        @Override
        public String toString() {
            return "RocketMqStub[namesrv=" + getNamesrvAddr() + ", broker=" + getBrokerAddr()
                    + (isReused() ? ", reused" : ", store=" + getStoreDir()) + "]";
        }
    }

    // ---------------------------------------------------------------- servers of this JVM

    private static final class Servers {
        final int namesrvPort;
        final String namesrvAddr;
        final Path storeDir;
        final AtomicBoolean stopped = new AtomicBoolean();
        String brokerAddr;
        NamesrvController namesrv;
        BrokerController broker;
        Thread hook;
        int leases;

        private Servers(int namesrvPort, Path storeDir) {
            this.namesrvPort = namesrvPort;
            this.namesrvAddr = HOST + ":" + namesrvPort;
            this.storeDir = storeDir;
        }

        static Servers launch(int namesrvPort, int preferredBrokerPort) {
            warnIfNioClosed();
            quietLogs(false);
            Path storeDir;
            try {
                String parent = System.getProperty("rocketmq.stub.storeParent");
                storeDir = parent == null ? Files.createTempDirectory("rocketmq-stub-")
                        : Files.createTempDirectory(Files.createDirectories(Paths.get(parent)), "rocketmq-stub-");
            } catch (IOException e) {
                throw new UncheckedIOException("cannot create the store folder", e);
            }
            Servers s = new Servers(namesrvPort, storeDir);
            s.hook = new Thread(s::stop, "rocketmq-stub-shutdown");
            Runtime.getRuntime().addShutdownHook(s.hook);
            try {
                synchronized (s) {
                    s.checkNotStopped();
                    s.startNamesrv();
                }
                synchronized (s) {
                    s.checkNotStopped();
                    s.startBroker(freeBrokerPort(preferredBrokerPort));
                }
                s.awaitReady();
                return s;
            } catch (Exception e) {
                s.stop();
                throw new IllegalStateException("RocketMQ stub failed to start on " + s.namesrvAddr + ": " + e, e);
            }
        }

        private void startNamesrv() throws Exception {
            Path home = storeDir.resolve("namesrv");
            Files.createDirectories(home);
            NamesrvConfig config = new NamesrvConfig();
            config.setRocketmqHome(storeDir.toString());
            config.setKvConfigPath(home.resolve("kvConfig.json").toString());
            config.setConfigStorePath(home.resolve("namesrv.properties").toString());
            config.setClientRequestThreadPoolNums(2);
            config.setDefaultThreadPoolNums(4);
            NettyServerConfig server = new NettyServerConfig();
            server.setBindAddress(HOST);
            server.setListenPort(namesrvPort);
            server.setServerWorkerThreads(2);
            server.setServerSelectorThreads(1);
            NamesrvController controller = new NamesrvController(config, server, new NettyClientConfig());
            if (!controller.initialize()) {
                controller.shutdown();
                throw new IllegalStateException("name server did not initialize");
            }
            namesrv = controller;
            controller.start();
            // The name server's own client points at the machine's external address; with the
            // server bound to loopback that only produces connect warnings every 3 s.
            controller.getRemotingClient().updateNameServerAddressList(Collections.singletonList(namesrvAddr));
        }

        private void startBroker(int port) throws Exception {
            Path root = storeDir.resolve("broker");
            Files.createDirectories(root.resolve("config"));

            BrokerConfig config = new BrokerConfig();
            config.setRocketmqHome(storeDir.toString());
            config.setBrokerClusterName(CLUSTER_NAME);
            config.setBrokerName(BROKER_NAME);
            config.setBrokerId(MixAll.MASTER_ID);
            config.setBrokerIP1(HOST);
            config.setBrokerIP2(HOST);
            config.setNamesrvAddr(namesrvAddr);
            config.setListenPort(port);
            config.setAutoCreateTopicEnable(true);
            config.setAutoCreateSubscriptionGroup(true);
            config.setBrokerConfigPath(root.resolve("config/broker.properties").toString());
            BrokerPathConfigHelper.setBrokerConfigPath(root.resolve("config/broker.properties").toString());
            // Few threads: this runs beside the tests on a small machine.
            config.setSendMessageThreadPoolNums(2);
            config.setPutMessageFutureThreadPoolNums(2);
            config.setPullMessageThreadPoolNums(4);
            config.setLitePullMessageThreadPoolNums(2);
            config.setAckMessageThreadPoolNums(2);
            config.setProcessReplyMessageThreadPoolNums(2);
            config.setQueryMessageThreadPoolNums(2);
            config.setAdminBrokerThreadPoolNums(2);
            config.setClientManageThreadPoolNums(2);
            config.setConsumerManageThreadPoolNums(2);
            config.setHeartbeatThreadPoolNums(2);
            config.setEndTransactionThreadPoolNums(2);
            config.setLoadBalanceProcessorThreadPoolNums(2);
            // A busy test machine must not make the broker refuse sends with "broker busy".
            config.setWaitTimeMillsInSendQueue(5_000);
            config.setWaitTimeMillsInPullQueue(10_000);

            NettyServerConfig server = new NettyServerConfig();
            server.setBindAddress(HOST);
            server.setListenPort(port);
            server.setServerWorkerThreads(2);
            server.setServerSelectorThreads(1);

            MessageStoreConfig store = new MessageStoreConfig();
            store.setStorePathRootDir(root.toString());
            store.setStorePathCommitLog(root.resolve("commitlog").toString());
            store.setHaListenPort(port + 1);
            store.setMappedFileSizeCommitLog(COMMIT_LOG_FILE_SIZE);
            store.setMappedFileSizeConsumeQueue(CONSUME_QUEUE_FILE_SIZE);
            store.setMapperFileSizeBatchConsumeQueue(30_000 * 46);
            store.setMappedFileSizeTimerLog(8 * 1024 * 1024);
            store.setMaxHashSlotNum(50_000);
            store.setMaxIndexNum(200_000);
            // The highest values the broker accepts (it caps them at 95/90/85 %): it refuses writes
            // only once the store's disk is over 90 % full. For a fuller disk, put the store on
            // another file system with -Drocketmq.stub.storeParent=/dev/shm (or any folder).
            store.setDiskMaxUsedSpaceRatio(95);
            store.setDiskSpaceWarningLevelRatio(90);
            store.setDiskSpaceCleanForciblyRatio(85);
            store.setOsPageCacheBusyTimeOutMills(5_000);

            BrokerController controller = new BrokerController(config, server, new NettyClientConfig(), store);
            brokerAddr = HOST + ":" + port;
            if (!controller.initialize()) {
                controller.shutdown();
                throw new IllegalStateException("broker did not initialize");
            }
            broker = controller;
            controller.start();
        }

        /** Waits until the broker is registered and the default topic for auto-creation is routable. */
        private void awaitReady() throws InterruptedException {
            long deadline = System.currentTimeMillis() + READY_TIMEOUT_MS;
            Exception last = null;
            while (System.currentTimeMillis() < deadline) {
                try {
                    Existing seen = query(namesrvPort);
                    if (seen != null && seen.brokers.contains(brokerAddr)
                            && topicRoute(namesrvAddr, TopicValidator.AUTO_CREATE_TOPIC_KEY_TOPIC) != null) {
                        return;
                    }
                } catch (Exception e) {
                    last = e;
                }
                Thread.sleep(100);
            }
            throw new IllegalStateException("broker " + brokerAddr + " did not register with " + namesrvAddr
                    + " within " + READY_TIMEOUT_MS + " ms" + (last != null ? " (" + last + ")" : ""));
        }

        private void checkNotStopped() {
            if (stopped.get()) {
                throw new IllegalStateException("stopped while starting (JVM shutting down?)");
            }
        }

        /** Stops the broker, then the name server, then deletes the store. Waits for a start step in progress. */
        synchronized void stop() {
            if (!stopped.compareAndSet(false, true)) {
                return;
            }
            RUNNING.remove(namesrvPort, this);
            silenceServerLogs();
            if (broker != null) {
                try {
                    broker.shutdown();
                } catch (Throwable e) {
                    System.err.println("RocketMQ stub: broker shutdown failed: " + e);
                }
            }
            if (namesrv != null) {
                try {
                    namesrv.shutdown();
                } catch (Throwable e) {
                    System.err.println("RocketMQ stub: name server shutdown failed: " + e);
                }
            }
            deleteTree(storeDir);
            if (hook != null && Thread.currentThread() != hook) {
                try {
                    Runtime.getRuntime().removeShutdownHook(hook);
                } catch (IllegalStateException ignored) {
                    // JVM already shutting down
                }
            }
        }
    }

    // ---------------------------------------------------------------- probing an existing name server

    private static final class Existing {
        final String namesrvAddr;
        final Set<String> brokers;

        Existing(String namesrvAddr, Set<String> brokers) {
            this.namesrvAddr = namesrvAddr;
            this.brokers = brokers;
        }
    }

    /**
     * Asks whatever listens on the port for the cluster info; if it is a name server without a
     * broker yet (another launcher still starting), waits up to {@code waitMs} for one.
     */
    private static Existing probe(int port, long waitMs) {
        long deadline = System.currentTimeMillis() + waitMs;
        Existing seen = null;
        do {
            try {
                seen = query(port);
            } catch (Exception e) {
                return null;
            }
            if (seen == null) {
                return null;
            }
            if (!seen.brokers.isEmpty()) {
                return seen;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return seen;
            }
        } while (System.currentTimeMillis() < deadline);
        return seen;
    }

    /** Cluster info from a RocketMQ name server; null if whatever answers is not one. */
    private static Existing query(int port) throws Exception {
        String addr = HOST + ":" + port;
        RemotingCommand response = call(addr, RemotingCommand.createRequestCommand(RequestCode.GET_BROKER_CLUSTER_INFO, null));
        if (response == null || response.getCode() != ResponseCode.SUCCESS) {
            return null;
        }
        Set<String> brokers = new TreeSet<>();
        if (response.getBody() != null) {
            ClusterInfo info = ClusterInfo.decode(response.getBody(), ClusterInfo.class);
            if (info.getBrokerAddrTable() != null) {
                for (BrokerData data : info.getBrokerAddrTable().values()) {
                    if (data.getBrokerAddrs() != null) {
                        brokers.addAll(data.getBrokerAddrs().values());
                    }
                }
            }
        }
        return new Existing(addr, brokers);
    }

    private static TopicRouteData topicRoute(String namesrvAddr, String topic) throws Exception {
        GetRouteInfoRequestHeader header = new GetRouteInfoRequestHeader();
        header.setTopic(topic);
        RemotingCommand response = call(namesrvAddr,
                RemotingCommand.createRequestCommand(RequestCode.GET_ROUTEINFO_BY_TOPIC, header));
        if (response == null || response.getCode() != ResponseCode.SUCCESS || response.getBody() == null) {
            return null;
        }
        return TopicRouteData.decode(response.getBody(), TopicRouteData.class);
    }

    private static void createTopicOn(String namesrvAddr, String brokerAddr, String topic, int queues) {
        try {
            TopicConfig defaults = new TopicConfig(topic, queues, queues, PermName.PERM_READ | PermName.PERM_WRITE);
            CreateTopicRequestHeader header = new CreateTopicRequestHeader();
            header.setTopic(topic);
            header.setDefaultTopic(TopicValidator.AUTO_CREATE_TOPIC_KEY_TOPIC);
            header.setReadQueueNums(defaults.getReadQueueNums());
            header.setWriteQueueNums(defaults.getWriteQueueNums());
            header.setPerm(defaults.getPerm());
            header.setTopicFilterType(defaults.getTopicFilterType().name());
            header.setTopicSysFlag(defaults.getTopicSysFlag());
            header.setOrder(defaults.isOrder());
            RemotingCommand response = call(brokerAddr,
                    RemotingCommand.createRequestCommand(RequestCode.UPDATE_AND_CREATE_TOPIC, header));
            if (response == null || response.getCode() != ResponseCode.SUCCESS) {
                throw new IllegalStateException("broker " + brokerAddr + " refused to create topic " + topic + ": "
                        + (response == null ? "no answer" : response.getCode() + " " + response.getRemark()));
            }
            long deadline = System.currentTimeMillis() + 15_000;
            while (topicRoute(namesrvAddr, topic) == null) {
                if (System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("name server " + namesrvAddr + " has no route for " + topic);
                }
                Thread.sleep(100);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while creating topic " + topic, e);
        } catch (Exception e) {
            throw new IllegalStateException("cannot create topic " + topic + ": " + e, e);
        }
    }

    /** One request over a short-lived remoting client; null if the peer does not answer like RocketMQ. */
    private static RemotingCommand call(String addr, RemotingCommand request) throws Exception {
        NettyClientConfig config = new NettyClientConfig();
        config.setClientWorkerThreads(1);
        config.setClientCallbackExecutorThreads(1);
        config.setConnectTimeoutMillis(2_000);
        NettyRemotingClient client = new NettyRemotingClient(config);
        client.start();
        try {
            return client.invokeSync(addr, request, 3_000);
        } catch (org.apache.rocketmq.remoting.exception.RemotingTimeoutException e) {
            return null;
        } finally {
            client.shutdown();
        }
    }

    // ---------------------------------------------------------------- helpers

    private static boolean isFree(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(HOST, port), 500);
            return false;
        } catch (IOException e) {
            // nothing accepts on 127.0.0.1; make sure we can bind it too
        }
        try (ServerSocket server = new ServerSocket()) {
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(HOST, port));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static int freeBrokerPort(int preferred) {
        for (int port = preferred; port < preferred + 1000 && port + 1 < 65536; port += 10) {
            if (port - 2 > 0 && isFree(port) && isFree(port - 2) && isFree(port + 1)) {
                return port;
            }
        }
        throw new IllegalStateException("no free broker ports near " + preferred);
    }

    private static void warnIfNioClosed() {
        Module me = RocketMqStub.class.getModule();
        if (!ByteBuffer.class.getModule().isOpen("java.nio", me)
                || !ByteBuffer.class.getModule().isOpen("sun.nio.ch", me)) {
            System.err.println("RocketMQ stub: WARNING java.base/java.nio or sun.nio.ch is not opened; run the JVM with"
                    + " --add-opens java.base/java.nio=ALL-UNNAMED --add-opens java.base/sun.nio.ch=ALL-UNNAMED"
                    + " (the root pom's ${add-opens}) or the broker cannot unmap its store files");
        }
    }

    /**
     * RocketMQ logs through slf4j; without a configuration logback prints everything at DEBUG. Lower
     * the RocketMQ and netty loggers to WARN (or -Drocketmq.stub.logLevel) when logback is the binding.
     */
    private static void quietLogs(boolean standalone) {
        String level = System.getProperty("rocketmq.stub.logLevel", "WARN");
        try {
            org.slf4j.ILoggerFactory factory = org.slf4j.LoggerFactory.getILoggerFactory();
            if (!"ch.qos.logback.classic.LoggerContext".equals(factory.getClass().getName())) {
                return;
            }
            ch.qos.logback.classic.LoggerContext context = (ch.qos.logback.classic.LoggerContext) factory;
            ch.qos.logback.classic.Level lvl = ch.qos.logback.classic.Level.toLevel(level, ch.qos.logback.classic.Level.WARN);
            for (String name : new String[] {"RocketmqNamesrv", "RocketmqController", "RocketmqNamesrvWaterMark",
                    "RocketmqBroker", "RocketmqConsole", "RocketmqCommon", "RocketmqStore", "RocketmqStoreError",
                    "RocketmqTransaction", "RocketmqRebalanceLock", "RocketmqStats", "RocketmqDLQStats", "RocketmqDLQ",
                    "RocketmqConsumerStats", "RocketmqCommercial", "RocketmqAccount", "RocketmqFlowControl",
                    "RocketmqAuthorize", "RocketmqDuplication", "RocketmqProtection", "RocketmqWaterMark",
                    "RocketmqFilter", "RocketmqPop", "RocketmqFailover", "RocketmqRemoting", "RocketmqTools",
                    "RocketmqClient", "RocketmqLogging", "RocketmqFiltersrv", "STDOUT", "io.netty",
                    "io.openmessaging", "org.apache.rocketmq"}) {
                context.getLogger(name).setLevel(lvl);
            }
            if (standalone) {
                context.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME).setLevel(lvl);
            }
        } catch (Throwable ignored) {
            // another slf4j binding, or logback missing: leave logging as configured
        }
    }

    /** The servers log errors about interrupted threads while they stop; nobody needs those. */
    private static void silenceServerLogs() {
        if (System.getProperty("rocketmq.stub.logLevel") != null) {
            return;
        }
        try {
            org.slf4j.ILoggerFactory factory = org.slf4j.LoggerFactory.getILoggerFactory();
            if (!"ch.qos.logback.classic.LoggerContext".equals(factory.getClass().getName())) {
                return;
            }
            ch.qos.logback.classic.LoggerContext context = (ch.qos.logback.classic.LoggerContext) factory;
            for (String name : new String[] {"RocketmqNamesrv", "RocketmqController", "RocketmqBroker", "RocketmqStore",
                    "RocketmqStoreError", "RocketmqTransaction", "RocketmqPop", "RocketmqStats"}) {
                context.getLogger(name).setLevel(ch.qos.logback.classic.Level.OFF);
            }
        } catch (Throwable ignored) {
            // not logback
        }
    }

    private static void deleteTree(Path dir) {
        if (dir == null || !Files.exists(dir)) {
            return;
        }
        try {
            Files.walkFileTree(dir, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                    Files.deleteIfExists(file);
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult postVisitDirectory(Path d, IOException exc) throws IOException {
                    Files.deleteIfExists(d);
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            System.err.println("RocketMQ stub: could not delete " + dir + ": " + e);
        }
    }
}
