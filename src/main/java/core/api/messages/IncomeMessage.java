/*
 * Incoming status message from a host and user agent, read from JSON through the Gson field names.
 * Its creation time gives it a 30-minute lifetime. Equality and hashing decide what
 * IncomeMessageHelper treats as a duplicate, and getMessage formats the text for display.
 */
package core.api.messages;

import com.google.gson.annotations.SerializedName;

import core.utils.StringUtils;

import java.util.Arrays;
import java.util.Objects;

import org.joda.time.LocalDateTime;

public class IncomeMessage {

    /**
     * Gson uses this no-argument constructor, so the lifetime starts when a message is
     * deserialized.
     */
    public IncomeMessage() {
        lastUpdate = LocalDateTime.now();
    }

    @SerializedName("messageType")
    public MessageType messageType = MessageType.other;

    @SerializedName(value = "text")
    public String text;

    @SerializedName(value = "id")
    public int id;

    @SerializedName(value = "warningType")
    public WarningType warningType = WarningType.error;

    public String userAgent;

    @SerializedName(value = "styles")
    public int[] styles;

    public String host;

    /**
     * Lifetime in minutes, counted from lastUpdate by timeIsOut.
     */
    final int defLiveTime = 30;

    /**
     * Assigned only in the constructor, so re-adding an equal message does not extend its life.
     */
    private LocalDateTime lastUpdate;

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        IncomeMessage message = (IncomeMessage) object;

        // The check leaves out warningType and lastUpdate, so the same text with a different
        // warning type counts as equal.
        return !(id != message.id || !Objects.equals(userAgent, message.userAgent)
                || !Objects.equals(host, message.host) || messageType != message.messageType
                || !Objects.equals(text, message.text) || !Arrays.equals(styles, message.styles));
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(userAgent, host, id, messageType, text);
        result = 31 * result + Arrays.hashCode(styles);
        return result;
    }

    /**
     * Example: a message created at 10:00 times out after 10:30.
     */
    public boolean timeIsOut() {
        return LocalDateTime.now().isAfter(lastUpdate.plusMinutes(defLiveTime));
    }

    public String getMessage() {
        // A null or empty text is returned unchanged, without the agent prefix.
        if (StringUtils.isNullOrEmpty(text)) return text;

        return userAgent + ": " + text;
    }

    public enum WarningType {
        error, warning, ok
    }

    public enum MessageType {
        license, internet, other
    }
}
