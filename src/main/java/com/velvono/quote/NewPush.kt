/*
 * Merges the QuotePush, TickPush and BrokerPush callback contracts into one interface.
 */
package com.velvono.quote

interface NewPush : QuotePush, TickPush, BrokerPush
