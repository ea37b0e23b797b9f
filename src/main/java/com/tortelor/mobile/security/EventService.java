package com.tortelor.mobile.security;

/**
 * The event service of the analytics components; AppComponents makes one on first use.
 */
class EventService {
}
