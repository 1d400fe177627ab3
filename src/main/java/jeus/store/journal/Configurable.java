/*
 * Holds a journal store configuration that subclasses read through the protected field; setConfig
 * swaps the reference with no checks.
 */
package jeus.store.journal;

class Configurable {
    protected JournalStoreConfig config;

    public Configurable(JournalStoreConfig config) {
        super();
        this.config = config;
    }

    public JournalStoreConfig getConfig() {
        return config;
    }

    public void setConfig(JournalStoreConfig config) {
        this.config = config;
    }
}
