/*
 * Abstract RecyclerView adapter for tracking events; subclasses must accept a replacement event
 * list through setStatuses.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

import java.util.List;

import me.empirical.android.widget.belposttracker.beans.TrackingEvent;

public abstract class BaseStatusAdapter extends RecyclerView.Adapter {
    public abstract void setStatuses(List<TrackingEvent> items);
}
