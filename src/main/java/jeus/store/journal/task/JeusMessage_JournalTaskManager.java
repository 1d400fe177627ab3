package jeus.store.journal.task;

import java.util.logging.Level;

import jeus.util.logging.message.ErrorMsgManager;
import jeus.util.message.JeusMessage;

/**
 * Message ids and levels for the journal task manager; each id _N pairs with _N_LEVEL and _N_MSG.
 */
public class JeusMessage_JournalTaskManager extends JeusMessage {
    public static final String moduleName = "JournalTaskMgr";

    /**
     * Journal Task Started (bufferSize = {0})
     * <ul>
     *  <b>ARG</b>
     *  <li>{@code {arg1}}</li>
     *      <ul>
     *          <li>Buffer Size</li>
     *      </ul>
     * </ul>
     */
    public static int _1;
    public static final Level _1_LEVEL = Level.INFO;
    /**
     * {0} receives the ring buffer size that JournalTaskManager.start logs.
     */
    public static final String _1_MSG = "Disruptor for Journal Task has been started. (bufferSize = {0})";

    /**
     * Journal Task Stopped
     * <ul>
     *  <b>No ARG</b>
     * </ul>
     */
    public static int _2;
    public static final Level _2_LEVEL = Level.INFO;
    public static final String _2_MSG = "Disruptor for Journal Task has been stopped.";

    static {
        // Runs once when the class loads; the ids _1 and _2 are not final, so they stay 0 unless
        // assigned after declaration.
        ErrorMsgManager.init(JeusMessage_JournalTaskManager.class);
    }

}
