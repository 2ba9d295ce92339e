/*
 * Formats a logging event's caller stack frames for the HTML layout, one line per frame with its
 * index, and only for ERROR events. When evaluators are present, they gate the output: at least
 * one must accept the event. Evaluation failures are reported to logback's status system only a
 * limited number of times.
 */
package core.helpers.adapters;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.pattern.CallerDataConverter;
import ch.qos.logback.classic.spi.CallerData;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.boolex.EvaluationException;
import ch.qos.logback.core.boolex.EventEvaluator;
import ch.qos.logback.core.status.ErrorStatus;

import java.util.List;

public class LogBackHtmlCallerDataConverter extends
        CallerDataConverter {


    /**
     * Frames from depthStart up to but not including depthEnd are shown, so at most the first ten
     * appear.
     */
    private int depthStart = 0;
    private int depthEnd = 10;
    List<EventEvaluator<ILoggingEvent>> evaluatorList = null;
    final int MAX_ERROR_COUNT = 4;
    /**
     * Shared by all evaluators and all events for this converter's lifetime.
     */
    int errorCount = 0;


    @Override
    public String convert(ILoggingEvent event) {
        StringBuilder sb = new StringBuilder();
        // With no evaluator list, every event goes straight to the frame checks below.
        if (evaluatorList != null) {
            boolean printCallerData = false;
            for (int i = 0; i < evaluatorList.size(); i++) {
                EventEvaluator<ILoggingEvent> evaluator = (EventEvaluator<ILoggingEvent>) evaluatorList
                        .get(i);
                try {
                    if (evaluator.evaluate(event)) {
                        printCallerData = true;
                        break;
                    }
                } catch (EvaluationException eex) {
                    errorCount++;
                    // Failures 1 to 3 are each reported. The 4th is reported with a note that it
                    // is the last, and from the 5th on nothing is reported.
                    if (errorCount < MAX_ERROR_COUNT) {
                        addError("Exception thrown for evaluator named ["
                                + evaluator.getName() + "]", eex);
                    } else if (errorCount == MAX_ERROR_COUNT) {
                        ErrorStatus errorStatus = new ErrorStatus(
                                "Exception thrown for evaluator named ["
                                        + evaluator.getName() + "].", this,
                                eex);
                        errorStatus
                                .add(new ErrorStatus(
                                        "This was the last warning about this evaluator's errors."
                                                + "We don't want the StatusManager to get flooded.",
                                        this));
                        addStatus(errorStatus);
                    }
                }
            }
            // No evaluator accepted the event, so the cell stays empty.
            if (!printCallerData)
                return "";
        }
        StackTraceElement[] cda = event.getCallerData();
        // Needs more than depthStart frames; otherwise the standard not-available marker is
        // returned.
        if (cda != null && cda.length > depthStart) {
            // Non-ERROR events return the still-empty builder, so their cell is blank.
            if (event.getLevel() == Level.ERROR) {
                // Clamps to the frames available: with 25 frames, indices 0 to 9 are written; with
                // 4 frames, 0 to 3.
                int limit = depthEnd < cda.length ? depthEnd : cda.length;
                for (int i = depthStart; i < limit; i++) {
                    sb.append(getCallerLinePrefix())
                            .append(i)
                            .append("")
                            .append(cda[i])
                            .append("");
                }
            }
            return sb.toString();
        } else {
            return CallerData.CALLER_DATA_NA;
        }
    }
}
