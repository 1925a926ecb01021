package common.util;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/**
 * File and path helpers shared by every part of the program. Paths are plain strings;
 * a folder path made here ends with a separator.
 */
public class FileUtil {

    // ---------------------------------------------------------------- tests on files

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** True for an existing file that is not a folder. */
    public static boolean isValidFile(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean isDirectory(String path) {
        return path != null && new File(path).isDirectory();
    }

    public static boolean canWrite(String path) {
        return path != null && new File(path).canWrite();
    }

    public static boolean isNonEmpty(String text) {
        return text != null && text.length() > 0;
    }

    // ---------------------------------------------------------------- folders and listings

    /** The names of the entries of a folder, sorted; empty when it can't be read. */
    public static String[] listFiles(String dir) {
        String[] names = (dir == null) ? null : new File(dir).list();
        if (names == null) return new String[0];
        Arrays.sort(names);
        return names;
    }

    /** The names of the sub-folders of a folder, sorted. */
    public static String[] listSubdirs(String dir) {
        String[] names = (dir == null) ? null : new File(dir).list((parent, name) -> new File(parent, name).isDirectory());
        if (names == null) return new String[0];
        Arrays.sort(names);
        return names;
    }

    public static boolean createDirectory(String path) {
        return new File(path).mkdirs();
    }

    /** Copies a file, making the target's folder where it is missing. */
    public static void copyFile(String source, String target) throws IOException {
        File to = new File(target);
        if (to.getParentFile() != null) to.getParentFile().mkdirs();
        Files.copy(new File(source).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean delete(String path) {
        File file = new File(path);
        String[] children = file.list();
        if (children != null) {
            for (String child : children) delete(new File(file, child).getPath());
        }
        return file.delete();
    }

    /** The text of a file, or null when it can't be read (printed when report is set). */
    public static String readFile(String path, boolean report) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            if (report) System.out.println("FileUtil: cannot read " + path);
            return null;
        }
    }

    /** The user's own data folder. */
    public static String getUserDataPath() {
        return withSeparator(System.getProperty("ipas.userData", System.getProperty("user.home")));
    }

    /** The data folder shared by all users of the machine. */
    public static String getCommonDataPath() {
        return withSeparator(System.getProperty("ipas.commonData", "/usr/local/share"));
    }

    // ---------------------------------------------------------------- path text

    /** The path with a separator at its end; an empty path (the working folder) stays empty. */
    public static String withSeparator(String path) {
        if (path.length() == 0 || path.endsWith("/") || path.endsWith(File.separator)) return path;
        return path + "/";
    }

    /** A folder path ending with a separator; decoded first when it comes from a URL. */
    public static String toDirectory(String path, boolean fromUrl) {
        return withSeparator(fromUrl ? decode(path) : path);
    }

    public static String join(String dir, String name) {
        return withSeparator(dir) + name;
    }

    /** The name part of a path (after the last / or \). */
    public static String getFileName(String path) {
        int at = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(at + 1);
    }

    /** The folder of a path, without a separator at its end. */
    public static String getParentPath(String path) {
        String p = path;
        while (p.length() > 1 && (p.endsWith("/") || p.endsWith("\\"))) p = p.substring(0, p.length() - 1);
        int at = Math.max(p.lastIndexOf('/'), p.lastIndexOf('\\'));
        return (at < 0) ? "" : p.substring(0, at);
    }

    /** The folder of a path, with a separator at its end ("" for a bare name). */
    public static String getDirectory(String path) {
        int at = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(0, at + 1);
    }

    /** The file name without its folder and extension: a title for it. */
    public static String getDisplayName(String path) {
        return (path == null) ? "" : stripExtension(getFileName(path));
    }

    /** The extension without its dot; "" when there is none. */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return (dot < 0) ? "" : name.substring(dot + 1);
    }

    public static boolean hasExtension(String path, String extension) {
        return getExtension(path).equalsIgnoreCase(extension.startsWith(".") ? extension.substring(1) : extension);
    }

