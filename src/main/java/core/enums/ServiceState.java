package core.enums;

/** The state of the server service (References.statusCode). */
public enum ServiceState {
    STARTING, STARTED, RESTARTING
}
