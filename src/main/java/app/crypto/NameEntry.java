/*
 * Holds a name with a title, folder and alias, joins folder and name into a path, and matches a
 * string against the alias, name or path, ignoring case.
 */
package app.crypto;

class NameEntry {
    public String name;

    public String title;

    public String folder;

    public String alias;

    public NameEntry(String name) {
        this.name = name;
        this.title = "";
        this.folder = "";
        this.alias = name;
    }

    public NameEntry(String title, String name, String folder, String alias) {
        this.name = name;
        this.title = title;
        this.folder = folder;
        this.alias = alias;
    }

    public NameEntry() {
        this.name = "";
        this.title = "";
        this.folder = "";
        this.alias = "";
    }

    /**
     * Adds a slash only when needed: folder docs or docs/ with name a both give docs/a, and an
     * empty folder gives just a.
     */
    public String getPath() {
        String path = this.name;
        if (this.folder.length() > 0 && !this.folder.endsWith("/"))
            path = "/" + path;
        path = String.valueOf(this.folder) + path;
        return path;
    }

    public boolean matches(String str) {
        return (this.alias.equalsIgnoreCase(str) || this.name.equalsIgnoreCase(str) || str.equalsIgnoreCase(getPath()));
    }
}
