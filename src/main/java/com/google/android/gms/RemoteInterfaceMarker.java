/*
 * Interface with no members, used as the type of RemoteStub's static stubInterface field.
 */
package com.google.android.gms;

public interface RemoteInterfaceMarker {
}
