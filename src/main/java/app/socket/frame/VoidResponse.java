/*
 * Response with no fields, signalling a result without data.
 */
package app.socket.frame;

public class VoidResponse extends Response { }
