/*
 * NavItem for a clickable drawer entry, which can only be built through create. create resolves
 * the icon name to a drawable resource id in the app's own package. getIdentifier returns 0 when
 * no drawable has that name, and that 0 is stored unchanged.
 */
package unnamed;

import android.content.Context;

public class NavDrawerItem implements NavItem {
	/**
	 * Must differ from NavDrawerSection.SECTION_TYPE and stay below the adapter's view type count
	 * of 2.
	 */
	public static final int ITEM_TYPE = 1;
	private String title;
	private boolean highlighted;
	private int iconResId;
	private int id;

	private NavDrawerItem() {
	}

	public static NavDrawerItem create(int id, String title, String iconName, boolean highlighted, Context context) {
		NavDrawerItem item = new NavDrawerItem();
		item.setId(id);
		item.setTitle(title);
		item.setIconResId(context.getResources().getIdentifier(iconName, "drawable", context.getPackageName()));
		item.setHighlighted(highlighted);
		return item;
	}

	@Override
	public int getViewType() {
		return ITEM_TYPE;
	}

	@Override
	public boolean isClickable() {
		return true;
	}

	@Override
	public boolean isHighlighted() {
		return highlighted;
	}

	@Override
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}
}
