/*
 * Common base type for the response classes; it declares no members.
 */
package app.socket.frame;

public class Response { }
