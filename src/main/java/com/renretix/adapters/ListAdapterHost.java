/*
 * Holds a list entry's title, an optional second string and four independent flags that callers
 * set and read back; changing one flag never touches another. The title doubles as the display
 * text through toString, and the second string comes back unchanged from three getters.
 */
package com.renretix.adapters;

public class ListAdapterHost implements Validatable {
    private final String title;
    private final String subtitle;
    private boolean selected;
    private boolean expanded;
    /**
     * Neither constructor assigns loaded or visible, so both start at Java's default of false.
     */
    private boolean loaded;
    private boolean visible;

    /**
     * With only a title the second string stays null, so getSubtitle, getImage and getImageName
     * all return null.
     */
    public ListAdapterHost(String title) {
        this.expanded = false;
        this.selected = false;
        this.title = title;
        this.subtitle = null;
    }

    public ListAdapterHost(String title, String subTitle) {
        this.expanded = false;
        this.selected = false;
        this.title = title;
        this.subtitle = subTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public boolean isValid() {
        // Fixed to true, so no instance is rejected by a Validatable check.
        return true;
    }

    @Override
    public String toString() {
        // Returns the title alone, and null when the entry was built with a null title.
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    // The second constructor argument is the section's image name.
    public String getImage() {
        return subtitle;
    }

    public String getImageName() {
        return subtitle;
    }

    /**
     * Set once the section image download has been started.
     */
    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Set when the section image arrived and is shown.
     */
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
