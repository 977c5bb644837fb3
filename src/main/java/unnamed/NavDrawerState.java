package unnamed;

import android.widget.BaseAdapter;

/**
 * Plain holder of the drawer's parts: the content layout, the ids of the DrawerLayout and its
 * ListView, the shadow drawable and the toggle's open and close texts. Arrays and adapters are
 * stored as passed.
 */
public class NavDrawerState {
	private NavItem[] items;
	private BaseAdapter adapter;
	private int drawerLayoutId;
	private int drawerShadowResId;
	private int drawerListId;
	private int layoutResId;

	private int drawerCloseResId;
	private int drawerOpenResId;

	public int getLayoutResId() {
		return layoutResId;
	}

	public void setLayoutResId(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	public void setItems(NavItem[] items) {
		this.items = items;
	}

	public int getDrawerShadowResId() {
		return drawerShadowResId;
	}

	public void setDrawerShadowResId(int drawerShadowResId) {
		this.drawerShadowResId = drawerShadowResId;
	}

	public int getDrawerLayoutId() {
		return drawerLayoutId;
	}

	public void setDrawerLayoutId(int drawerLayoutId) {
		this.drawerLayoutId = drawerLayoutId;
	}

	public int getDrawerListId() {
		return drawerListId;
	}

	public void setDrawerListId(int drawerListId) {
		this.drawerListId = drawerListId;
	}

	public void setDrawerOpenResId(int drawerOpenResId) {
		this.drawerOpenResId = drawerOpenResId;
	}

	public NavItem[] getItems() {
		return items;
	}

	public int getDrawerOpenResId() {
		return drawerOpenResId;
	}

	public void setDrawerCloseResId(int drawerCloseResId) {
		this.drawerCloseResId = drawerCloseResId;
	}

	public int getDrawerCloseResId() {
		return drawerCloseResId;
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}
}
