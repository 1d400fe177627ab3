package jeus.store.journal;

public abstract interface RecordRecoveryListener
{
  /**
   * Callback for each recovered record; NULL ignores every call.
   */
  public static final RecordRecoveryListener NULL = new RecordRecoveryListener() {
    public void recovered(Record record) {}
  };
  
  public abstract void recovered(Record record);
}
