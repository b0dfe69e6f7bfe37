// Stand-in for Capacitor's Android API (com.getcapacitor.PermissionState).
package com.getcapacitor;

/**
 * Capacitor's PermissionState also has PROMPT and PROMPT_WITH_RATIONALE.
 */
public enum PermissionState {
    GRANTED,
    DENIED
}
