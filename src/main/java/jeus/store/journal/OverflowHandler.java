/*
 * Single action that resolves one detected overflow and returns whether it succeeded.
 */
package jeus.store.journal;

public interface OverflowHandler {
    boolean handleOverflow();
}
