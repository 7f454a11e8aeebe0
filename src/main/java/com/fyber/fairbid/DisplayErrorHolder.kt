/*
 * Takes a display error, but the parameter is not kept as a property.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.DisplayResult

internal class DisplayErrorHolder(displayError: DisplayResult.Error)
