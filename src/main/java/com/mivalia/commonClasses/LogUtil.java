/*
 * Converts byte arrays to text and appends sent or received data to per-port daily log files on
 * external storage. The two converters are pure functions. The two logging methods each build a
 * file name from the port and the current date, giving one file per port per day, then append a
 * labelled, timestamped header followed by the raw bytes. The logging methods are static
 * synchronized, so they also serialize use of the shared SimpleDateFormat instances.
 */
package com.mivalia.commonClasses;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {
    /**
     * sdf stamps each entry, while sdfDate uses underscores so the date can appear in a file name.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    private static SimpleDateFormat sdfDate = new SimpleDateFormat("dd_MM_yyyy");

    /**
     * Maps a 4-bit value from 0 to 15 to its uppercase hex digit.
     */
    final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * To Convert bytes[] to hex String value
     */
    public static String bytesToHex(byte[] bytes) {
        // Two characters per byte; an empty array yields an empty string.
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking turns the signed byte into 0..255, so byte -1 becomes 255 and renders as
            // "FF" instead of producing a negative index.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * To Convert bytes[] to String value
     */
    public static String bytesToString(byte[] bytes){
        String result=null;
        try {
            // The catch branch, which leaves result null, runs only for an unsupported charset,
            // and every Java platform must support UTF-8.
            result = new String(bytes,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * This method is to save the sent and received data in a text file
     * @param isSent True if the data is sent, false if received
     * @param data the data to log
     * @param port name of the port, used in the log file name
     */
    public static synchronized void saveLog(boolean isSent,byte[] data,String port){
        // Any failure, such as an unwritable directory, is caught and printed, so the caller gets
        // no sign that the entry was lost.
        try {
            File directory = new File(Environment.getExternalStorageDirectory()+"/AcmeMeters/Log");
            if(!directory.exists()){
                directory.mkdirs();
            }

            String strDate = sdfDate.format(new Date());
            // Port P on a given day yields P_log_dd_MM_yyyy.txt.
            File file = new File(directory,String.format("%s_log_%s.txt",port,strDate));
            // Append mode lets entries from the same day accumulate in one file.
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file,true));


            String strDateTime = sdf.format(new Date());
            // The leading blank line separates entries; the label is followed by the timestamp, "
            // : " and a newline before the data.
            String status = isSent?"\n\nSent data: ":"\n\nReceived data: ";

            bos.write(status.getBytes());
            bos.write((strDateTime+" : \n").getBytes());
            // The bytes are written unconverted, not as hex.
            bos.write(data);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes entries in the same format, to the same per-port daily file, as saveLog.
     */
    public static synchronized void saveSelectedLog(boolean isSent,byte[] data,String port){
        try {
            File directory = new File(Environment.getExternalStorageDirectory()+"/AcmeMeters/Log");
            if(!directory.exists()){
                directory.mkdirs();
            }

            String strDate = sdfDate.format(new Date());
            File file = new File(directory,String.format("%s_log_%s.txt",port,strDate));
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file,true));


            String strDateTime = sdf.format(new Date());
            String status = isSent?"\n\nSent data: ":"\n\nReceived data: ";

            bos.write(status.getBytes());
            bos.write((strDateTime+" : \n").getBytes());
            bos.write(data);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
