/*
 * Renders logback events as rows of an XHTML table. Each converter in the pattern chain gives one
 * cell, and the cell's CSS class comes from the converter's type. The file header writes the page
 * head with styles from LogBackCssBuilder, and the presentation header opens the first table.
 * doLayout then emits one row per event, closing and reopening the table every 10000 rows. Date
 * cells and the session header carry the server version from CommonHelper.
 */
package core.helpers.adapters;

import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.html.DefaultThrowableRenderer;
import ch.qos.logback.classic.html.HTMLLayout;
import ch.qos.logback.classic.pattern.CallerDataConverter;
import ch.qos.logback.classic.pattern.DateConverter;
import ch.qos.logback.classic.pattern.LevelConverter;
import ch.qos.logback.classic.pattern.MDCConverter;
import ch.qos.logback.classic.pattern.MessageConverter;
import ch.qos.logback.classic.pattern.ThreadConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.CoreConstants;
import ch.qos.logback.core.helpers.Transform;
import ch.qos.logback.core.html.IThrowableRenderer;
import ch.qos.logback.core.pattern.Converter;

import core.helpers.CommonHelper;

import java.util.Date;

public class LogBackHtmlAdapter extends HTMLLayout {

    /**
     * The tokens have no separators between them, yet each becomes its own converter and so its
     * own column.
     */
    static final String DEFAULT_CONVERSION_PATTERN = "%date"
            + "%thread"
            + "%level"
            + "%logger"
            + "%mdc"
            + "%msg";
    static final String title = "KDS Pro Log messages";
    IThrowableRenderer<ILoggingEvent> throwableRenderer;


    public LogBackHtmlAdapter() {
        pattern = DEFAULT_CONVERSION_PATTERN;
        throwableRenderer = new DefaultThrowableRenderer();
        cssBuilder = new LogBackCssBuilder();
        // defaultConverterMap is static, so this registration affects every PatternLayout in the
        // process, not only this layout, and each new instance repeats it.
        PatternLayout.defaultConverterMap.put("caller",
                LogBackHtmlCallerDataConverter.class.getName());
    }

