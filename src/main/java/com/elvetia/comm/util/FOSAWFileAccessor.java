/*
 * Appends either text lines or raw bytes to a single file, chosen once by the mode passed to the
 * constructor. Text mode opens only a FileWriter and binary mode only a FileOutputStream, both in
 * append mode. appendData works only in binary mode and appendLine only in text mode; the other
 * call returns silently. clear truncates the file through a separate stream, and delete recreates
 * the file and reopens whichever writer or stream is open. After construction, I/O errors are
 * printed and swallowed.
 */
package com.elvetia.comm.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class FOSAWFileAccessor {

    /**
     * log文件的模式
     */
    public static final int MODE_TEXT = 0; //以文本格式
    public static final int MODE_BINARY = 1; //以二进制流的模式

    private int mode = MODE_TEXT;
    private String filePath = "";
    private File file = null;

    private FileWriter fileWriter = null;
    private FileOutputStream outputStream = null;

    public FOSAWFileAccessor(String filePath, int mode) throws IOException {

        this.filePath = filePath;

        // Missing parent directories are created first because FileWriter and FileOutputStream
        // fail with FileNotFoundException when a directory is absent.
        this.file = new File(this.filePath);
        //创建文件
        if (!this.file.getParentFile().exists()) {
            this.file.getParentFile().mkdirs();
        }
        //文件写出初始化
        this.mode = mode;
        // Any mode other than MODE_TEXT or MODE_BINARY leaves both fileWriter and outputStream
        // null, so every append then does nothing.
        if (this.mode == MODE_TEXT) {  //文本
            fileWriter = new FileWriter(this.filePath, true);
        } else if (this.mode == MODE_BINARY) {  //二进制
            outputStream = new FileOutputStream(this.filePath, true);
        }

    }

    /**
     * 文件追加全部内容
     *
     * @param buf
     */
    public void appendData(byte[] buf) {

        if ( outputStream == null )
            return;

        try {
            outputStream.write( buf );
        } catch ( IOException e ) {
            e.printStackTrace();
        }

    }

    /**
     * 文件追加部分内容
     *
     * @param buf
     * @param offset
     * @param nByte
     */
    public void appendData(byte[] buf, int offset, int nByte) {
        if (null == outputStream) {
            return;
        }

        try {
            // offset and nByte must lie within buf; an IndexOutOfBoundsException is not an
            // IOException, so it reaches the caller.
            outputStream.write( buf, offset, nByte );
        } catch ( IOException e ) {
            e.printStackTrace();
        }
    }

    /**
     * 文件增加一行
     *
     * @param log 文本内容
     */
    public synchronized void appendLine(String log) {
        if (null == fileWriter) {
            return;
        }

        // The PrintWriter only wraps the shared fileWriter and is flushed but not closed, because
        // closing it would also close fileWriter; println ends the line with the platform line
        // separator.
        PrintWriter printWriter = new PrintWriter( fileWriter );
        printWriter.println( log );
        printWriter.flush();

        try {
            if (null != fileWriter) {
                fileWriter.flush();
            }
        } catch ( IOException e ) {
            e.printStackTrace();
        }
    }


    /**
     * 清空文件内容
     *
     */
    public synchronized void clear() {
        try {
            // Opening without the append flag truncates the file to zero bytes, and the stream is
            // closed at once; the writer or stream kept open is in append mode, so later writes
            // start at the new end.
            FileOutputStream fos = new FileOutputStream( this.filePath );
            try {
                fos.close();
            } catch ( IOException e ) {
                e.printStackTrace();
            }
        } catch ( IOException e ) {
            e.printStackTrace();
        }

    }

    /**
     * 删除磁盘上的文件并重新创建空文件
     */
    public void delete() {
        //删除老文件
        if ( this.file.exists() ) {
            this.file.delete();
        }

        //创建文件
        this.file = new File( this.filePath );
        if ( !this.file.getParentFile().exists() ) {
            this.file.getParentFile().mkdirs();
        }
        try {
            this.file.createNewFile();
            // The writer or stream that this mode opened still points at the deleted file, so it
            // is reopened, in append mode, on the new one.
            if ( null != fileWriter ) {
                fileWriter.close();
                fileWriter = new FileWriter( this.filePath, true );
            }
            if ( null != outputStream ) {
                outputStream.close();
                outputStream = new FileOutputStream( this.filePath, true );
            }
        } catch ( IOException e ) {
            e.printStackTrace();
        }
    }

}
