/*
 * Describes a downloaded file by display name, path on disk, file name and media type, and checks
 * whether that path currently points to an existing regular file.
 */
package com.belteza.networks.api;

import android.text.TextUtils;

import java.io.File;

import okhttp3.MediaType;

public class DownloadInfo{
    private String name;
    private String filePath;
    private String fileName;
    private MediaType mediaType;

    public DownloadInfo(String name, String filePath, String fileName, MediaType mediaType)
    {
        this.name=name;
        this.filePath=filePath;
        this.fileName=fileName;
        this.mediaType=mediaType;
    }

    public String getName()
    {
        return name;
    }

    public MediaType getMediaType()
    {
        return mediaType;
    }

    public String getFileName()
    {
        return fileName;
    }

    /**
     * A missing name or path gives false without touching the disk; otherwise the path must exist
     * and be a regular file, so a directory gives false.
     */
    public boolean exists()
    {
        boolean exists=!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(filePath);
        if(exists)
        {
            File file=new File(filePath);
            exists=file.exists()&&file.isFile();
        }
        return exists;
    }

    /**
     * Builds the File from the path without checking it, so callers should test exists() first
     * when the path may be absent.
     */
    public File getFile()
    {
        return new File(filePath);
    }
}
