/*
 * Holds one selectable series entry. Its selected and visible flags are read by the bottom-sheet
 * adapter and changed when a row is chosen.
 */
package one.cricket.app.dynamic;

import java.util.Set;

public class DynamicSeriesModel {

    String seriesId;
    String title;

    /**
     * For entries built without arguments, label stays an empty string, visible stays true and
     * selected stays false.
     */
    String label = "";
    String subtitle;
    boolean isDefault;
    boolean selected = false;
    boolean visible = true;

    public String getLabel() {
        return this.label;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    Set tags;


    public DynamicSeriesModel(String seriesId, String title, String subtitle, String label, Set tags, boolean selected, boolean visible) {
        this.isDefault = false;
        this.seriesId = seriesId;
        this.title = title;
        this.subtitle = subtitle;
        this.label = label;
        this.tags = tags;
        this.selected = selected;
        this.visible = visible;
    }

    /**
     * Marks a default entry whose title stays null, so code reading getTitle must handle null.
     */
    public DynamicSeriesModel() {
        this.isDefault = true;
    }
}
