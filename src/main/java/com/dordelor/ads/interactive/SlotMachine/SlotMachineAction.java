/*
 * Empty abstract base type with no members or behaviour of its own.
 */
package com.dordelor.ads.interactive.SlotMachine;

public abstract class SlotMachineAction {
}
