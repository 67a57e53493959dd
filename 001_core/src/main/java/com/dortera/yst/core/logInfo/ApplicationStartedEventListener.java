/*
 * Copies logging context values into the SLF4J MDC as the Spring Boot application starts. Spring
 * asks supportsEventType and supportsSourceType whether an event applies, and for each event that
 * passes, onApplicationEvent logs a banner and calls setServiceSystemEnv. Only the
 * environment-prepared event also walks the property sources: it takes appName, port and groupName
 * from the classpath application.yml source, kafkaUri from the first application config source
 * that has it, and the host IP. setServiceSystemEnv runs afterwards, so a non-empty OS environment
 * variable replaces the value read from configuration. MDC is thread-bound, so the values land on
 * the thread that publishes these events.
 */
package com.dortera.yst.core.logInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.MDC;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.boot.context.event.ApplicationFailedEvent;
import org.springframework.boot.context.event.ApplicationPreparedEvent;
import org.springframework.boot.context.event.ApplicationStartingEvent;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.GenericApplicationListener;
import org.springframework.core.Ordered;
import org.springframework.core.ResolvableType;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.PropertySource;

@Slf4j
public class ApplicationStartedEventListener implements GenericApplicationListener {

    /**
     * Integer.MIN_VALUE plus 10 is a very low order value, so this listener sorts ahead of
     * listeners with higher order values, including those left at the default lowest precedence.
     */
    public static final int DEFAULT_ORDER = Ordered.HIGHEST_PRECEDENCE + 10;

    /**
     * Events accepted by supportsEventType; a subclass of any listed type also matches.
     */
    private static Class<?>[] EVENT_TYPES = { ApplicationStartingEvent.class, ApplicationEnvironmentPreparedEvent.class,
            ApplicationPreparedEvent.class, ContextClosedEvent.class, ApplicationFailedEvent.class };

    /**
     * Accepted event sources: the SpringApplication for the startup and failure events, and the
     * ApplicationContext for the close event.
     */
    private static Class<?>[] SOURCE_TYPES = { SpringApplication.class, ApplicationContext.class };


    /**
     * MDC keys written by this listener.
     */
    public static final String LOG_kafkaUri = "kafkaUri";
    public static final String LOG_appName = "appName";
    public static final String LOG_port = "port";
    public static final String LOG_groupName = "groupName";

    /**
     * Property names looked up in the config sources, and also tried first as environment variable
     * names in setServiceSystemEnv.
     */
    public static final String APP_kafkaUri = "log4j2.kafka.uri";
    public static final String APP_appName = "spring.application.name";
    public static final String APP_port = "server.port";
    public static final String APP_groupName = "log4j2.logext.groupName";

    /**
     * Upper-case underscore fallbacks, read only when the variable with the dotted name is missing
     * or empty.
     */
    public static final String APP_D_kafkaUri = "LOG4J2_KAFKA_URI";
    public static final String APP_D_appName = "SPRING_APPLICATION_NAME";
    public static final String APP_D_port = "SERVER_PORT";
    public static final String APP_D_groupName = "LOG4J2_LOGEXT_GROUPNAME";

    /**
     * 处理上下文加载的锲机
     * @param event
     */
    @Override
    public void onApplicationEvent(ApplicationEvent event) {
        log.info("----------------------log4j上下文环境变量加载----------------------------");
        if (event instanceof ApplicationEnvironmentPreparedEvent) {
            ConfigurableEnvironment environment = ((ApplicationEnvironmentPreparedEvent) event).getEnvironment();
            // Sources come in precedence order, highest first. For kafkaUri the first matching
            // source, the higher-precedence one, wins.
            Iterator<PropertySource<?>> iterator = environment.getPropertySources().iterator();
            String appName = null;
            boolean kafkaUriSet = false;
            while (iterator.hasNext()){
                PropertySource<?> s = iterator.next();
                // The source name must contain the exact classpath config/application.yml text. A
                // profile file or an external file has a different name, goes to the else branch,
                // and contributes only kafkaUri.
                if(s.getName().contains("applicationConfig: [classpath:/config/application.yml]")){
                    // 获取应用名 appName port
                    log.info("---------------------- 变量读取 application.yml----------------------------" + s.getProperty(APP_appName));
                    if(s.containsProperty(APP_appName)){

                        appName = s.getProperty(APP_appName).toString();
                        if(appName!=null) {
                            MDC.put(LOG_appName,appName);
                        }
                    }

                    log.info("---------------------- 变量读取 application.yml----------------------------" + s.getProperty(APP_port));
                    if(s.containsProperty(APP_port)){
                        Object port = s.getProperty(APP_port);
                        if(port!=null) {
                            MDC.put(LOG_port,port.toString());
                        }
                    }
                    log.info("---------------------- 变量读取 application.yml----------------------------" + s.getProperty(APP_kafkaUri));
                    // kafka获取地址
                    if(!kafkaUriSet && s.containsProperty(APP_kafkaUri)){
                        MDC.put(LOG_kafkaUri, (String) s.getProperty(APP_kafkaUri));
                        kafkaUriSet = true;
                    }
                    // 组网络名称
                    log.info("---------------------- 变量读取 application.yml----------------------------" + s.getProperty(APP_groupName));
                    if(s.containsProperty(APP_groupName)){
                        MDC.put(LOG_groupName, (String) s.getProperty(APP_groupName));
                    }
                }else{

                    if(s.getName().contains("applicationConfig:")){
                        // kafka获取地址
                        log.info("---------------------- 变量读取 applicationConfig：----------------------------" + s.getProperty(APP_kafkaUri));
                        if(!kafkaUriSet && s.containsProperty(APP_kafkaUri)){
                            MDC.put(LOG_kafkaUri, (String) s.getProperty(APP_kafkaUri));
                            kafkaUriSet = true;
                        }
                    }
                }
            }

            // 加载本地ip
            String ip = getIp();
            // getIp returns an empty string when the local host cannot be resolved, and this check
            // keeps that empty value out of the MDC.
            if(StringUtils.isNotBlank(ip)) {
                MDC.put("ip",ip);
            }
        }

        // Runs for every supported event, not just the environment one. The environment-variable
        // values are therefore reapplied on each call, and they override the configuration values
        // set above.
        setServiceSystemEnv();
        log.info("----------------------log4j上下文环境变量加载end----------------------------");
    }

