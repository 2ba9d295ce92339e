package core.helpers;

/**
 * The keys of a ParamMap.
 */
public enum ParamKey {
}
