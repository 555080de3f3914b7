package com.belteza.networks.api;

import android.text.TextUtils;

import java.io.File;

import okhttp3.MediaType;

public class DownloadInfo{
    private String name;
    private String filePath;
    private String url;
    private MediaType headers;

    public DownloadInfo(String name, String filePath, String url, MediaType headers)
    {
        this.name=name;
        this.filePath=filePath;
        this.url=url;
        this.headers=headers;
    }

    public String getName()
    {
        return name;
    }

    public MediaType getHeaders()
    {
        return headers;
    }

    public String getUrl()
    {
        return url;
    }

    /**
     * True only when name and path are both non-empty and the path names an existing regular file,
     * so a directory at that path counts as absent.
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

    public File getFile()
    {
        return new File(filePath);
    }
}
