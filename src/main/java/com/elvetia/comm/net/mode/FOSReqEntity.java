/*
 * Holds one file part of a multipart request: a form field name, a file name, a media type, and
 * content kept either as a File or as a byte array. getPostBytes prefers the byte array and
 * otherwise reads the whole file.
 */
package com.elvetia.comm.net.mode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FOSReqEntity {
    public static final String NAME_IMAGE = "faceImage";
    public static final String NAME_VOICE = "voiceFile";

    /**
     * Each constructor overwrites this default. toMultipartEntity compares the value with the
     * AUDIO constant's name to choose how the part is written.
     */
    public String mMediaType = "application/octet-stream";

    private String name;
    private String fileName;

    private File file;

    private byte[] fileData;

    public FOSReqEntity() {

    }

    public FOSReqEntity(String name, String fileName, File file, String mediaType) {
        this.name = name;
        this.fileName = fileName;
        this.file = file;
        this.mMediaType = mediaType;
    }
    public FOSReqEntity(String name, String fileName, byte[] fileData, String mediaType) {
        this.name = name;
        this.fileName = fileName;
        this.fileData = fileData;
        this.mMediaType = mediaType;
    }
    public File getFile() {
        return file;
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks. It returns null if the file cannot be
     * opened or read, and closes both streams in finally.
     */
    public byte[] getFileBytes() {
		FileInputStream in = null;
		ByteArrayOutputStream out = null;
		try {
			in = new FileInputStream(file);
			out = new ByteArrayOutputStream();
			int len;
			byte[] buffer = new byte[1024];
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
		finally{
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


    public byte[] getFileData() {
        return fileData;
    }

    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMediaType() {
        return mMediaType;
    }

    public String getName() {
        return name;
    }

    /**
     * A byte array given at construction or through setFileData wins over the file. Otherwise the
     * file is read again on every call.
     */
    public byte[] getPostBytes() {
        return fileData == null ? getFileBytes() : fileData;
    }
}
