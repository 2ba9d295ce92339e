/*
 * Abstract pair of accessors: a required Context and an optional gH<aS<dn>> key.
 */
package com.google.android.gms;

import android.content.Context;

import javax.annotation.Nullable;

abstract class f_ {
    @Nullable
    abstract gH<aS<dn>> a();

    abstract Context b();
}
