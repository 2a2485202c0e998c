package idm.downloader.downloadmanager.model;

import idm.downloader.downloadmanager.Util;

/**
 * A download link caught on a page: its url, length (-1 when unknown) and MIME type. Two models
 * with the same url are equal, so a link is kept once in Const.getLinkDownload().
 */
public class FileModel {
    private String url;
    private long length;
    private String mimeType;

    public FileModel(String url, long length, String mimeType) {
        this.url = url;
        this.length = length;
        this.mimeType = mimeType;
    }

    public String getUrl() {
        return url;
    }

    public long getLength() {
        return length;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getName() {
        return Util.getFileName(url);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FileModel && url.equals(((FileModel) o).url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
