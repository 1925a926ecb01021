package common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.Properties;

/**
 * Downloads files over HTTP into the cache folder, through the proxy the program stores
 * ([Preferences]Proxy: address, port, user name, password). A file's cache name is its URL
 * path below the publisher root path; the server time of each cached file is kept in
 * "timestamps.properties" in the cache folder and sent as If-Modified-Since, so an unchanged
 * file is not fetched again.
 */
public class DownloadManager {

    private static final String TIMESTAMPS = "timestamps.properties";

    private final String cacheFolder;
    private final Proxy proxy;
    private final String proxyLogin;
    private final Properties timestamps = new Properties();
    private String rootPath = "";

    /**
     * @param cacheFolder the folder that holds the downloads
     * @param proxySettings address, port, user name, password; no proxy when null, not four
     *        entries, or the address is empty
     */
    public DownloadManager(String cacheFolder, String[] proxySettings) {
        this.cacheFolder = cacheFolder.endsWith("/") || cacheFolder.endsWith(File.separator)
                ? cacheFolder : cacheFolder + "/";
        if (proxySettings != null && proxySettings.length == 4 && proxySettings[0].trim().length() > 0) {
            int port;
            try {
                port = Integer.parseInt(proxySettings[1].trim());
            } catch (NumberFormatException e) {
                port = 80;
            }
            proxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(proxySettings[0].trim(), port));
            proxyLogin = proxySettings[2].length() == 0 ? null : Base64.getEncoder().encodeToString(
                    (proxySettings[2] + ":" + proxySettings[3]).getBytes(StandardCharsets.UTF_8));
        } else {
            proxy = null;
            proxyLogin = null;
        }
        File stamps = new File(this.cacheFolder + TIMESTAMPS);
        if (stamps.isFile()) {
            try (InputStream in = new FileInputStream(stamps)) {
                timestamps.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** A new download task; with useCache an unchanged cached copy is not fetched again. */
    public ModalDialog createTask(boolean useCache) {
        return new ModalDialog(this, useCache, null, null);
    }

    /** A new download task for the given address. */
    public ModalDialog openTask(URL url, boolean useCache) {
        ModalDialog task = createTask(useCache);
        task.setUrl(url);
        return task;
    }

    /** The publisher root path ("books/"); cache names of files below it leave it out. */
    public void setRootPath(String rootPath) {
        String p = rootPath == null ? "" : rootPath.replace('\\', '/');
        while (p.startsWith("/")) p = p.substring(1);
        if (p.length() > 0 && !p.endsWith("/")) p += "/";
        this.rootPath = p;
    }

    /**
     * The cache name of a URL or of a name already relative to the cache: the decoded path,
     * without the leading "/" and the publisher root path.
     */
    public String getEntryName(String target) {
        String path = target;
        try {
            path = URLDecoder.decode(new URL(target).getPath().replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (MalformedURLException e) {
            // not a URL: already a name
        }
        path = path.replace('\\', '/');
        while (path.startsWith("/")) path = path.substring(1);
        if (rootPath.length() > 0 && path.startsWith(rootPath)) path = path.substring(rootPath.length());
        return path;
    }

    /** The local folder (ending in "/") in the cache for a remote folder. */
    public String getFolder(String remoteFolder) {
        String name = getEntryName(remoteFolder);
        if (name.length() > 0 && !name.endsWith("/")) name += "/";
        return cacheFolder + name;
    }

    /** The file: URL of the cached copy of a remote file (its getPath() is the file path). */
    public URL getCachedUrl(URL url) {
        return toFileUrl(cacheFile(url));
    }

    /** Records the time of a cached file, by its cache name. */
    public void setTimestamp(String name, long time) {
        synchronized (timestamps) {
            timestamps.setProperty(name, Long.toString(time));
            saveTimestamps();
        }
    }

    /** Records one time for several cached files, e.g. the entries unpacked from one archive. */
    public void register(String[] names, long time) {
        synchronized (timestamps) {
            for (String name : names) timestamps.setProperty(name, Long.toString(time));
            saveTimestamps();
        }
    }

    static URL toFileUrl(File file) {
        try {
            return new URL("file", "", file.getAbsolutePath().replace('\\', '/'));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private File cacheFile(URL url) {
        return new File(cacheFolder + getEntryName(url.toString()));
    }

    private long getTimestamp(String name) {
        synchronized (timestamps) {
            try {
                return Long.parseLong(timestamps.getProperty(name, "0"));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    private void saveTimestamps() {
        new File(cacheFolder).mkdirs();
        try (OutputStream out = new FileOutputStream(cacheFolder + TIMESTAMPS)) {
            timestamps.store(out, "server times of the cached files");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Runs one task's download on the task's thread; returns its COMPLETE event. */
    UpdateEvent fetch(ModalDialog task) {
        URL url = task.getUrl();
        String name = getEntryName(url.toString());
        File file = cacheFile(url);
        try {
            URLConnection con = (proxy != null && url.getProtocol().startsWith("http"))
                    ? url.openConnection(proxy) : url.openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(30000);
            if (proxyLogin != null) con.setRequestProperty("Proxy-Authorization", "Basic " + proxyLogin);
            long known = getTimestamp(name);
            if (task.usesCache() && known > 0 && file.isFile()) con.setIfModifiedSince(known);

            if (con instanceof HttpURLConnection) {
                HttpURLConnection http = (HttpURLConnection) con;
                int code = http.getResponseCode();
                if (code >= 400) http.disconnect();
                if (code == HttpURLConnection.HTTP_NOT_MODIFIED)
                    return complete(task, file);
                if (code == HttpURLConnection.HTTP_PROXY_AUTH)
                    return failure(task, UpdateEvent.PROXY_BLOCKED, "The proxy server refused the connection (" + code + ").");
                if (code == HttpURLConnection.HTTP_NOT_FOUND || code == HttpURLConnection.HTTP_GONE)
                    return failure(task, UpdateEvent.NOT_FOUND, "Not found: " + url);
                if (code >= 400)
                    return failure(task, UpdateEvent.FAILED, "The server answered " + code + " " + http.getResponseMessage() + " for " + url);
            }

            task.fireStatus(UpdateEvent.DOWNLOADING, null);
            file.getParentFile().mkdirs();
            File part = new File(file.getPath() + ".part");
            long length = con.getContentLengthLong();
            try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[16384];
                long total = 0;
                int shown = -1;
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    total += n;
                    if (length > 0 && (int) (total * 100 / length) != shown) {
                        shown = (int) (total * 100 / length);
                        task.fireProgress(total * 100f / length);
                    }
                }
            }
            Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            long modified = con.getLastModified();
            if (modified > 0) file.setLastModified(modified);
            setTimestamp(name, file.lastModified());
            task.fireStatus(UpdateEvent.DOWNLOADED, file);
            return complete(task, file);

        } catch (FileNotFoundException e) {
            return failure(task, UpdateEvent.NOT_FOUND, "Not found: " + url);
        } catch (UnknownHostException | ConnectException | NoRouteToHostException | SocketTimeoutException e) {
            // with a proxy set, it is the proxy that can't be reached
            return failure(task, proxy != null ? UpdateEvent.PROXY_BLOCKED : UpdateEvent.NO_CONNECTION,
                    "No connection to " + (proxy != null ? proxy.address() : url.getHost()) + ": " + e.getMessage());
        } catch (IOException e) {
            return failure(task, UpdateEvent.FAILED, e.toString());
        }
    }

    private static UpdateEvent complete(ModalDialog task, File file) {
        return new UpdateEvent(task, UpdateEvent.COMPLETE, 100, file, 0, null);
    }

    private static UpdateEvent failure(ModalDialog task, int error, String message) {
        return new UpdateEvent(task, UpdateEvent.COMPLETE, 0, null, error, message);
    }
}
