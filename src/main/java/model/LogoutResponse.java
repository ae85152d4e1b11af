package model;

/**
 * Answer to a logout request. The app reads nothing from it.
 */
public class LogoutResponse {
}
