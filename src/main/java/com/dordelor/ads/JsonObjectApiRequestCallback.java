/*
 * Fixes the response type of ApiRequestCallback to a JSON object, as the banner response handler
 * uses.
 */
package com.dordelor.ads;

import org.json.JSONObject;

public abstract class JsonObjectApiRequestCallback extends ApiRequestCallback<JSONObject> {
}
