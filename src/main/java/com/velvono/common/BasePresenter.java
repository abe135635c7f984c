/*
 * Marker type with no methods, used as a common supertype for presenters.
 */
package com.velvono.common;

public interface BasePresenter {}
