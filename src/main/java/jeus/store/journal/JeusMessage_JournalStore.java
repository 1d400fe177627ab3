package jeus.store.journal;

import java.util.logging.Level;

import jeus.util.logging.message.ErrorMsgManager;
import jeus.util.message.JeusMessage;

/**
 * Message catalogue for the journal store. Each message number N is three fields: the int _N, its
 * level _N_LEVEL and its text _N_MSG. A new message needs all three under the same number.
 */
public class JeusMessage_JournalStore extends JeusMessage { 
	/**
	 * Module name for the messages in this class.
	 */
	public static final String moduleName =  "JournalStore";
	
	// Information messages
	/**
	 * Openning JournalStore({0}).<br>
	 * Cause: Openning JournalStore({0}).<br>
	 * Action: No action<br>
	 */
	public static int _1;
	public static final Level _1_LEVEL = Level.INFO;
	/**
	 * {0}, {1} and so on in each text are positional arguments, filled in the order the values are
	 * passed.
	 */
	public static final String _1_MSG ="Openning JournalStore({0}).";

	/**
	 * Configurations of JournalStore({0}) :{1}<br>
	 * Cause: Configurations of JournalStore({0}) :{1}<br>
	 * Action: No action<br>
	 */
	public static int _2;
	public static final Level _2_LEVEL = Level.CONFIG;
	public static final String _2_MSG ="Configurations of JournalStore({0}) :{1}";

	/**
	 * Starting JournalStore({0}).<br>
	 * Cause: Starting JournalStore({0}).<br>
	 * Action: No action<br>
	 */
	public static int _3;
	public static final Level _3_LEVEL = Level.INFO;
	public static final String _3_MSG ="Starting JournalStore({0}).";

	/**
	 * Recovering JournalStore({0}).<br>
	 * Cause: Recovering JournalStore({0}).<br>
	 * Action: No action<br>
	 */
	public static int _4;
	public static final Level _4_LEVEL = Level.INFO;
	public static final String _4_MSG ="Recovering JournalStore({0}).";

	/**
	 * Closing JournalStore({0}).<br>
	 * Cause: Closing JournalStore({0}).<br>
	 * Action: No action<br>
	 */
	public static int _5;
	public static final Level _5_LEVEL = Level.INFO;
	public static final String _5_MSG ="Closing JournalStore({0}).";

	/**
	 * Creating a JournalStoreConnection({0}).<br>
	 * Cause: Creating a JournalStoreConnection({0}).<br>
	 * Action: No action<br>
	 */
	public static int _6;
	public static final Level _6_LEVEL = Level.INFO;
	public static final String _6_MSG ="Creating a JournalStoreConnection({0}).";

	/**
	 * JournalStoreConnection({0}) is closed.<br>
	 * Cause: JournalStoreConnection({0}) is closed.<br>
	 * Action: No action<br>
	 */
	public static int _7;
	public static final Level _7_LEVEL = Level.INFO;
	public static final String _7_MSG ="JournalStoreConnection({0}) is closed.";

	/**
	 * Exception occurred while recovering record from second store.<br>
	 * Cause: Exception occurred while recovering record from second store.<br>
	 * Action: No action<br>
	 */
	public static int _8;
	public static final Level _8_LEVEL = Level.SEVERE;
	public static final String _8_MSG ="Exception occurred while recovering record from second store.";

	/**
	 * JournalStore({0}) is opened.<br>
	 * Cause: JournalStore({0}) is opened.<br>
	 * Action: No action<br>
	 */
	public static int _9;
	public static final Level _9_LEVEL = Level.INFO;
	public static final String _9_MSG ="JournalStore({0}) is opened.";

	/**
	 * JournalStore({0}) is started.<br>
	 * Cause: JournalStore({0}) is started.<br>
	 * Action: No action<br>
	 */
	public static int _10;
	public static final Level _10_LEVEL = Level.INFO;
	public static final String _10_MSG ="JournalStore({0}) is started.";

