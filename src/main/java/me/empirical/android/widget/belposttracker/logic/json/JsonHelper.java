package me.empirical.android.widget.belposttracker.logic.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the API's replies. Text in any other shape throws JSONException.
 */
public class JsonHelper {

    /**
     * Reads {"accessToken": "..."}.
     */
    public static AuthJson prepareAuthJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        return new AuthJson(object.getString("accessToken"));
    }

    /**
     * Reads an array of {"operationStatus": "...", "operationAddress": "...",
     * "operationDate": "..."}, keeping its order.
     */
    public static List<HistoryItem> prepareFullResultStatusJson(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<HistoryItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            items.add(new HistoryItem(
                    item.getString("operationStatus"),
                    item.getString("operationAddress"),
                    item.getString("operationDate")));
        }
        return items;
    }
}
