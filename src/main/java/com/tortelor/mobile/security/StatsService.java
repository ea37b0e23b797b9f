package com.tortelor.mobile.security;

/**
 * The statistics service of the analytics components; AppComponents makes one on first use.
 */
class StatsService {
}
