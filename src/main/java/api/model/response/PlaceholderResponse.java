/*
 * Declares no fields of its own, so only BaseResponse's keys are read.
 */
package api.model.response;

public class PlaceholderResponse extends BaseResponse {
}
