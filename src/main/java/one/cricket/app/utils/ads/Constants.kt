/*
 * Empty object in the ads package that declares no members.
 */
package one.cricket.app.utils.ads

object Constants
