package api.model.response;

/**
 * POJO for a generic response
 */
public class GenericResponse extends BaseResponse {

}