	/**
	 * JournalStore({0}) is recovered. Recovery took {1} ms.<br>
	 * Cause: JournalStore({0}) is recovered. Recovery took {1} ms.<br>
	 * Action: No action<br>
	 */
	public static int _11;
	public static final Level _11_LEVEL = Level.INFO;
	public static final String _11_MSG ="JournalStore({0}) is recovered. Recovery took {1} ms.";

	/**
	 * JournalStore({0}) is closed.<br>
	 * Cause: JournalStore({0}) is closed.<br>
	 * Action: No action<br>
	 */
	public static int _12;
	public static final Level _12_LEVEL = Level.INFO;
	public static final String _12_MSG ="JournalStore({0}) is closed.";

	// Fine messages

	/**
	 * new write buffer size is {0}bytes,.<br>
	 * Cause: new write buffer size is {0}bytes,.<br>
	 * Action: No action<br>
	 */
	public static int _32;
	public static final Level _32_LEVEL = Level.FINE;
	public static final String _32_MSG ="new write buffer size is {0}bytes,";

	// Severe messages
	/**
	 * Exception occured while executing JournalTask.<br>
	 * Cause: Exception occured while executing JournalTask.<br>
	 * Action: No action<br>
	 */
	public static int _51;
	public static final Level _51_LEVEL = Level.SEVERE;
	public static final String _51_MSG ="Exception occured while executing JournalTask.";

	// ------------------------------------
	//  JournalStore
	// ------------------------------------
	
	// Fine messages
	/**
	 * Deleting log files of JournalStore({0}).<br>
	 * Cause: Deleting log files of JournalStore({0}).<br>
	 * Action: No action<br>
	 */
	public static int _101;
	public static final Level _101_LEVEL = Level.FINE;
	public static final String _101_MSG ="Deleting log files of JournalStore({0}).";

	/**
	 * Base directory '{0}' for JournalStore({1}) does not exist.<br>
	 * Cause: Base directory '{0}' for JournalStore({1}) does not exist.<br>
	 * Action: No action<br>
	 */
	public static int _102;
	public static final Level _102_LEVEL = Level.WARNING;
	public static final String _102_MSG ="Base directory '{0}' for JournalStore({1}) does not exist.";

	/**
	 * Exception ocurred while creating LogFileManager for JournalStore({0}).<br>
	 * Cause: Exception ocurred while creating LogFileManager for JournalStore({0}).<br>
	 * Action: No action<br>
	 */
	public static int _103;
	public static final Level _103_LEVEL = Level.SEVERE;
	public static final String _103_MSG ="Exception ocurred while creating LogFileManager for JournalStore({0}).";

	/**
	 * Opening the control file '{0}' for JournalStore({1}).<br>
	 * Cause: Opening the control file '{0}' for JournalStore({1}).<br>
	 * Action: No action<br>
	 */
	public static int _104;
	public static final Level _104_LEVEL = Level.FINE;
	public static final String _104_MSG ="Opening the control file '{0}' for JournalStore({1}).";

	/**
	 * Exception ocurred while openning Control File '{0}' for JournalStore({1}).<br>
	 * Cause: Exception ocurred while openning Control File '{0}' for JournalStore({1}).<br>
	 * Action: No action<br>
	 */
	public static int _105;
	public static final Level _105_LEVEL = Level.SEVERE;
	public static final String _105_MSG ="Exception ocurred while openning Control File '{0}' for JournalStore({1}).";

	/**
	 * Closing the control file '{0}' for JournalStore({1}).<br>
	 * Cause: Closing the control file '{0}' for JournalStore({1}).<br>
	 * Action: No action<br>
	 */
	public static int _106;
	public static final Level _106_LEVEL = Level.FINE;
	public static final String _106_MSG ="Closing the control file '{0}' for JournalStore({1}).";

