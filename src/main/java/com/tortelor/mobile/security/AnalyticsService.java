package com.tortelor.mobile.security;

/**
 * The analytics service of the analytics components; AppComponents makes one on first use.
 */
class AnalyticsService {
}
