/*
 * Result of getWorstMessage; status -1 means no message of that type was found.
 */
package core.api.messages;

public class WorstMessage {

    public WorstMessage() {
    }

    public int status = -1;
    public String text;
}