	/**
	 * Exception ocurred while closing Control File '{0}' for JournalStore({1}).<br>
	 * Cause: Exception ocurred while closing Control File '{0}' for JournalStore({1}).<br>
	 * Action: No action<br>
	 */
	public static int _107;
	public static final Level _107_LEVEL = Level.SEVERE;
	public static final String _107_MSG ="Exception ocurred while closing Control File '{0}' for JournalStore({1}).";

	/**
	 * Opening the index file '{0}' for JournalStore({1}).<br>
	 * Cause: Opening the index file '{0}' for JournalStore({1}).<br>
	 * Action: No action<br>
	 */
	public static int _108;
	public static final Level _108_LEVEL = Level.FINE;
	public static final String _108_MSG ="Opening the index file '{0}' for JournalStore({1}).";

	/**
	 * Exception ocurred while loading Index File '{0}' for JournalStore({1}).<br>
	 * Cause: Exception ocurred while loading Index File '{0}' for JournalStore({1}).<br>
	 * Action: No action<br>
	 */
	public static int _109;
	public static final Level _109_LEVEL = Level.WARNING;
	public static final String _109_MSG ="Exception ocurred while loading Index File '{0}' for JournalStore({1}).";

	/**
	 * Exception ocurred while storing Index File '{0}' for JournalStore({1}).<br>
	 * Cause: Exception ocurred while storing Index File '{0}' for JournalStore({1}).<br>
	 * Action: No action<br>
	 */
	public static int _110;
	public static final Level _110_LEVEL = Level.WARNING;
	public static final String _110_MSG ="Exception ocurred while storing Index File '{0}' for JournalStore({1}).";

	/**
	 * Storing the index file '{0}' for JournalStore({1}).<br>
	 * Cause: Storing the index file '{0}' for JournalStore({1}).<br>
	 * Action: No action<br>
	 */
	public static int _111;
	public static final Level _111_LEVEL = Level.FINE;
	public static final String _111_MSG ="Storing the index file '{0}' for JournalStore({1}).";

	/**
	 * Locking JournalStore({0}).<br>
	 * Cause: Locking JournalStore({0}).<br>
	 * Action: No action<br>
	 */
	public static int _112;
	public static final Level _112_LEVEL = Level.FINE;
	public static final String _112_MSG ="Locking JournalStore({0}).";

	/**
	 * Exception ocurred while locking JournalStore({0}).<br>
	 * Cause: Exception ocurred while locking JournalStore({0}).<br>
	 * Action: No action<br>
	 */
	public static int _113;
	public static final Level _113_LEVEL = Level.SEVERE;
	public static final String _113_MSG ="Exception ocurred while locking JournalStore({0}).";

	/**
	 * Exception ocurred while unlocking JournalStore({0}).<br>
	 * Cause: Exception ocurred while unlocking JournalStore({0}).<br>
	 * Action: No action<br>
	 */
	public static int _114;
	public static final Level _114_LEVEL = Level.SEVERE;
	public static final String _114_MSG ="Exception ocurred while unlocking JournalStore({0}).";

	/**
	 * Creating log files for JournalStore({0}).<br>
	 * Cause: Creating log files for JournalStore({0}).<br>
	 * Action: No action<br>
	 */
	public static int _115;
	public static final Level _115_LEVEL = Level.FINE;
	public static final String _115_MSG ="Creating log files for JournalStore({0}).";

	/**
	 * Storing log files for JournalStore({0}). cleanClose={1}.<br>
	 * Cause: Storing log files for JournalStore({0}). cleanClose={1}.<br>
	 * Action: No action<br>
	 */
	public static int _116;
	public static final Level _116_LEVEL = Level.FINE;
	public static final String _116_MSG ="Storing log files for JournalStore({0}). cleanClose={1}.";

