package com.tortelor.mobile.security;

/**
 * The job service of the analytics components; AppComponents makes one on first use.
 */
class JobService {
}
