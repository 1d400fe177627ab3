/*
 * Stand-in for the maker's utility library (jeus.util), which is not served: the superclass of
 * the message catalogues.
 */
package jeus.util.message;

public class JeusMessage {
}