	/**
	 * Exception ocurred while storing log files.(control file is '{0}').<br>
	 * Cause: Exception ocurred while storing log files.(control file is '{0}').<br>
	 * Action: No action<br>
	 */
	public static int _117;
	public static final Level _117_LEVEL = Level.SEVERE;
	public static final String _117_MSG ="Exception ocurred while storing log files.(control file is '{0}')";

	/**
	 * Loading log files for JournalStore({0}).<br>
	 * Cause: Loading log files for JournalStore({0}).<br>
	 * Action: No action<br>
	 */
	public static int _118;
	public static final Level _118_LEVEL = Level.FINE;
	public static final String _118_MSG ="Loading log files for JournalStore({0}).";

	/**
	 * Loaded log files is {0}. <br>
	 * Cause: Loaded log files is {0}. <br>
	 * Action: No action<br>
	 */
	public static int _119;
	public static final Level _119_LEVEL = Level.INFO;
	public static final String _119_MSG ="Loaded log files is {0}. ";

	/**
	 * Exception ocurred while loading control file '{0}'.<br>
	 * Cause: Exception ocurred while loading control file '{0}'.<br>
	 * Action: No action<br>
	 */
	public static int _120;
	public static final Level _120_LEVEL = Level.SEVERE;
	public static final String _120_MSG ="Exception ocurred while loading control file '{0}'.";

	/**
	 * Changing the appending log file from {0} to {1}.<br>
	 * Cause: Changing the appending log file from {0} to {1}.<br>
	 * Action: No action<br>
	 */
	public static int _121;
	public static final Level _121_LEVEL = Level.FINE;
	public static final String _121_MSG ="Changing the appending log file from {0} to {1}.";

	/**
	 * Log file({0}) is overflowed. log file path=({1}).<br>
	 * Cause: Log file({0}) is overflowed. log file path=({1}).<br>
	 * Action: No action<br>
	 */
	public static int _122;
	public static final Level _122_LEVEL = Level.FINE;
	public static final String _122_MSG ="Log file({0}) is overflowed. log file path=({1}).";

	/**
	 * Closing LogFileManager.<br>
	 * Cause: Closing LogFileManager.<br>
	 * Action: No action<br>
	 */
	public static int _123;
	public static final Level _123_LEVEL = Level.FINE;
	public static final String _123_MSG ="Closing LogFileManager.";

	// Finest messages
	/**
	 * Updating ActiveMark. old={0}, new={1}.<br>
	 * Cause: Updating ActiveMark. old={0}, new={1}.<br>
	 * Action: No action<br>
	 */
	public static int _124;
	public static final Level _124_LEVEL = Level.FINEST;
	public static final String _124_MSG ="Updating ActiveMark. old={0}, new={1}.";

	/**
	 * Record[{0}] deleted.<br>
	 * Cause: Record[{0}] deleted.<br>
	 * Action: No action<br>
	 */
	public static int _125;
	public static final Level _125_LEVEL = Level.FINEST;
	public static final String _125_MSG ="Record[{0}] deleted.";

	/**
	 * Record[{0}] inserted.<br>
	 * Cause: Record[{0}] inserted.<br>
	 * Action: No action<br>
	 */
	public static int _126;
	public static final Level _126_LEVEL = Level.FINEST;
	public static final String _126_MSG ="Record[{0}] inserted.";

	/**
	 * Scanning log files from active mark({0}) for collecting deleted records.<br>
	 * Cause: Scanning log files from active mark({0}) for collecting deleted records.<br>
	 * Action: No action<br>
	 */
	public static int _127;
	public static final Level _127_LEVEL = Level.INFO;
	public static final String _127_MSG ="Scanning log files from active mark({0}) for collecting deleted records.";

	/**
	 * Recovering records without deleted records from active mark({0}).<br>
	 * Cause: Recovering records without deleted records from active mark({0}).<br>
	 * Action: No action<br>
	 */
	public static int _128;
	public static final Level _128_LEVEL = Level.INFO;
	public static final String _128_MSG ="Recovering records without deleted records from active mark({0}).";

