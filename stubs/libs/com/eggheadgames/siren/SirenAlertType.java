/*
 * Stand-in for the Siren update-check library (no registry serves it): how the update alert
 * behaves. FORCE shows a dialog that cannot be dismissed.
 */
package com.eggheadgames.siren;

public enum SirenAlertType {
    FORCE
}
