/*
 * Response with no fields, for results that carry no data.
 */
package app.socket.frame;

public class EmptyResponse extends Response { }