	/**
	 * Recovering records fastly with deleted records from active mark({0}).<br>
	 * Cause: Recovering records fastly with deleted records from active mark({0}).<br>
	 * Action: No action<br>
	 */
	public static int _129;
	public static final Level _129_LEVEL = Level.INFO;
	public static final String _129_MSG ="Recovering records fastly with deleted records from active mark({0}).";

	/**
	 * Current log file list {0}.<br>
	 * Cause: Current log file list {0}.<br>
	 * Action: No action<br>
	 */
	public static int _130;
	public static final Level _130_LEVEL = Level.FINER;
	public static final String _130_MSG ="Current log file list {0}.";

	/**
	 * Unrecoverable record({0}) is recovered.<br>
	 * Cause: Unrecoverable record({0}) is recovered.<br>
	 * Action: No action<br>
	 */
	public static int _201;
	public static final Level _201_LEVEL = Level.FINEST;
	public static final String _201_MSG ="Unrecoverable record({0}) is recovered.";

	/**
	 * Starting deleting unrecoverable records for journal store connection ({0}). unrecoverable record count is {1}.<br>
	 * Cause: Starting deleting unrecoverable records for journal store connection ({0}). unrecoverable record count is {1}.<br>
	 * Action: No action<br>
	 */
	public static int _202;
	public static final Level _202_LEVEL = Level.FINE;
	public static final String _202_MSG ="Starting deleting unrecoverable records for journal store connection ({0}). unrecoverable record count is {1}.";

	/**
	 * JournalStore exception is occurred while deleting unrecoverable records for journal store connection({0}).<br>
	 * Cause: JournalStore exception is occurred while deleting unrecoverable records for journal store connection({0}).<br>
	 * Action: No action<br>
	 */
	public static int _203;
	public static final Level _203_LEVEL = Level.SEVERE;
	public static final String _203_MSG ="JournalStore exception is occurred while deleting unrecoverable records for journal store connection({0}).";

	/**
	 * Creating a new JournalStore({0}).<br>
	 */
	public static int _301;
	public static final Level _301_LEVEL = Level.INFO;
	public static final String _301_MSG ="Creating a new JournalStore({0}).";

	/**
	 * JournalStore({0}) is opened.<br>
	 */
	public static int _302;
	public static final Level _302_LEVEL = Level.FINE;
	public static final String _302_MSG ="JournalStore({0}) is opened.";

	/**
	 * Opened journal stores : {0}<br>
	 */
	public static int _303;
	public static final Level _303_LEVEL = Level.FINER;
	public static final String _303_MSG ="Opened journal stores : {0}";

	/**
	 * JournalStore({0}) is started.<br>
	 */
	public static int _304;
	public static final Level _304_LEVEL = Level.FINE;
	public static final String _304_MSG ="JournalStore({0}) is started.";

	/**
	 * JournalStore({0}) is closed.<br>
	 */
	public static int _305;
	public static final Level _305_LEVEL = Level.FINE;
	public static final String _305_MSG ="JournalStore({0}) is closed.";

	/**
	 * Opening log file '{0}'.<br>
	 */
	public static int _401;
	public static final Level _401_LEVEL = Level.FINE;
	public static final String _401_MSG ="Opening log file '{0}'.";

	/**
	 * Exception ocurred while openning log file channel '{0}'.<br>
	 */
	public static int _402;
	public static final Level _402_LEVEL = Level.SEVERE;
	public static final String _402_MSG ="Exception ocurred while openning log file channel '{0}'.";

	/**
	 * Exception ocurred while initializing log file '{0}'.<br>
	 */
	public static int _403;
	public static final Level _403_LEVEL = Level.SEVERE;
	public static final String _403_MSG ="Exception ocurred while initializing log file '{0}'.";

