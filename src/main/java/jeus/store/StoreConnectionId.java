package jeus.store;

/**
 * Identifies a connection; implementations are used as map keys, so they define equals and
 * hashCode by value.
 */
public interface StoreConnectionId {
}
