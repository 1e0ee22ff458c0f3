/*
 * Immutable value that holds an optional file name and size. Equality and hashing use both fields.
 */
package app.picker;

import static common.Checks.areEqual;

public final class AdditionalFileData {
    private final String fileName;
    /**
     * Boxed, so the size can be absent (null).
     */
    private final Long fileSize;

    public AdditionalFileData(
            String fileName,
            Long fileSize
    ) {
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final Long getFileSize() {
        return this.fileSize;
    }


    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof AdditionalFileData)) {
            return false;
        }

        AdditionalFileData that = (AdditionalFileData) other;
        if (!areEqual(this.fileName, that.fileName)) {
            return false;
        }

        if (!areEqual(this.fileSize, that.fileSize)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Null fields hash as 0. For example, a null name with size 5L gives 0 * 31 + 5 = 5.
        int result = fileName == null ? 0 : fileName.hashCode();
        result = result * 31 + (fileSize == null ? 0 : fileSize.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Null fields print as the text null.
        return "AdditionalFileData(fileName=" + fileName + ", fileSize=" + fileSize + ")";
    }
}
