package com.fyber.fairbid;

import java.util.Collections;

/**
 * Sets the CCPA string parameter.
 *
 */
public final class CcpaStringParams extends MapBackedSource {

    /**
     * Public Constructor.
     *
     * @param ccpaString The CCPA string
     */
    public CcpaStringParams(String ccpaString) {
        // The map holds one fixed entry under "ccpa_string", and a null string is stored as given.
        super(Collections.singletonMap("ccpa_string", ccpaString));
    }
}