	/**
	 * Exception ocurred while synchronizing log file {0}.<br>
	 */
	public static int _404;
	public static final Level _404_LEVEL = Level.SEVERE;
	public static final String _404_MSG ="Exception ocurred while synchronizing log file {0}.";

	/**
	 * Exception ocurred while closing log file {0}.<br>
	 */
	public static int _405;
	public static final Level _405_LEVEL = Level.SEVERE;
	public static final String _405_MSG ="Exception ocurred while closing log file {0}.";

	/**
	 * Exception ocurred while writing record data to log file {0}. offset={1}.<br>
	 */
	public static int _406;
	public static final Level _406_LEVEL = Level.SEVERE;
	public static final String _406_MSG ="Exception ocurred while writing record data to log file {0}. offset={1}.";

	/**
	 * Log file({0})'s usage must be greater than or equal to zero. but {1}<br>
	 */
	public static int _407;
	public static final Level _407_LEVEL = Level.SEVERE;
	public static final String _407_MSG ="Log file({0})'s usage must be greater than or equal to zero. but {1}";

	/**
	 * Exception ocurred while reading record data from log file {0}. offset={1}.<br>
	 */
	public static int _408;
	public static final Level _408_LEVEL = Level.SEVERE;
	public static final String _408_MSG ="Exception ocurred while reading record data from log file {0}. offset={1}.";

	/**
	 * Reading a record from {0}.<br>
	 */
	public static int _409;
	public static final Level _409_LEVEL = Level.FINEST;
	public static final String _409_MSG ="Reading a record from {0}.";

	/**
	 * Exception ocurred while reading record data from log file '{0}'. location=({1}).<br>
	 */
	public static int _410;
	public static final Level _410_LEVEL = Level.SEVERE;
	public static final String _410_MSG ="Exception ocurred while reading record data from log file '{0}'. location=({1}).";

	/**
	 * Exception ocurred while parsing record data from log file {0}. location=({1}).<br>
	 */
	public static int _411;
	public static final Level _411_LEVEL = Level.SEVERE;
	public static final String _411_MSG ="Exception ocurred while parsing record data from log file {0}. location=({1}).";

	/**
	 * Exception occurred while getting size of log file({0}).<br>
	 */
	public static int _412;
	public static final Level _412_LEVEL = Level.SEVERE;
	public static final String _412_MSG ="Exception occurred while getting size of log file({0}).";

	/**
	 * Finding offset in log file '{0}' cause JournalStore was uncleanly closed. Offset is  {1}<br>
	 */
	public static int _413;
	public static final Level _413_LEVEL = Level.SEVERE;
	public static final String _413_MSG ="Finding offset in log file '{0}' cause JournalStore was uncleanly closed. Offset is  {1}";

	/**
	 * Found offset in log file '{0}' is {1}.<br>
	 */
	public static int _414;
	public static final Level _414_LEVEL = Level.INFO;
	public static final String _414_MSG ="Found offset in log file '{0}' is {1}.";

	/**
	 * Activating log file '{0}'. version={1}<br>
	 */
	public static int _415;
	public static final Level _415_LEVEL = Level.FINE;
	public static final String _415_MSG ="Activating log file '{0}'. version={1}";

	/**
	 * Closing log file '{0}'.<br>
	 */
	public static int _416;
	public static final Level _416_LEVEL = Level.FINE;
	public static final String _416_MSG ="Closing log file '{0}'.";

	/**
	 * Updating log file state. offset={0}, usage={1}, size={2}.<br>
	 */
	public static int _417;
	public static final Level _417_LEVEL = Level.FINEST;
	public static final String _417_MSG ="Updating log file state. offset={0}, usage={1}, size={2}.";

	/**
	 * Writing record data. size to write={0}.<br>
	 */
	public static int _418;
	public static final Level _418_LEVEL = Level.FINEST;
	public static final String _418_MSG ="Writing record data. size to write={0}.";

	static {
		ErrorMsgManager.init(JeusMessage_JournalStore.class);
	}

}
