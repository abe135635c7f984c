/*
 * A memberless final class that can serve only as a type token.
 */
package com.dz.app.entity;

public final class EntityMarker {}
