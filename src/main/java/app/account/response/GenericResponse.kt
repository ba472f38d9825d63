/*
 * Lets account code use the API model's GenericResponse under its own package.
 */
package app.account.response

typealias GenericResponse = api.model.response.GenericResponse
