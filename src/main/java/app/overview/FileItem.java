/*
 * Holds the display strings for one file-list row, plus its icon name and tint. Items are ordered
 * by name ignoring case, so a list of them sorts alphabetically.
 */
package app.overview;

public class FileItem implements Comparable {

    public String name;
    public String size;
    public String date;
    public String path;
    public String iconName;
    public int tintColor;

    public FileItem(String name, String size, String date, String path, String iconName, int tint) {
        this.name = name;
        this.size = size;
        this.date = date;
        this.path = path;
        this.iconName = iconName;
        tintColor = tint;
    }

    /**
     * Both names are lower-cased first, so "apple" sorts before "Banana". A null name on this item
     * throws IllegalArgumentException.
     */
    public int compareByName(FileItem item2) {
        if (this.name != null) {
            return this.name.toLowerCase().compareTo(item2.getName().toLowerCase());
        } else {
            throw new IllegalArgumentException();
        }
    }

    public int getTintColor() {
        return tintColor;
    }

    public String getSize() {
        return size;
    }

    public int compareTo(Object item2) {
        return this.compareByName((FileItem)item2);
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getIconName() {
        return iconName;
    }

    public String getPath() {
        return path;
    }
}
