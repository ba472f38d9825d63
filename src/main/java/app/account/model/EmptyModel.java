/*
 * Declares no fields or methods, so every instance carries no data.
 */
package app.account.model;

public class EmptyModel {
}
