/*
 * Appends a plain-text record of each configuration change to a log file. The three public methods
 * turn the old and new entities into strings and pass them to update. update opens the file
 * through getOutputStreamWriter, writes one timestamped entry and closes it again, so each call
 * stands alone.
 */
package io.gitee.marslilei.artemis.client.io;

import io.gitee.marslilei.artemis.client.entities.DatasourceEntities;
import io.gitee.marslilei.artemis.client.entities.ImplementEntities;
import io.gitee.marslilei.artemis.client.entities.ParamEntities;
import io.gitee.marslilei.artemis.client.exceptions.ArtemisException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Description: xml更新日志
 */
public class LogWrite {

    private static final String divider =
            "\n----------------------------------------------------------------------------------\n";

    /**
     * Creates the file when it is absent, otherwise opens it in append mode so earlier entries are
     * kept; output is UTF-8. Any failure, including a missing parent directory, becomes an
     * ArtemisException with a fixed message and no cause.
     */
    private static OutputStreamWriter getOutputStreamWriter(String logPath) {
        try {
            File file = new File(logPath);
            FileOutputStream fos = null;
            if (!file.exists()) {
                file.createNewFile();
                fos = new FileOutputStream(file);
            } else {
                fos = new FileOutputStream(file, true);
            }
            return new OutputStreamWriter(fos, "UTF-8");
        } catch (Exception e) {
            throw new ArtemisException("LogFile create failed");
        }
    }

    /**
     * Each entry is a timestamp in yyyy-MM-dd HH:mm:ss, two spaces, "update:", an oldMapper line,
     * a newMapper line, then the divider. Closing the writer in try-with-resources flushes the
     * entry.
     */
    private static void update(String oldString, String newString, String logPath) {
        try (OutputStreamWriter outputStreamWriter = getOutputStreamWriter(logPath)) {
            outputStreamWriter.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            outputStreamWriter.write("  ");
            outputStreamWriter.write("update: \n");
            outputStreamWriter.write(String.format("oldMapper: %s", oldString));
            outputStreamWriter.write("\n");
            outputStreamWriter.write(String.format("newMapper: %s", newString));
            outputStreamWriter.write(divider);
        } catch (Exception e) {
            throw new ArtemisException(e.getMessage());
        }
    }

    /**
     * The old entity is null when a new name is added, and is logged as "null".
     */
    public static void updateDatasource(
            DatasourceEntities oldDatasource, DatasourceEntities newDatasource, String logPath) {
        update(String.valueOf(oldDatasource), newDatasource.toString(), logPath);
    }

    /**
     * The new entity must be non-null: its toString runs before update is entered, so a null
     * throws NullPointerException that is not wrapped. A null old entity is logged as "null".
     */
    public static void updateImplement(ImplementEntities oldImplement, ImplementEntities newImplement, String logPath) {
        update(String.valueOf(oldImplement), newImplement.toString(), logPath);
    }

    public static void updateParam(ParamEntities oldParam, ParamEntities newParam, String logPath) {
        update(String.valueOf(oldParam), newParam.toString(), logPath);
    }
}
