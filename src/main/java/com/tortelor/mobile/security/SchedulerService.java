package com.tortelor.mobile.security;

/**
 * The scheduler service of the analytics components; AppComponents makes one on first use.
 */
class SchedulerService {
}
