/*
 * Pairs a file path with a file name, both set once in the constructor without checks, so either
 * may be null.
 */
package com.ixridor.sdk.network.entities;

public class PicEntity {

    private String picFilePath;
    private String picFileName;

    public PicEntity(String _filePath, String _fileName){
        picFilePath = _filePath;
        picFileName = _fileName;
    }

    public String getPicFilePath() {
        return picFilePath;
    }

    public String getPicFileName() {
        return picFileName;
    }
}
