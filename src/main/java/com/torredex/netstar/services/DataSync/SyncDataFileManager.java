/*
 * Stores pending sync payloads as text files in a "ds" folder under the app's private files
 * directory, one file for each cleaned capture-time name, and reads, lists and deletes them.
 * SyncDataManagers writes through CreateDataSyncFile. It then lists the folder with
 * GetDataSyncFilesAvailable, reads each entry with the File overload of ReadDataSyncFile, and
 * deletes a file by name once the server accepts it. Every method catches its own exceptions, logs
 * them, and returns an empty string, false or an empty list instead of throwing. When the folder
 * is missing, listFiles returns null, and methods that do not check for that fall into their catch
 * blocks.
 */
package com.torredex.netstar.services.DataSync;

import android.content.Context;

import com.torredex.netstar.extentions.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;

public class SyncDataFileManager
{
    public final String TAG = "SyncDataFileManager";
    /**
     * Used only to locate the app's files directory and to pass to Logger.
     */
    Context mContext;

    public SyncDataFileManager(Context context)
    {
        this.mContext = context;
    }

    /**
     * Appends data to the file named after fileName and returns true only when the write and close
     * both complete; every error path returns false.
     */
    public boolean CreateDataSyncFile(String fileName, String data)
    {
        String fData = "";
        try
        {

            //get the directory for the data sync files.
            final File path = new File(mContext.getFilesDir(), "ds");
            //make sure the path directory exists.
            if (!path.exists())
            {
                //Make it, if it doesn't exist
                path.mkdir();
            }

            // Spaces and asterisks are dropped, slashes become dashes and ".txt" is added, so "a
            // b/c*" becomes "ab-c.txt"; two calls that clean to the same name share one file.
            final File file = new File(path, fileName.replace(" ", "").replace("*", "").replace("/", "-") + ".txt");

            fData = data.replaceAll("\\\\n", Matcher.quoteReplacement("\\n")).replaceAll("\\\\", Matcher.quoteReplacement("\\"));

            // If the file cannot be created, the method returns false before anything is written.
            if (!file.exists())
            {
                try
                {
                    file.createNewFile();
                } catch (IOException e)
                {
                    Logger.Log(mContext, Logger.LoggerTypes.e, TAG, "CreateDataSyncFile error", e.toString());
                    return false;
                }
            }

            try
            {
                // Append to the existing file.
                FileOutputStream fOut = new FileOutputStream(file, true);
                // No charset is given, so the writer uses the platform default, which on Android
                // is UTF-8 and matches the readers below.
                OutputStreamWriter myOutWriter =
                        new OutputStreamWriter(fOut);

                // Nothing is written between appended payloads, so repeated calls for one name
                // join their strings end to end.
                myOutWriter.write(fData);

                myOutWriter.close();

                return true;

            } catch (Exception ex)
            {
                // After this catch, control falls through to the final return false.
                Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "CreateDataSyncFile Error.", ex.toString());
            }

        } catch (Exception ex)
        {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "CreateDataSyncFile Error.", ex.toString());
            return false;
        }


        return false;
    }

    /**
     * Matches the exact stored name, including the ".txt" that CreateDataSyncFile adds, and
     * returns an empty string when no file matches.
     */
    public String ReadDataSyncFile(String fileName)
    {
        StringBuilder text = new StringBuilder();

        try
        {
            final File path = new File(mContext.getFilesDir(), "ds");
            File[] files = path.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                if (files[i].getName().equals(fileName))
                {
                    try
                    {
                        FileInputStream fIn = new FileInputStream(files[i]);
                        InputStreamReader isr = new InputStreamReader(fIn, "UTF-8");

                        BufferedReader br = new BufferedReader(isr);
                        String line;
                        // readLine strips line endings and each line gets '\n' back, so "a\r\nb"
                        // is returned as "a\nb\n", and any nonempty result ends with a newline.
                        while ((line = br.readLine()) != null)
                        {
                            text.append(line);
                            text.append('\n');
                        }
                        br.close();

                        // Stops after the first match, since names in one folder are unique.
                        break;
                    } catch (FileNotFoundException ex)
                    {
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "ReadDataSyncFile Error.", ex.toString());
                    } catch (UnsupportedEncodingException ex)
                    {
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "ReadDataSyncFile Error.", ex.toString());
                    } catch (IOException ex)
                    {
                        Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "ReadDataSyncFile Error.", ex.toString());
                    }
                }
            }

        } catch (Exception ex)
        {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "ReadDataSyncFile Error.", ex.toString());
        }

        return text.toString();
    }

    /**
     * Reads the given file directly without scanning the folder; SyncDataManagers.SyncData uses
     * this overload on the listed files.
     */
    public String ReadDataSyncFile(File file)
    {
        StringBuilder text = new StringBuilder();

        try
        {
            FileInputStream fIn = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fIn, "UTF-8");

            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null)
            {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (FileNotFoundException ex)
        {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "ReadDataSyncFile Error.", ex.toString());
        } catch (UnsupportedEncodingException ex)
        {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "ReadDataSyncFile Error.", ex.toString());
        } catch (IOException ex)
        {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "ReadDataSyncFile Error.", ex.toString());
        }

        return text.toString();
    }

    /**
     * Joins every file in listFiles order, which File does not define; an exception stops the loop
     * and returns the text gathered so far.
     */
    public String ReadAllDataSyncFiles()
    {
        StringBuilder text = new StringBuilder();

        try
        {
            final File path = new File(mContext.getFilesDir(), "ds");
            File[] files = path.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                // Each file is opened inside the loop, so a failure on one skips all the files
                // after it.
                FileInputStream fIn = new FileInputStream(files[i]);
                InputStreamReader isr = new InputStreamReader(fIn, "UTF-8");

                BufferedReader br = new BufferedReader(isr);
                String line;
                while ((line = br.readLine()) != null)
                {
                    text.append(line);
                    text.append('\n');
                }
                br.close();
            }

        } catch (FileNotFoundException ex)
        {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "ReadAllDataSyncFiles Error.", ex.toString());
        } catch (UnsupportedEncodingException ex)
        {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "ReadAllDataSyncFiles Error.", ex.toString());
        } catch (IOException ex)
        {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "ReadAllDataSyncFiles Error.", ex.toString());
        } catch (Exception ex)
        {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "ReadAllDataSyncFiles Error.", ex.toString());
        }

        return text.toString();
    }

    /**
     * Returns the delete result for the first file with this exact name, or false when no file
     * matches or the listing fails.
     */
    public boolean DeleteDataSyncFile(String fileName)
    {
        try
        {
            final File path = new File(mContext.getFilesDir(), "ds");
            File[] files = path.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                if (files[i].getName().equals(fileName))
                {
                    return files[i].delete();
                }
            }
        } catch (Exception ex)
        {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "DeleteDataSyncFile Error.", ex.toString());
        }

        return false;
    }

    public boolean DeleteDataSyncFile(File file)
    {
        try
        {
            return file.delete();
        } catch (Exception ex)
        {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "DeleteDataSyncFile Error.", ex.toString());
            return false;
        }
    }

    /**
     * Individual delete results are ignored, so files that could not be removed stay on disk
     * without being logged.
     */
    public void DeleteAllDataSyncFiles()
    {
        try
        {
            final File path = new File(mContext.getFilesDir(), "ds");
            File[] files = path.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                files[i].delete();
            }
        } catch (Exception ex)
        {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "DeleteAllDataSyncFiles Error.", ex.toString());
        }
    }

    /**
     * Returns false for an empty folder, and also for a missing one, because the null listing
     * throws and the catch returns false.
     */
    public Boolean HasDataSyncFileAvailable()
    {
        try
        {
            final File path = new File(mContext.getFilesDir(), "ds");
            File[] files = path.listFiles();
            if (files.length > 0)
            {
                return true;
            } else
            {
                return false;
            }
        } catch (Exception ex)
        {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "HasDataSyncFileAvailable Error.", ex.toString());
            return false;
        }
    }

    public ArrayList<File> GetDataSyncFilesAvailable()
    {
        ArrayList<File> fileArrayList = new ArrayList<File>();

        try
        {
            final File path = new File(mContext.getFilesDir(), "ds");

            // A missing folder yields an empty list without logging, which is the normal case
            // before anything has been stored.
            if (!path.exists())
            {
                return fileArrayList;
            }

            File[] files = path.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                fileArrayList.add(files[i]);
            }
        } catch (Exception ex)
        {
            Logger.Log(mContext, Logger.LoggerTypes.d, TAG, "GetDataSyncFilesAvailable Error.", ex.toString());
        }

        return fileArrayList;
    }
}
