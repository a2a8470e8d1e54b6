// Stand-in for Google Play services common.api.Result: anything a PendingResult yields carries a Status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
