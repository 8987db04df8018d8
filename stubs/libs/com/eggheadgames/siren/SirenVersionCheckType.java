/*
 * Stand-in for the Siren update-check library: when the check runs. IMMEDIATELY runs it on
 * every call.
 */
package com.eggheadgames.siren;

public enum SirenVersionCheckType {
    IMMEDIATELY
}
