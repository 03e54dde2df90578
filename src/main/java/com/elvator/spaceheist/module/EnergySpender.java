/*
 * Marker with no members: implementing modules receive starting energy and may spend energy.
 */
package com.elvator.spaceheist.module;

public interface EnergySpender {
}
