package one.cricket.app.utils;

/**
 * A row of a mixed list (headers, matches, ads); the type picks the view holder.
 */
public interface ItemModel {
    int getItemType();
}
