/*
 * Saves a PackedResource to the file path held by DiskWriteTask, on its own thread. startSaving
 * starts that thread only when a non-empty path and a source are both present. run opens the file
 * read-write, truncates or creates it, and writes it through PackedResource.save. Unless save
 * reports success, the finally block deletes the file; it closes the connection in every case.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class FileSaveTask extends DiskWriteTask
{
    private PackedResource source;

    public FileSaveTask(final FileCache fileCache, final String key, final PackedResource source)
    {
        super(fileCache, key, null);
        this.source = source;
    }

    public final void startSaving()
    {
        if (super.path != null && super.path.length() > 0 && this.source != null) new Thread(this).start();
    }

    public final void run()
    {
        boolean saved = false;
        FileConnection fileConnection = null;
        try
        {
            // Mode 3 is Connector.READ_WRITE, which truncate, create and delete all need.
            if ((fileConnection = (FileConnection)Connector.open(super.path, 3)) != null)
            {
                if (fileConnection.exists())
                {
                	fileConnection.truncate(0L);
                }
                else
                {
                    fileConnection.create();
                }
                if (PackedResource.save(this.source, fileConnection))
                {
                    // saved becomes true only if save returns true; a false result leaves the file
                    // to be deleted in the finally block.
                    saved = true;
                }
            }
        }
        catch (Exception ex)
        {
            // the finally block deletes the partial file and closes the connection
            return;
        }
        finally
        {
            if (fileConnection != null)
            {
                try
                {
                    if (!saved && fileConnection.exists())
                    {
                        fileConnection.delete();
                    }
                }
                catch (Exception ex4)
                {
                }
                try
                {
                    fileConnection.close();
                }
                catch (Exception ex5)
                {
                }
            }
        }
    }
}
