/*
 * Adds no fields, so Gson fills only the status and errors from BaseResponse.
 */
package api.model.response;

public class EmptyResultResponse extends BaseResponse {

}