    @Override
    public String getFileHeader() {
        StringBuilder sbuf = new StringBuilder();
        sbuf.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\"");
        sbuf.append(CoreConstants.LINE_SEPARATOR);
        sbuf.append("");
        sbuf.append(CoreConstants.LINE_SEPARATOR);
        sbuf.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">");
        sbuf.append(CoreConstants.LINE_SEPARATOR);
        sbuf.append("<html>");
        sbuf.append(CoreConstants.LINE_SEPARATOR);
        sbuf.append("  <head>");
        sbuf.append(CoreConstants.LINE_SEPARATOR);
        sbuf.append("    <title>");
        sbuf.append(title);
        sbuf.append("</title>");
        sbuf.append(CoreConstants.LINE_SEPARATOR);
        // Styles go inside the head element, after the title.
        cssBuilder.addCss(sbuf);
        sbuf.append(CoreConstants.LINE_SEPARATOR);
        sbuf.append("  </head>");
        sbuf.append(CoreConstants.LINE_SEPARATOR);
        sbuf.append("<body>");
        sbuf.append(CoreConstants.LINE_SEPARATOR);
        return sbuf.toString();
    }

    /**
     * The cell class is the converter name, so the CSS can style columns by type.
     */
    private void appendEventToBuffer(StringBuilder sbuf,
                                     Converter<ILoggingEvent> c, ILoggingEvent event) {
        sbuf.append("<td class=\"" +
                computeConverterName(c) +
                "\">");


        // An exact class match, so a subclass of the caller converter takes the general branch.
        if (c.getClass()
                .equals(LogBackHtmlCallerDataConverter.class)) {
            sbuf
                    .append(Transform
                            .escapeTags(c.convert(event).replace(
                                    "",  ""))
                            .replace( "",  "")
                    );

        } else {
            sbuf.append(Transform
                    .escapeTags(c.convert(event)));
            // Date cells get the server version appended after the escaped timestamp.
            if (c.getClass().equals(DateConverter.class)) {
                sbuf.append("")
                        .append("").append(CommonHelper.getServerVersion())
                        .append(")");

            }
        }
        sbuf.append("")
                .append(CoreConstants.LINE_SEPARATOR);
    }

    /**
     * Names serve as both CSS classes and header labels. An MDC converter with a key option is
     * named after that key, and one without a key gets an empty name.
     */
    @Override
    protected String computeConverterName(Converter c) {
        if (c instanceof MDCConverter) {
            MDCConverter mc = (MDCConverter) c;
            String firstOpt = mc.getFirstOption();
            if (firstOpt != null) {
                return firstOpt;
            } else {
                return "";
            }
        }
        if (c.getClass().equals(DateConverter.class)) {
            return "Date";
        }
        if (c.getClass().equals(ThreadConverter.class)) {
            return "Thread";
        }
        if (c.getClass().equals(LevelConverter.class)) {
            return "Level";
        }
        if (c.getClass().equals(MessageConverter.class)) {
            return "Message";
        }
        if (c.getClass().equals(CallerDataConverter.class)) {
            return "CallerData";
        }
        if (c.getClass().equals(
                LogBackHtmlCallerDataConverter.class)) {
            return "CallerData";
        } else {
            // Any other converter, such as the logger one, falls back to the name logback derives
            // itself.
            return super.computeConverterName(c);
        }
    }


    /**
     * Walks the converter chain from head and emits one header cell per converter; a converter
     * whose name is null gets no header cell.
     */
    private void buildHeaderRowForTable(StringBuilder sbuf) {
        Converter<ILoggingEvent> c = head;
        sbuf.append("<tr class=\"header\">").append(CoreConstants.LINE_SEPARATOR);
        while (c != null) {
            String eName = computeConverterName(c);
            if (eName == null) {
                c = c.getNext();
                continue;
            }
            sbuf.append("<td class=\"");
            // Case-insensitive, so the converter named Date gets the header class DateClass while
            // its data cells keep the class Date.
            if (eName.toUpperCase().equals("DATE")) {
                sbuf.append(eName).append("Class");
            } else {
                sbuf.append(eName);
            }
            sbuf.append("\">");
            sbuf
                    .append(eName)
                    .append("")
                    .append(CoreConstants.LINE_SEPARATOR);
            c = c.getNext();
        }

        sbuf.append("").append(CoreConstants.LINE_SEPARATOR);
    }

    @Override
    public String getPresentationHeader() {
        StringBuilder sbuf = new StringBuilder();
        sbuf.append("");
        sbuf.append(CoreConstants.LINE_SEPARATOR);
        // Stamps the time at which this header is built.
        sbuf.append("<p>Log session start time " + new Date() + "");
        sbuf.append(CommonHelper.getServerVersion())
                .append(")");
        sbuf.append("");
        sbuf.append(CoreConstants.LINE_SEPARATOR);
        sbuf.append(CoreConstants.LINE_SEPARATOR);
        sbuf.append("<table cellspacing=\"0\">");
        sbuf.append(CoreConstants.LINE_SEPARATOR);
        buildHeaderRowForTable(sbuf);
        return sbuf.toString();

    }

    @Override
    protected void startNewTableIfLimitReached(StringBuilder sbuf) {
        // counter counts rows since the last table opened. At 10000 it is reset, and a new table
        // with its own header row begins.
        if (counter >= 10000) {
            counter = 0;
            sbuf.append("</table>");
            sbuf.append(CoreConstants.LINE_SEPARATOR);
            sbuf.append("");
            sbuf.append("<table cellspacing=\"0\">");
            sbuf.append(CoreConstants.LINE_SEPARATOR);
            buildHeaderRowForTable(sbuf);
        }
    }

    @Override
    public String doLayout(ILoggingEvent event) {
        StringBuilder sbuf = new StringBuilder();
        // Runs before the parity check, so the first row of a new table sees counter 0.
        startNewTableIfLimitReached(sbuf);
        boolean odd = true;
        // Parity is read before the increment: counter 0 gives an even row, 1 an odd one, and 2 an
        // even one again.
        if ((counter++ & 1) == 0) {
            odd = false;
        }
        // The lower-cased level, such as error or info, becomes the row's CSS class.
        String level = event.getLevel().toString().toLowerCase();
        sbuf.append(CoreConstants.LINE_SEPARATOR);
        sbuf
                .append(
                        "<tr class=\"")
                .append(level);
        if (odd) {
            sbuf.append("");
        } else {
            sbuf.append(" even\">");
        }
        sbuf.append(CoreConstants.LINE_SEPARATOR);

        Converter<ILoggingEvent> c = head;
        while (c != null) {
            appendEventToBuffer(sbuf, c, event);
            c = c.getNext();
        }

        sbuf.append("").append(CoreConstants.LINE_SEPARATOR);
        // Stack traces are rendered after the row is closed, outside its cells.
        if (event.getThrowableProxy() != null) {
            getThrowableRenderer().render(sbuf, event);
        }
        return sbuf.toString();
    }

}
