package com.velvono.common;

/**
 * The key is the identity that BeanCache uses for de-duplication and removal.
 */
public interface KeyMark {
    /**
     * Get unique identification
     * @return Unique
     */
    String getKey();
}
