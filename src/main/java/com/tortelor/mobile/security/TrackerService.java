package com.tortelor.mobile.security;

/**
 * The tracker service of the analytics components; AppComponents makes one on first use.
 */
class TrackerService {
}
