/*
 * ArrayAdapter that renders NavItem entries with one of two row layouts, chosen by each item's
 * getViewType: NavDrawerItem.ITEM_TYPE uses the item layout and any other type uses the section
 * layout. Rows are recycled through view holders kept in each view's tag, and isEnabled lets only
 * clickable items be selected. The row at BelpostTrackerMainActivity.selectedPosition gets the
 * active colours and every other row is reset to the inactive ones.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;

public class NavDrawerAdapter extends ArrayAdapter<NavItem> {

	private LayoutInflater inflater;

	public NavDrawerAdapter(Context context, int resource, NavItem[] objects) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Must cover every value getItemViewType returns, here 0 for sections and 1 for items.
	 * ListView then hands a convertView back only to a row of the same type.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		NavItem item = getItem(position);
		return item.isClickable();
	}

	public View bindSectionView(View view, ViewGroup parent, NavItem item) {
		NavDrawerSection section = (NavDrawerSection) item;
		SectionViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.navdrawer_section, parent, false);
			TextView label = (TextView) view.findViewById(R.id.navmenusection_label);
			holder = new SectionViewHolder();
			holder.label = label;
			view.setTag(holder);
		}
		// A recycled view's holder comes from the tag set when it was inflated. This cast is valid
		// only because getItemViewType keeps section and item views in separate pools.
		holder = (holder == null ? (SectionViewHolder) view.getTag() : holder);
		holder.label.setText(section.getTitle());
		return view;
	}

	public View bindItemView(View view, ViewGroup parent, NavItem item) {
		NavDrawerItem itemObj = (NavDrawerItem) item;
		ItemViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.navdrawer_item, parent, false);
			TextView label = (TextView) view.findViewById(R.id.navmenuitem_label);

			holder = new ItemViewHolder();
			holder.label = label;

			view.setTag(holder);
		}

		// Same recycling rule as for sections: an ItemViewHolder tag exists only on views inflated
		// from the item layout.
		holder = (holder == null ? (ItemViewHolder) view.getTag() : holder);
		holder.label.setText(itemObj.getTitle());

		return view;
	}

	@Override
	public int getItemViewType(int position) {
		NavItem item = getItem(position);
		return item.getViewType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NavItem item = getItem(position);
		View view = null;
		// Any other type is cast to NavDrawerSection inside bindSectionView.
		if (item.getViewType() == NavDrawerItem.ITEM_TYPE) {
			view = bindItemView(convertView, parent, item);
		} else {
			view = bindSectionView(convertView, parent, item);
		}
		// One of the two styles is applied on every call, because a recycled view still carries
		// the previous row's colours.
		if (position == BelpostTrackerMainActivity.selectedPosition) {
			applyActiveStyle(view);
		} else {
			applyInactiveStyle(view);
		}
		return view;
	}

	private void applyInactiveStyle(View view) {
		Context context = view.getContext();
		if (view != null) {
			view.setBackgroundColor(Color.TRANSPARENT);
			// The null check covers a row whose layout has no navmenuitem_label; in that case only
			// the background is reset.
			TextView label = (TextView) view.findViewById(R.id.navmenuitem_label);
			if (label != null) {
				label.setTextColor(ContextCompat.getColor(context, R.color.drawer_in_active_item_text));
			}
		}
	}

	private void applyActiveStyle(View view) {
		Context context = view.getContext();
		if (view != null) {
			view.setBackgroundColor(ContextCompat.getColor(context, R.color.drawer_active_item_background));
			TextView label = (TextView) view.findViewById(R.id.navmenuitem_label);
			label.setTextColor(ContextCompat.getColor(context, R.color.drawer_active_item_text));
		}
	}

	/**
	 * Caches the label lookup so a recycled row can skip findViewById.
	 */
	private static class ItemViewHolder {
		private TextView label;
	}

	private class SectionViewHolder {
		private TextView label;
	}

}
