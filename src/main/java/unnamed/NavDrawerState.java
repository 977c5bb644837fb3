package unnamed;

import android.widget.BaseAdapter;

/**
 * Plain holder. Setters do no checks, so nothing keeps minPosition at or below maxPosition. Arrays
 * and adapters are stored as passed.
 */
public class NavDrawerState {
	private NavItem[] items;
	private BaseAdapter adapter;
	private int iconResId;
	private int titleResId;
	private int sectionCount;
	private int itemId;

	private int maxPosition;
	private int minPosition;

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	public void setItems(NavItem[] items) {
		this.items = items;
	}

	public int getTitleResId() {
		return titleResId;
	}

	public void setTitleResId(int titleResId) {
		this.titleResId = titleResId;
	}

	public int getIconResId() {
		return iconResId;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	public int getSectionCount() {
		return sectionCount;
	}

	public void setSectionCount(int sectionCount) {
		this.sectionCount = sectionCount;
	}

	public void setMinPosition(int minPosition) {
		this.minPosition = minPosition;
	}

	public NavItem[] getItems() {
		return items;
	}

	public int getMinPosition() {
		return minPosition;
	}

	public void setMaxPosition(int maxPosition) {
		this.maxPosition = maxPosition;
	}

	public int getMaxPosition() {
		return maxPosition;
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}
}
