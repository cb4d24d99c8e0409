/*
 * Builds a user's profile from one JSON object: EchObject reads the shared fields first, then each
 * optional text goes through text(), the birth date is parsed against the service's date formats,
 * and a non-empty image path is joined to the server URL. A missing username makes the constructor
 * throw. The other optional texts fall back to "" and the date to null, so screens can show them
 * without null checks.
 */
package cc.lansatro.echbuy.modals;

import cc.lansatro.echbuy.service.EchBuyService;
import cc.lansatro.echbuy.utils.NetworkUtils;

import java.util.Date;

import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's profile. username is required; the other texts are optional and a JSON null reads as
 * "", since they go straight into text fields.
 */
public class EchUser extends EchObject {
    private String username;
    private String display_name;
    private String real_name;
    private String email;
    private Date date_of_birth;
    private String gender;
    private String about_me;
    private String image;
    private String primary_telephone;
    private String primary_address;

    public EchUser(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // getString throws JSONException when the key is absent, so a reply without username fails
        // the whole user.
        username = jsonObject.getString("username");
        display_name = text(jsonObject, "display_name");
        real_name = text(jsonObject, "real_name");
        email = text(jsonObject, "email");
        // Absent, null or unparsable leaves the date null.
        try {
            // DateUtils tries each pattern in EchBuyService.DATE_FORMATS and keeps the first that
            // parses.
            date_of_birth = DateUtils.parseDate(jsonObject.optString("date_of_birth"), EchBuyService.DATE_FORMATS);
        } catch (Exception ignored) {}
        gender = text(jsonObject, "gender");
        about_me = text(jsonObject, "about_me");
        // Same rule as EchImage: empty stays "", a path is joined to the server URL.
        image = text(jsonObject, "image");
        if (!"".equals(image)) {
            image = NetworkUtils.urlCheck(image, EchBuyService.SERVER_URL);
        }
        primary_telephone = text(jsonObject, "primary_telephone");
        primary_address = text(jsonObject, "primary_address");
    }

    /**
     * An absent key already gives "" from optString, and a JSON null gives the text "null", which
     * is mapped to "". A value that really is the text "null" also becomes "".
     */
    private static String text(JSONObject jsonObject, String key) {
        String s = jsonObject.optString(key);
        return "null".equals(s) ? "" : s;
    }

    public String getUsername() {
        return username;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getEmail() {
        return email;
    }

    public Date getDate_of_birth() {
        return date_of_birth;
    }

    public String getGender() {
        return gender;
    }

    public String getAbout_me() {
        return about_me;
    }

    public String getImage() {
        return image;
    }

    public String getPrimary_telephone() {
        return primary_telephone;
    }

    public String getPrimary_address() {
        return primary_address;
    }
}