    /**
     * Each of the four keys follows the same rule: the variable named like the property wins, else
     * the upper-case variant, else the MDC entry is left as it was. Example: with server.port
     * unset and SERVER_PORT=8080, port becomes 8080; with both empty, the port from
     * application.yml stays.
     */
    private void setServiceSystemEnv(){
        String kafkaUriEnv = System.getenv().get(APP_kafkaUri);
        String groupNameEnv =System.getenv().get(APP_groupName);
        String appNameEnv = System.getenv().get(APP_appName);
        String appPort =System.getenv().get(APP_port);

        log.info("---------------------- system系统环境变量读取 kafkaUriEnv ----------------------------" + kafkaUriEnv);
        log.info("---------------------- system系统环境变量读取 kafkaUriEnv ----------------------------" + groupNameEnv);
        log.info("---------------------- system系统环境变量读取 appNameEnv ----------------------------" + appNameEnv);
        log.info("---------------------- system系统环境变量读取 appPort ----------------------------" + appPort);


        if(kafkaUriEnv!=null && kafkaUriEnv.length()>0) {
            MDC.put(LOG_kafkaUri, kafkaUriEnv);
        }else{
            kafkaUriEnv =System.getenv().get(APP_D_kafkaUri);
            if(kafkaUriEnv!=null && kafkaUriEnv.length()>0) {
                MDC.put(LOG_kafkaUri, kafkaUriEnv);
            }
        }

        if(groupNameEnv!=null && groupNameEnv.length()>0) {
            MDC.put(LOG_groupName, groupNameEnv);
        }else{
            groupNameEnv =System.getenv().get(APP_D_groupName);
            if(groupNameEnv!=null && groupNameEnv.length()>0) {
                MDC.put(LOG_groupName, groupNameEnv);
            }
        }


        if(appNameEnv!=null && appNameEnv.length()>0) {
            MDC.put(LOG_appName, appNameEnv);
        }else{
            appNameEnv =System.getenv().get(APP_D_appName);
            if(appNameEnv!=null && appNameEnv.length()>0) {
                MDC.put(LOG_appName, appNameEnv);
            }
        }
        if(appPort!=null && appPort.length()>0) {
            MDC.put(LOG_port, appPort);
        }else{
            appPort =System.getenv().get(APP_D_port);
            if(appPort!=null && appPort.length()>0) {
                MDC.put(LOG_port, appPort);
            }
        }


    }

    @Override
    public int getOrder() {
        return DEFAULT_ORDER;
    }

    @Override
    public boolean supportsEventType(ResolvableType resolvableType) {
        // Only the raw class is compared, and generics are ignored. An ApplicationReadyEvent is
        // neither listed nor a subtype of a listed type, so it returns false.
        return isAssignableFrom(resolvableType.getRawClass(), EVENT_TYPES);
    }

    @Override
    public boolean supportsSourceType(Class<?> sourceType) {
        return isAssignableFrom(sourceType, SOURCE_TYPES);
    }

    /**
     * Returns true when type is, or extends, any supported type. A null type, which getRawClass
     * can yield, returns false.
     */
    private boolean isAssignableFrom(Class<?> type, Class<?>... supportedTypes) {
        if (type != null) {
            for (Class<?> supportedType : supportedTypes) {
                if (supportedType.isAssignableFrom(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resolves the local host and returns its address as text, or an empty string when the host
     * name cannot be resolved.
     */
    private static String getIp(){
        InetAddress ip;
        try {
            ip = InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return "";
        }

        return ip.getHostAddress();
    }
}
