package com.CyviTor.main.model;

import com.CyviTor.main.utils.DBController;

import org.json.JSONObject;

/**
 * State of one service ("1" top-up, "2" transfer balance, "5" IM) from the stored "services" settings.
 */
public class ServicesSettings {
    private String active = "0";

    public ServicesSettings(String id) {
        try {
            String s = DBController.getInstance().getSettingProperty("services", id);
            if (s != null)
                active = new JSONObject(s).optString("active", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getActive() {
        return active;
    }
}
