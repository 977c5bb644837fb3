package me.empirical.android.widget.belposttracker;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import me.empirical.android.widget.belposttracker.beans.TrackingEvent;
import me.empirical.android.widget.belposttracker.logic.PostItemStatus;
import me.empirical.android.widget.belposttracker.logic.PostTracker;

@RunWith(RobolectricTestRunner.class)
public class TrackingApiTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each test gets a new temporary histories file, a new server on a free port and a new
        // token table, with the app's API address set to that port.
        TestSupport.startApi("{\"RA123456789CN\":["
                + TestSupport.event("accepted_by_custom", "Moscow 101000", "2024-03-01T08:15:00") + ","
                + TestSupport.event("arrived", "Kazan 420000", "2024-03-05T10:00:00") + "]}");
    }

    @After
    public void tearDown() {
        // Clears the API address property as well, so a later test cannot reach a stopped server.
        TestSupport.stopApi();
    }

    @Test
    public void signsInRegistersAndFetchesAgainAfterTheServerForgetsTheToken() {
        PostTracker tracker = new PostTracker();
        List<TrackingEvent> events = tracker.getTrackingItems("RA123456789CN", context);
        assertEquals(2, events.size());
        TrackingEvent last = events.get(1);
        // The event's text comes from the operationStatus through PostItemStatus, and its
        // description is the operationAddress as written.
        assertEquals(PostItemStatus.arrived.getDescription(), last.getText());
        assertEquals("Kazan 420000", last.getDescription());
        // The expected milliseconds are the second event's operationDate read as UTC.
        assertEquals(1709632800000L, last.getDate().getTime());

        // The tracker's stored token now draws 403, so the two events below come only after a
        // fresh sign-in and registration.
        TestSupport.server.forgetTokens();
        assertEquals(2, tracker.getTrackingItems("RA123456789CN", context).size());
    }

    @Test
    public void aNumberWithoutHistoryGivesTheNotFoundEvent() {
        List<TrackingEvent> events = new PostTracker().getTrackingItems("80081234567890", context);
        assertEquals(1, events.size());
        // An empty history turns into one placeholder event rather than an empty list.
        assertEquals("Not found, please try again later", events.get(0).getText());
    }
}
