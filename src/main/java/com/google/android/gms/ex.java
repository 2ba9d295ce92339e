package com.google.android.gms;

/** Holds the default task decorator, which hands each task on unchanged. */
final class ex {
    static final cV b = new PassThroughDecorator();
}
