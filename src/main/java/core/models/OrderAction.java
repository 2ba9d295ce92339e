package core.models;

/**
 * The state a cook's request asks for. A negative target means "the next state", which
 * Session.assignState resolves and writes back before the quantities are moved.
 */
public class OrderAction {
    private int targetState;

    public OrderAction(int requestedState) {
        this.targetState = requestedState;
    }

    public int getTargetState() {
        return targetState;
    }

    public void setTargetState(int targetState) {
        this.targetState = targetState;
    }
}
