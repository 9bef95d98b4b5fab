/*
 * Immutable holder of the single file name an upload answer yields, read back through getFileName.
 */
package cn.veldera.lib.wozapi.model;

/**
 * The upload server's answer: the name the uploaded file is kept under.
 */
public class UploadFileResult {
    private final String fileName;

    public UploadFileResult(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
