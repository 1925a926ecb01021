package app.data;

/**
 * An entry of the page table: the index of the page that ends a step, with an optional name.
 * linkCount moves with its page when pages are inserted or removed before it.
 */
public class PageLink {
    public int linkCount;
    public String name;

    public PageLink(int linkCount, String name) {
	this.linkCount = linkCount;
	this.name = name;
    }
}
