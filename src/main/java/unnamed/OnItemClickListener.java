/*
 * Delivers the clicked MenuItem itself; ChoiceDialog maps it back to a position.
 */
package unnamed;

/**
 * Click on a DialogAdapter cell.
 */
public interface OnItemClickListener {
    void onItemClick(MenuItem item);
}
