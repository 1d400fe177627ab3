/*
 * Hands out increasing record ids and, during recovery, tracks the highest id seen along with the
 * rids of non-delete records by id. New ids then continue past the recovered ones.
 */
package jeus.store.journal;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;

final class RecordManager implements RecordRecoveryListener { private AtomicLong nextId;
  private final boolean concurrent;
  private Map<Long, JournalStoreRid> recoveredRids;
  
  public RecordManager(boolean concurrent) { this.concurrent = concurrent;
    nextId = new AtomicLong(0L);
    recoveredRids = new TreeMap<>();
  }
  
  /**
   * A rid without a location is swapped for the recovered rid with the same id, or null if none
   * was recovered.
   */
  JournalStoreRid getRecoveredRid(JournalStoreRid rid) { if (rid.getLocation() == null) {
      return recoveredRids.get(rid.getId());
    }
    return rid;
  }
  
  public void recovered(Record record)
  {
    JournalStoreRid rid = record.getRid();
    // For example, after ids 5 and 9 are recovered nextId holds 9, so the next
    // createJournalStoreRid returns 10.
    nextId.set(Math.max(rid.getId(), nextId.get()));
    if (!record.isDelete()) {
      recoveredRids.put(rid.getId(), rid);
    }
  }
  
  public void clearRecoveredRids() {
    recoveredRids.clear();
  }
  
  public JournalStoreRid createJournalStoreRid() {
    long id = nextId.incrementAndGet();
    if (concurrent) {
      return new JournalStoreRid(id, new ReentrantReadWriteLock());
    }
    return new JournalStoreRid(id);
  }
  
  public void close() {}
}
