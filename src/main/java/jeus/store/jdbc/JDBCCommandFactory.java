/*
 * Builds the JDBC commands for one store table. It holds the store, the store's platform, the
 * configuration and the configured table name. Check, drop and truncate commands are the same for
 * every subclass and are created here. Subclasses supply the schema-specific commands for create,
 * dump, recover, insert, delete, update and read. The three concrete getters each return a new
 * command, which matters because a command's latch completes only once.
 */
package jeus.store.jdbc;

import java.nio.ByteBuffer;

import jeus.store.StoreDumpListener;
import jeus.store.jdbc.command.CheckCommand;
import jeus.store.jdbc.command.DropCommand;
import jeus.store.jdbc.command.TruncateCommand;

public abstract class JDBCCommandFactory {

    protected final JDBCStore store;
    protected final DatabasePlatform platform;
    protected final JDBCStoreConfig config;
    protected final String tableName;

    protected JDBCCommandFactory(JDBCStore store, JDBCStoreConfig config) {
        this.store = store;
        // The platform is read from the store at construction, so the store must already have it
        // when a factory is built.
        this.platform = store.getDatabasePlatform();
        this.config = config;
        this.tableName = config.getTableName();
    }

    public String getTableName() {
        return tableName;
    }

    public final CheckCommand getCheckCommand() {
        return new CheckCommand(store, this, platform);
    }

    public final DropCommand getDropCommand() {
        return new DropCommand(store, this);
    }

    public final TruncateCommand getTruncateCommand() {
        return new TruncateCommand(store, this);
    }

    public abstract JDBCCommand<Void> getCreateSchemaCommand();
    public abstract JDBCCommand<Void> getDumpCommand(StoreDumpListener listener);
    public abstract JDBCCommand<Void> getRecoverCommand();
    public abstract JDBCCommand getDeleteUnrecoverableCommand();
    public abstract JDBCCommand<Void> getInsertCommand(JDBCStoreRid rid, boolean persistent, String name, ByteBuffer[] ctxs);
    public abstract JDBCCommand<Void> getDeleteCommand(JDBCStoreRid rid);
    public abstract BatchedCommand getBatchedDeleteCommand(JDBCStoreRid[] rids);
    public abstract JDBCCommand getUpdateCommand(JDBCStoreRid rid, boolean persistent, ByteBuffer[] ctxs);
    public abstract JDBCCommand<ByteBuffer> getReadCommand(JDBCStoreRid rid);

}
