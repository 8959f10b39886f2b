/*
 * Moshi model for one status record from the status endpoints, with created and modified parsed as
 * dates. formatCode turns a line code into a display label by looking it up in the line-names JSON
 * held in settings, optionally prefixed with Linha.
 */
package app.api;

import com.squareup.moshi.Json;

import java.util.Date;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONException;
import org.json.JSONObject;

import settings.ShareSettings;

public class Status {

    @Json(name = "id")
    private Long id;

    @Json(name = "codigo")
    private Long code;

    @Json(name = "criado")
    private Date created;

    @Json(name = "modificado")
    private Date modified;

    @Json(name = "situacao")
    private String situation;

    @Json(name = "descricao")
    private String description;

    private static final FirebaseCrashlytics LOGGER = FirebaseCrashlytics.getInstance();

    private static String lookupLabel(Long code) {
        String codeStr = String.valueOf(code);
        try {
            // The JSON is parsed again from a fresh ShareSettings on every call. A missing key or
            // malformed JSON lands in the catch, which logs it and returns the bare code, so 7
            // gives 7-label or just 7. A null code becomes the text null.
            JSONObject lineNames = new JSONObject(new ShareSettings().getLineNamesJson());
            String label = lineNames.getString(codeStr);
            return codeStr + "-" + label;
        } catch (JSONException e) {
            LOGGER.recordException(e);
            return codeStr;
        }
    }

    public static String formatCode(Long code, boolean withPrefix) {
        if (withPrefix) {
            return "Linha " + lookupLabel(code);
        }
        return lookupLabel(code);
    }

    public Long getCode() {
        return code;
    }

    public Date getCreated() {
        return created;
    }

    public String getDescription() {
        return description;
    }

    public Long getId() {
        return id;
    }

    public Date getModified() {
        return modified;
    }

    public String getSituation() {
        return situation;
    }
}