    public static String stripExtension(String path) {
        int dot = path.lastIndexOf('.');
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return (dot > slash) ? path.substring(0, dot) : path;
    }

    /** The name with the extension ("ttf" or ".ttf") at its end, unless it has it already. */
    public static String withExtension(String name, String extension) {
        String ext = extension.startsWith(".") ? extension.substring(1) : extension;
        if (ext.length() == 0 || hasExtension(name, ext)) return name;
        return name + "." + ext;
    }

    /** A name usable as a file name: characters a file system refuses become '_'. */
    public static String toFileName(String text) {
        return text.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
    }

    public static boolean hasSuffix(String text, String suffix) {
        return text.toLowerCase().endsWith(suffix.toLowerCase());
    }

    public static String removeSuffix(String text, String suffix) {
        return hasSuffix(text, suffix) ? text.substring(0, text.length() - suffix.length()) : text;
    }

    public static boolean hasPrefix(String text, String prefix) {
        return text.toLowerCase().startsWith(prefix.toLowerCase());
    }

    public static boolean contains(String text, String part) {
        return text != null && text.toLowerCase().contains(part.toLowerCase());
    }

    /** The path with forward slashes only. */
    public static String normalizePath(String path) {
        return (path == null) ? null : path.replace('\\', '/');
    }

    /** A folder to register as an asset root: the path's folder with forward slashes. */
    public static String toRootPath(String path) {
        String p = getDirectory(normalizePath(path));
        return (p.length() == 0) ? "/" : withSeparator(p);
    }

    /**
     * The name an asset is loaded by, relative to an asset root registered with toRootPath:
     * the file name when the file lies in that folder.
     */
    public static String toAssetPath(String path) {
        return getFileName(normalizePath(path));
    }

    /** Removes "." and "name/.." parts of a path or URL; a folder keeps its separator. */
    public static String resolvePath(String path, boolean isFolder) {
        String p = normalizePath(path);
        int start = p.indexOf("://");
        int slash = (start < 0) ? -1 : p.indexOf('/', start + 3);
        String head = (start < 0) ? "" : p.substring(0, (slash < 0) ? start + 3 : slash + 1);
        String[] parts = p.substring(head.length()).split("/");
        java.util.LinkedList<String> out = new java.util.LinkedList<String>();
        for (String part : parts) {
            if (part.equals(".") || (part.length() == 0 && !out.isEmpty())) continue;
            if (part.equals("..") && !out.isEmpty() && !out.getLast().equals("..")) out.removeLast();
            else out.add(part);
        }
        String result = head + String.join("/", out);
        return isFolder ? withSeparator(result) : result;
    }

    // ---------------------------------------------------------------- URLs

    /** A URL text with spaces and other unsafe characters escaped. */
    public static String encodeUrl(String url) {
        StringBuilder out = new StringBuilder();
        for (char c : url.toCharArray()) {
            if (c == ' ') out.append("%20");
            else if (c < 33 || c > 126 || c == '"' || c == '<' || c == '>') {
                for (byte b : String.valueOf(c).getBytes(StandardCharsets.UTF_8)) out.append(String.format("%%%02X", b & 0xff));
            } else out.append(c);
        }
        return out.toString();
    }

    /** %-escaped text made plain again. */
    public static String decode(String text) {
        if (text == null) return null;
        try {
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    public static String toUrl(String url) {
        return (url == null) ? null : encodeUrl(url);
    }

    /** Throws when the URL can't be reached or answers with an error. */
    public static void checkUrl(URL url) throws Exception {
        URLConnection connection = url.openConnection();
        if (connection instanceof HttpURLConnection) {
            HttpURLConnection http = (HttpURLConnection)connection;
            http.setRequestMethod("HEAD");
            int code = http.getResponseCode();
            http.disconnect();
            if (code >= 400) throw new IOException(url + ": " + code);
        } else {
            connection.getInputStream().close();
        }
    }
}
