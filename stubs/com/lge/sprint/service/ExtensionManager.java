/*
 * Stand-in for the device firmware's Sprint extension service (not served by any registry).
 * The host registers one under getServiceName(); chameleonObjectProcess would apply the
 * carrier's rebranding data, which is not here.
 */
package com.lge.sprint.service;

public class ExtensionManager {
    public static String getServiceName() {
        return "sprint_extension";
    }

    public void chameleonObjectProcess() {
    }
}
