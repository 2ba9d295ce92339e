/*
 * Forwards messages of each level to one shared slf4j logger. It also reconfigures logback at run
 * time: setLogLevel changes that logger's level, and initLog moves every file appender into the
 * log directory. Both of those calls cast to logback classes, so they need logback to be the slf4j
 * binding in use.
 */
package core.helpers;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.FileAppender;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.util.Iterator;

/**
 * The application log. It writes through slf4j to the logback configuration that CommonHelper sets up.
 */
public class Log {

    /**
     * Shared by all the static methods. It is public and not final, so reassigning it changes the
     * target of every call.
     */
    public static Logger log = LoggerFactory.getLogger(Log.class);

    public static void trace(String message) {
        log.trace(message);
    }

    public static void trace(String message, Throwable throwable) {
        log.trace(message, throwable);
    }

    public static void debug(String message) {
        log.debug(message);
    }

    /**
     * The format uses slf4j {} placeholders, filled from the arguments in order.
     */
    public static void debug(String format, Object... arguments) {
        log.debug(format, arguments);
    }

    public static void info(String message) {
        log.info(message);
    }

    public static void info(String format, Object... arguments) {
        log.info(format, arguments);
    }

    public static void warn(String message) {
        log.warn(message);
    }

    public static void warn(String format, Object... arguments) {
        log.warn(format, arguments);
    }

    public static void error(String message) {
        log.error(message);
    }

    public static void error(String message, Throwable throwable) {
        log.error(message, throwable);
    }

    public static void error(String format, Object... arguments) {
        log.error(format, arguments);
    }

    /**
     * Sets the level of the application log from its name in the settings (e.g. "DEBUG"); null or an
     * unknown name gives INFO.
     */
    public static void setLogLevel(String logLevel) {
        // The cast throws ClassCastException if log is not a logback logger.
        ch.qos.logback.classic.Logger logger = (ch.qos.logback.classic.Logger) log;
        // Level.toLevel matches names ignoring case: "warn" gives WARN, and "verbose" gives INFO.
        logger.setLevel(Level.toLevel(logLevel, Level.INFO));
    }

    /**
     * Moves the file appenders of the log into the directory CommonHelper.LogPath, keeping their file names.
     */
    public static void initLog() {
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        for (ch.qos.logback.classic.Logger logger : context.getLoggerList()) {
            Iterator<Appender<ch.qos.logback.classic.spi.ILoggingEvent>> appenders = logger.iteratorForAppenders();
            while (appenders.hasNext()) {
                Appender<ch.qos.logback.classic.spi.ILoggingEvent> appender = appenders.next();
                if (appender instanceof FileAppender) {
                    FileAppender<ch.qos.logback.classic.spi.ILoggingEvent> fileAppender =
                            (FileAppender<ch.qos.logback.classic.spi.ILoggingEvent>) appender;
                    // Keeps only the file name of the current path, so /var/log/app.log becomes
                    // app.log. With no file set, the appender's name is used instead.
                    String name = fileAppender.getFile() == null ? appender.getName() : new File(fileAppender.getFile()).getName();
                    // The appender is stopped before the path changes and started again after,
                    // since the file is opened when the appender starts.
                    fileAppender.stop();
                    fileAppender.setFile(new File(CommonHelper.LogPath, name).getPath());
                    fileAppender.start();
                }
            }
        }
    }
}
