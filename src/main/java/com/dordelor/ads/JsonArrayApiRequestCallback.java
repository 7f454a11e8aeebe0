/*
 * Fixes the response type of ApiRequestCallback to a JSON array.
 */
package com.dordelor.ads;

import org.json.JSONArray;

public abstract class JsonArrayApiRequestCallback extends ApiRequestCallback<JSONArray> {
}
