/*
 * Contract the drawer adapter reads to choose a row layout, enable rows and set titles.
 */
package unnamed;

public interface NavItem {

	int getViewType();
	boolean isClickable();
	boolean isHighlighted();
	String getTitle();
	int getId();
}
