/*
 * Declares Push, an empty marker interface with no members.
 */
package com.velvono.quote

interface Push
