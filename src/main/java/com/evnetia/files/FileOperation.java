/*
 * Reads and writes small files in the app's private files directory, lists and filters directory
 * contents, and stores string maps as Java properties files. writeFile and readFile pass text
 * through byte-level helpers using the platform default charset. readProperties and
 * writeProperties work on the same file name, and writeProperties stages its output in a ".tmp"
 * sibling before renaming it over the target. Most failures are swallowed, so callers get null, an
 * empty string or an unchanged file instead of an exception.
 */
package com.evnetia.files;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class FileOperation {
    public void writeFile(Context context, String str,String filename) {
        this.writeBinaryFile(context, str.getBytes(),filename);
    }

    private static void writeBinaryFile(Context context,byte[] data, String filename) {
        OutputStream os = null;
        try {
            // MODE_PRIVATE truncates an existing file first, so a failure while writing leaves it
            // empty or partly written; the exception is dropped once the stream is closed.
            os = context.openFileOutput(filename,
                    Context.MODE_PRIVATE);
            os.write(data, 0, data.length);
            os.close();
        } catch (Exception e) {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception ce) {
            }
        }
    }

    public String readFile(Context context,String filename,int maxbytes) {
        String ret = "";
        // A missing file returns the empty string before openFileInput is tried, so callers cannot
        // tell it apart from an empty file.
        File testFile = new File( context.getFilesDir().getPath() + "/" + filename );
        if (false == testFile.exists())
        {
            return ret;
        }
        byte[] data = this.readBinaryFile(context,filename,maxbytes);
        ret = new String(data);
        return ret;
    }

    private byte[] readBinaryFile(Context context,String filename,int maxbytes) {
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        // maxbytes only sets the size of the read buffer and does not cap the result: with
        // maxbytes 4, a 10-byte file is read as 4, 4 and 2 bytes and returned whole.
        byte[] b = new byte[maxbytes];
        byte[] ret = null;
        int size = 0;
        try {
            is = context.openFileInput(filename);
            baos = new ByteArrayOutputStream();
            // The loop stops when read returns -1 at end of stream; on any exception ret stays
            // null rather than holding partial bytes.
            while ((size = is.read(b)) > 0) {
                baos.write(b, 0, size);
            }
            is.close();
            baos.close();
            ret = baos.toByteArray();
        } catch (Exception e) {
            try {
                if (is != null) {
                    is.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception ce) {
            }
        }
        return ret;
    }

    public File[] GetFileList(String strPath) {
        File tmpDir = new File(strPath);
        // A path naming a file lists that file's directory instead; a file path with no parent
        // returns null.
        if (tmpDir.isFile()) {
            tmpDir = tmpDir.getParentFile();
            if (tmpDir == null) {
                return null;
            }
        }
        final class Data {
            private File _data;

            public Data(File data) {
                _data = data;
            }

            public File getFile() {
                return _data;
            }

            // directories first, then by absolute path ignoring case
            public int Compare(Data cmp) {
                String str1 = _data.getAbsolutePath();
                String str2 = cmp._data.getAbsolutePath();
                if (cmp == null || cmp._data == null || _data == null) {
                    return 0;
                }
                if (_data.isDirectory() != cmp._data.isDirectory()) {
                    return _data.isDirectory() ? -1 : 1;
                }
                // All entries share one parent, so this orders by name: a directory b, a file
                // A.txt and a file a.png sort as b, a.png, A.txt, since 'p' comes before 't' once
                // case is ignored.
                return str1.compareToIgnoreCase(str2);
            }
        }
        final class DataComparator implements Comparator {
            public int compare(Object o1, Object o2) {
                return ((Data) o1).Compare((Data) o2);
            }
        }
        // listFiles gives null for a path that is not a directory or cannot be read; that case and
        // an empty directory both return null, while a directory holding only hidden entries
        // returns an empty array.
        File[] afTmp = tmpDir.listFiles();
        if (afTmp == null || afTmp.length == 0) {
            return null;
        }
        ArrayList alist = new ArrayList();
        for (int i = 0; i < afTmp.length; i++) {
            if (!afTmp[i].isHidden()) {
                alist.add(new Data(afTmp[i]));
            }

        }
        Object[] aObject = alist.toArray();
        Arrays.sort(aObject, new DataComparator());
        afTmp = new File[aObject.length];
        for (int i = 0; i < aObject.length; i++) {
            afTmp[i] = ((Data) aObject[i]).getFile();
        }
        return afTmp;
    }

    /**
     * Returns names, not paths, of the files whose name contains strFragment as a case-sensitive
     * substring, in input order.
     */
    public List<String> getDesirableFiles(String strFragment,File[] files){
		List<String> result = new ArrayList<String>();
		for(File fl : files){
            String filename = fl.getName();
			if(-1 != filename.indexOf( strFragment )){
                result.add( filename );
			}

		}

		return result;
	}


    static public HashMap<String, String> readProperties(Context context,String filename) throws Exception {
        HashMap<String,String> ret = null;
        // A missing file returns null, and so does a failed load, since ret is set only after
        // every entry has been copied.
        File testFile = new File( context.getFilesDir().getPath() + "/" + filename );
        if (false == testFile.exists())
        {
            return ret;
        }

        Properties properties = new Properties();
        InputStream in = null;
        // Entries keep the order in which the Properties key set yields them, which follows its
        // hash table rather than the line order of the file.
        LinkedHashMap<String,String> map = new LinkedHashMap<String,String>();
        try {
            in = context.openFileInput(filename);
            properties.load(in);
            Set<Object> set = properties.keySet();
            for (Iterator<Object> itr = set.iterator(); itr.hasNext();) {
                String key = (String)itr.next();
                String value = properties.getProperty(key);
                Log.d("awdflash---read--key ：", key);
                Log.d("awdflash--read---value ：", value );
                map.put(key, value);
            }
            ret = map;
            in.close();
        } catch (Exception e) {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ce) {
            }
        }
        return ret;
    }

    /**
     * Any existing file is replaced only once the new one is written whole; errors are swallowed
     * and leave the old file as it was. A null value throws inside setProperty and aborts the
     * whole write.
     */
    static public void writeProperties(Context context,HashMap<String, String> map, String filename) {
        Properties properties = new Properties();
        OutputStream os = null;
        try {
            Set<String> set = map.keySet();
            for (Iterator<String> itr = set.iterator(); itr.hasNext();) {
                String key = itr.next();
                String value = map.get(key);
                Log.d("awdflash-----key ：", key);
                Log.d("awdflash-----value ：", value );
                properties.setProperty(key, value);
            }
            os = context.openFileOutput(filename + ".tmp", Context.MODE_PRIVATE);
            // Even with a null comment, store writes a timestamp comment line before the entries.
            properties.store(os, null);
            os.close();
            new File(context.getFilesDir(), filename + ".tmp").renameTo(new File(context.getFilesDir(), filename));
        } catch (Exception e) {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception ce) {
            }
        }
    }



}
