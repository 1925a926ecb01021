package common.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

/**
 * Fills a profile folder from a source: a folder (copied) or a zip archive (unpacked).
 * Files named by excludeFile are left out; existing files are kept unless overwrite is set;
 * sub-folders are copied only when recursive is set.
 */
public class ProfileCreator {

    private String targetDir;
    private String source;
    private final Set<String> excluded = new HashSet<String>();
    private boolean overwrite = false;
    private boolean recursive = false;

    public void setTargetDir(String targetDir) {
        this.targetDir = targetDir;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void excludeFile(String name) {
        excluded.add(name.toLowerCase());
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    /** Creates the profile; false (with the cause printed) when it could not be done. */
    public boolean create() {
        try {
            File from = new File(source);
            File to = new File(targetDir);
            to.mkdirs();
            if (from.isDirectory()) {
                copyFolder(from, to);
            } else {
                File temp = Files.createTempDirectory("profile").toFile();
                try {
                    new ZipExtractor().extract(source, temp.getPath());
                    copyFolder(temp, to);
                } finally {
                    deleteTree(temp);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void copyFolder(File from, File to) throws IOException {
        File[] children = from.listFiles();
        if (children == null) return;
        for (File child : children) {
            File target = new File(to, child.getName());
            if (child.isDirectory()) {
                if (!recursive) continue;
                target.mkdirs();
                copyFolder(child, target);
            } else if (!excluded.contains(child.getName().toLowerCase()) && (overwrite || !target.exists())) {
                Files.copy(child.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }
}
