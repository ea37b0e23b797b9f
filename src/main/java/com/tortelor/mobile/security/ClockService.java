package com.tortelor.mobile.security;

/**
 * The clock service of the analytics components; AppComponents makes one on first use.
 */
class ClockService {
}
