/*
 * NavItem for a drawer heading, built through create. It is never clickable or highlighted and
 * reports view type 0, so the adapter draws it with the section layout.
 */
package unnamed;

public class NavDrawerSection implements NavItem {
	/**
	 * The adapter draws any view type other than NavDrawerItem.ITEM_TYPE as a section.
	 */
	public static final int SECTION_TYPE = 0;
	private int id;
	private String title;

	private NavDrawerSection() {

	}

	public static NavDrawerSection create(int id, String title) {
		NavDrawerSection section = new NavDrawerSection();
		section.id = id;
		section.setTitle(title);
		return section;
	}

	@Override
	public int getViewType() {
		return SECTION_TYPE;
	}

	@Override
	public boolean isClickable() {
		return false;
	}

	@Override
	public boolean isHighlighted() {
		return false;
	}

	@Override
	public int getId() {
		return id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getTitle() {
		return title;
	}
}
