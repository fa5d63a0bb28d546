package downloader;

/**
 * Downloads a file by its url.
 */
public interface FileDownloader {
    DownloadResult download(String url);
}
