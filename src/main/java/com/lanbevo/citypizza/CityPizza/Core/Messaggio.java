package com.lanbevo.citypizza.CityPizza.Core;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A message of the user's list (getNotificationList).
 */
public class Messaggio {
    public String title = "";
    public String description = "";
    public String dataora = "";

    /**
     * Throws on a missing key, so the caller can skip the malformed item.
     */
    public void loadData(JSONArray af, int i) throws JSONException {
        // Fields are set one by one, so on a missing key the fields read before it keep their new
        // values.
        dataora = af.getJSONObject(i).getString("DataOraIT");
        title = af.getJSONObject(i).getString("Title");
        description = af.getJSONObject(i).getString("Description");
    }
}
