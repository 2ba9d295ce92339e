package core.enums;

/** The outcome of a synchronisation step, and what the caller must do next. */
public enum ReturnCodes {
    FALSE, TRUE, NEED_RESEND, NEED_RESTART, NEED_CLEARALL, NEED_REREAD_REFZ, WEB_RESTART
}
