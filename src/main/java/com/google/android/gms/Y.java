package com.google.android.gms;

/**
 * Empty package-private base class; Z extends it without adding state.
 */
class Y {
}
