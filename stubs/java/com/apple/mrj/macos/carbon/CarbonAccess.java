/*
 * Stand-in for the host's Carbon event access, which exists only on Mac OS X. There is no
 * Carbon event thread here, so the client runs on the calling thread and its result is returned.
 */
package com.apple.mrj.macos.carbon;

public final class CarbonAccess {
    private CarbonAccess() {}

    public static Object invokeCarbonEventClient(CarbonEventClient client) {
        return client.invoke();
    }
}
