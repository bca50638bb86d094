/*
 * Stand-in for the host's Carbon event access, which exists only on Mac OS X: a piece of work to
 * run on the host's event thread.
 */
package com.apple.mrj.macos.carbon;

public interface CarbonEventClient {
    Object invoke();
}
