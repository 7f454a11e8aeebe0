/*
 * Empty response model with no fields or behaviour.
 */
package tech.jalvalor.cracklertbsdk.core.data.network.model.response;

public final class ResponseModel {
}
