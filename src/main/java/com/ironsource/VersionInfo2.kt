/*
 * Returns version strings: a fixed major version, the SDK version from SDKUtils, and the OMID
 * library constant.
 */
package com.ironsource

import com.ironsource.sdk.utils.SDKUtils

class VersionInfo2
{
    fun getMajorVersion(): String
    {
        return "7"
    }

    fun getSDKVersion(): String
    {
        return SDKUtils.getSDKVersion()
    }

    fun getOmidLibVersion(): String
    {
        return OmidConstants.OMID_LIB_VERSION
    }
}
