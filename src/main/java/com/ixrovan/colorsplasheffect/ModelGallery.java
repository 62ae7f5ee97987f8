/*
 * A file path paired with a selected flag; the path is fixed at construction, while setSelected
 * can change the flag.
 */
package com.ixrovan.colorsplasheffect;

public class ModelGallery {
    private String filePath;
    private boolean selected;

    public ModelGallery(String filePath, boolean selected) {
        this.filePath = filePath;
        this.selected = selected;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
